/*
 * Opens Dictionary from Home's dict button and waits for the service's 20 entries to arrive and be
 * cached in MyApp. It then checks that typing two characters narrows the list to exactly those
 * entries, in the order typed, and that clearing the search brings back all 20.
 */
package hk.alrodex.fcjonlineandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hk.alrodex.fcjonlineandroid.model.Dict;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DictionaryTest extends AppTest {

    @Test
    public void dictionaryListsTheServersEntriesAndNarrowsThemToTypedCharacters() throws Exception {
        Home home = startHome();
        home.findViewById(R.id.dict_btn).performClick();
        // Robolectric only records the started intent. Building the activity from it runs
        // Dictionary with that intent.
        Dictionary dictionary = Robolectric.buildActivity(Dictionary.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ListView list = dictionary.findViewById(R.id.list);
        // The adapter appears only after the asynchronous load.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(20, MyApp.getInstance().dictList.size());

        EditText search = dictionary.findViewById(R.id.search);
        search.setText("林日");
        // Filtering runs asynchronously, so the test waits for the count instead of asserting it
        // at once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("林", ((Dict) list.getAdapter().getItem(0)).word);
        assertEquals("日", ((Dict) list.getAdapter().getItem(1)).word);
        // Renders the first filtered row to check that its chi view holds that entry's chi text.
        TextView chi = list.getAdapter().getView(0, null, list).findViewById(R.id.chi);
        assertEquals("木木", chi.getText().toString());

        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 20);
    }
}
