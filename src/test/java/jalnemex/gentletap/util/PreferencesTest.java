/*
 * Checks the code history that Preferences keeps as a JSON array in shared preferences, alongside
 * a separate last code.
 */
package jalnemex.gentletap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(context);

    @Test
    public void namedCodesSetTheLastCodeAndGrowTheHistoryUntilCleared() throws Exception {
        // Each saveCode appends a name-and-code entry in call order and makes that code the last
        // one.
        preferences.saveCode("Anna", "AB12C");
        preferences.saveCode("Ben", "XY34Z");

        assertEquals("XY34Z", preferences.getLastCode());
        JSONArray history = preferences.getHistory();
        assertEquals(2, history.length());
        assertEquals("Anna", history.getJSONObject(0).getString("name"));
        assertEquals("XY34Z", history.getJSONObject(1).getString("code"));

        // clearHistory empties the list but keeps the last code.
        preferences.clearHistory();
        assertEquals(0, preferences.getHistory().length());
        assertEquals("XY34Z", preferences.getLastCode());
    }

    @Test
    public void aStoredHistoryThatIsNotJsonGivesNull() {
        // Writes directly to the MainPrefs file under the history key, with mode 0 being
        // MODE_PRIVATE.
        context.getSharedPreferences("MainPrefs", 0).edit().putString("Receiver_history", "{broken").commit();

        // Unparsable JSON gives null, not an empty array or an exception.
        assertNull(preferences.getHistory());
    }
}
