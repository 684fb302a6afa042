/*
 * Drives Home against the local service and covers these areas: the logged-out start with news,
 * registration and login with their field checks, school login, the browser links, the member
 * dialog with logout and an expired session, the practice dialog, and the purchase paths. Tests
 * that need an account register a distinct email through registered() first. Every dialog is found
 * by a view id that only it holds, and every asynchronous change is awaited with waitFor.
 */
package hk.alrodex.fcjonlineandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;

import net.obvirix.android.LStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    @Test
    public void homeOpensLoggedOutWithNews() throws Exception {
        Home home = startHome();
        TextView news = home.findViewById(R.id.news);
        // The news arrives asynchronously, so the test waits for its text.
        waitFor(() -> news.getText().toString().startsWith("歡迎"));
        assertTrue(shows(home, R.id.reg_btn) && shows(home, R.id.login_btn) && shows(home, R.id.trial_box));
        assertFalse(shows(home, R.id.member_btn));
    }

    @Test
    public void registerChecksItsFieldsAndLogsInANewEmail() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.reg_btn).performClick();
        AlertDialog reg = dialogWith(R.id.confirm_pwd);
        // Each step corrects the previous error and brings out the next one, so one dialog walks
        // through the email, length and confirmation checks in turn.
        type(reg, R.id.email, "not-an-email");
        type(reg, R.id.password, "secret1");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("你輸入錯誤的電郵或密碼。請重新輸入。", errorShown());
        type(reg, R.id.email, "new@example.com");
        // Five characters are refused, and secret1, with seven, passes.
        type(reg, R.id.password, "short");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("密碼最小長度為6", errorShown());
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_pwd, "secret2");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("密碼與確認密碼不一致", errorShown());
        // Once the two passwords match, the request goes to the service, and success shows the
        // member button and hides the register button.
        type(reg, R.id.confirm_pwd, "secret1");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shows(home, R.id.member_btn));
        assertEquals("註冊成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(home, R.id.reg_btn));
    }

    @Test
    public void registerRefusesATakenEmail() throws Exception {
        // Registers the email first, so the second registration collides with an existing account.
        registered("taken@example.com");
        Home home = startHome();
        home.findViewById(R.id.reg_btn).performClick();
        AlertDialog reg = dialogWith(R.id.confirm_pwd);
        type(reg, R.id.email, "taken@example.com");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_pwd, "secret1");
        press(reg, AlertDialog.BUTTON_POSITIVE);
        assertEquals("你輸入的電郵已經註冊，請你輸入另一個電郵。", errorShown());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        // Empty fields and a wrong password both give the same message. The right password then
        // logs in.
        registered("login@example.com");
        Home home = startHome();
        home.findViewById(R.id.login_btn).performClick();
        AlertDialog login = dialogWith(R.id.forget_pwd);
        // Pressed with both fields empty.
        press(login, AlertDialog.BUTTON_POSITIVE);
        assertEquals("你輸入錯誤的電郵或密碼。請重新輸入。", errorShown());
        type(login, R.id.email, "login@example.com");
        type(login, R.id.password, "wrong-password");
        press(login, AlertDialog.BUTTON_POSITIVE);
        assertEquals("你輸入錯誤的電郵或密碼。請重新輸入。", errorShown());
        type(login, R.id.password, "secret1");
        press(login, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shows(home, R.id.member_btn));
    }

    @Test
    public void schoolStudentLogsInOnTheSecondTab() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.login_btn).performClick();
        AlertDialog login = dialogWith(R.id.forget_pwd);
        // Switches the dialog to its school tab, which hides the normal fields.
        login.findViewById(R.id.show_school_user).performClick();
        assertTrue(login.findViewById(R.id.school_user).isShown());
        assertFalse(login.findViewById(R.id.normal_user).isShown());
        press(login, AlertDialog.BUTTON_POSITIVE);
        // Empty school fields give the school message.
        assertEquals("你輸入錯誤的學校編號，學生帳號或密碼。", errorShown());
        // S999 is refused with the same message as empty fields. S001 with the same credentials
        // logs in.
        type(login, R.id.school_id, "S999");
        type(login, R.id.school_email, "student@school.example");
        type(login, R.id.school_password, "student123");
        press(login, AlertDialog.BUTTON_POSITIVE);
        assertEquals("你輸入錯誤的學校編號，學生帳號或密碼。", errorShown());
        type(login, R.id.school_id, "S001");
        press(login, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shows(home, R.id.member_btn));
        // A school account hides the trial box.
        assertFalse(shows(home, R.id.trial_box));
    }

    @Test
    public void forgotPasswordAndAboutOpenTheBrowser() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.about_btn).performClick();
        // Robolectric records the browser intent instead of opening it, so its action and address
        // can be checked.
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://developer.example", about.getDataString());
        home.findViewById(R.id.login_btn).performClick();
        // The forget_pwd link inside the login dialog starts the browser in the same way.
        dialogWith(R.id.forget_pwd).findViewById(R.id.forget_pwd).performClick();
        assertEquals("http://typingsite.example/index.php/tc/user/forget_pwd",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void memberDialogShowsTheAccountAndLogsOut() throws Exception {
        Home home = registered("member@example.com");
        home.findViewById(R.id.member_btn).performClick();
        AlertDialog member = dialogWith(R.id.logout);
        // A fresh account shows the registered name, the free type and the buy button, and it has
        // no period.
        assertEquals("測試", ((TextView) member.findViewById(R.id.name)).getText().toString());
        assertEquals("免費用戶", ((TextView) member.findViewById(R.id.type)).getText().toString());
        assertTrue(member.findViewById(R.id.buy).isShown());
        assertFalse(member.findViewById(R.id.period).isShown());
        // A non-null cache is planted so the test can see logout clear it.
        MyApp.getInstance().dictList = new ArrayList<>();
        member.findViewById(R.id.logout).performClick();
        waitFor(() -> shows(home, R.id.reg_btn));
        assertNull(MyApp.getInstance().dictList);
        assertFalse(shows(home, R.id.member_btn));
    }

    @Test
    public void memberButtonAfterTheSessionExpiredShowsLoggedOut() throws Exception {
        Home home = registered("expired@example.com");
        // The stored token is overwritten with one the service did not issue. Pressing the member
        // button then ends in the logged-out view.
        LStorage.store(home, "token", "expired");
        home.findViewById(R.id.member_btn).performClick();
        waitFor(() -> shows(home, R.id.reg_btn));
        assertFalse(shows(home, R.id.member_btn));
    }

    @Test
    public void practiceDialogListsEachMethodAndWarnsOfInactiveExercises() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.start_btn).performClick();
        // exercise_list identifies the practice dialog. input_list chooses the method, and
        // exercise_list its exercises.
        AlertDialog dialog = dialogWith(R.id.exercise_list);
        Spinner inputs = dialog.findViewById(R.id.input_list);
        Spinner exercises = dialog.findViewById(R.id.exercise_list);
        assertEquals("倉頡入門", exercises.getItemAtPosition(0));
        // Selecting the second exercise shows the warning in place of the start button. Pressing
        // the warning opens the registration dialog.
        exercises.setSelection(1);
        waitFor(() -> dialog.findViewById(R.id.warning).isShown());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        dialog.findViewById(R.id.warning).performClick();
        dialogWith(R.id.confirm_pwd);

        home.findViewById(R.id.start_btn).performClick();
        AlertDialog again = dialogWith(R.id.exercise_list);
        Spinner methods = again.findViewById(R.id.input_list);
        Spinner quick = again.findViewById(R.id.exercise_list);
        // Choosing the second method refills the exercise spinner asynchronously, so the test
        // waits for its first item.
        methods.setSelection(1);
        waitFor(() -> "速成入門".equals(quick.getItemAtPosition(0)));
        press(again, AlertDialog.BUTTON_POSITIVE);
        // Starting sends is_quick true and list_no 0, the index PlayGround looks up among the
        // quick exercises.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayGround.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_quick", false));
        assertEquals(0, intent.getIntExtra("list_no", -1));
    }

    @Test
    public void planWithoutBillingServiceEndsInTheError() throws Exception {
        Home home = registered("buyer@example.com");
        home.findViewById(R.id.member_btn).performClick();
        dialogWith(R.id.logout).findViewById(R.id.buy).performClick();
        // Confirms the dialog opened by buy, which leads to the plan choice.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        dialogWith(R.id.plan2).findViewById(R.id.plan2).performClick();
        // Picking a plan with no billing service on the host shows the payment error with a code
        // appended.
        assertTrue(errorShown().startsWith("無法付款，錯誤代碼: "));
    }

    @Test
    public void recordedPurchaseMakesTheAccountRetail() throws Exception {
        Home home = registered("retail@example.com");
        final String[] status = new String[1];
        // Records a purchase directly through the client, without billing. The lambda serves as
        // the StringCallback.
        FCJOnlineAPI.getInstance(home).purchase("retail@example.com", "hk.alrodex.fcjonlineandroid.30days",
                res -> status[0] = res);
        // The answer arrives through the main looper, so the test waits for it.
        waitFor(() -> status[0] != null);
        assertEquals("succ", status[0]);
        home.findViewById(R.id.member_btn).performClick();
        AlertDialog member = dialogWith(R.id.logout);
        assertEquals("零售用戶", ((TextView) member.findViewById(R.id.type)).getText().toString());
        // The 30-day sku puts the expiry 30 days from today, compared as ISO date text. A retail
        // account also hides the buy button.
        assertEquals(LocalDate.now().plusDays(30).toString(), ((TextView) member.findViewById(R.id.period)).getText().toString());
        assertFalse(member.findViewById(R.id.buy).isShown());
    }
}
