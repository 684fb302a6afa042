/*
 * Robolectric check that Home's terms button opens Terms with its title, loads HTML containing the
 * disclaimer into the WebView, and finishes on the up arrow.
 */
package hk.alrodex.fcjonlineandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class TermsTest extends AppTest {

    @Test
    public void termsShowThePageWithABackArrow() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.terms_btn).performClick();
        Terms terms = Robolectric.buildActivity(Terms.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("私隱條例", terms.getSupportActionBar().getTitle());
        WebView web = terms.findViewById(R.id.web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("免責聲明"));
        // android.R.id.home is the id the action bar's up arrow sends, so selecting it must finish
        // Terms.
        terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(terms.isFinishing());
    }
}
