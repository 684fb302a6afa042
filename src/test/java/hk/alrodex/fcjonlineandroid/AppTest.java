/*
 * Base for the app's Robolectric tests. Before each test it points FCJOnlineAPI at a local service
 * started by ServiceStandIn, and it offers helpers that drive Home and its dialogs. Answers are
 * delivered through the main looper, so every wait goes through waitFor, which idles the looper
 * between checks. registered() chains the helpers into a full sign-up and returns a logged-in
 * Home.
 */
package hk.alrodex.fcjonlineandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceStandIn;

/** Runs the app against the stand-in service, started once on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Null until the first test starts the service. Later tests reuse the address.
     */
    private static String api;

    @Before
    public void pointAtStandIn() throws Exception {
        if (api == null) {
            // Port 0 lets the system pick a free port, which start returns and which is built into
            // the address.
            api = "http://127.0.0.1:" + new ServiceStandIn().start(0) + "/api/";
        }
        // Set before every test, because FCJOnlineAPI reads the property on each request.
        System.setProperty("fcj.api", api);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the callbacks posted so far, so the condition can change between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once five seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Starts Home, whose inventory load ends, with no billing service on the host, in the error. */
    static Home startHome() throws InterruptedException {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Consuming the billing error here means later errorShown calls wait for the error a test
        // expects.
        assertEquals("不支援付款服務", errorShown());
        return home;
    }

    /** The showing dialog that holds the view with this id. */
    static AlertDialog dialogWith(final int id) throws InterruptedException {
        // The lambda can only assign through an effectively final reference, so the result goes
        // into a one-element array.
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // isShowing skips dialogs that were already dismissed. When several dialogs match,
                // the last one listed wins.
                if (d instanceof AlertDialog && d.isShowing() && d.findViewById(id) != null) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the error dialog and returns its message. */
    static String errorShown() throws InterruptedException {
        AlertDialog dialog = dialogWith(R.id.err_msg);
        // Dismissed before reading, so the next call waits for a new error dialog.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.err_msg)).getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        EditText field = (EditText) dialog.findViewById(id);
        // Fails at once if the dialog has no such field.
        assertNotNull(field);
        field.setText(text);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    static boolean shows(Home home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Home registered(String email) throws InterruptedException {
        Home home = startHome();
        home.findViewById(R.id.reg_btn).performClick();
        // The confirm_pwd field identifies the registration dialog.
        AlertDialog reg = dialogWith(R.id.confirm_pwd);
        type(reg, R.id.name, "測試");
        type(reg, R.id.email, email);
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_pwd, "secret1");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        // member_btn appears once the registration succeeds.
        waitFor(() -> shows(home, R.id.member_btn));
        return home;
    }
}
