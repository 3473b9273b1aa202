/*
 * Opens the settings screen and checks that it lists exactly two checkbox preferences, both
 * checked at the start. It then taps the first row and reads the default shared preferences to see
 * the tick-sound value turned off. Idling the main looper first lets the list lay out its rows, so
 * the first child exists to be clicked.
 */
package elnoria.android.kitchentimerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void showsBothCheckboxesOnAndStoresAClick() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        for (String key : new String[]{"tick_sound_checkbox", "keep_screen_on_checkbox"}) {
            assertTrue(((CheckBoxPreference) activity.findPreference(key)).isChecked());
        }
        // The first row is the tick-sound checkbox, so one click stores false under its key.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tick_sound_checkbox", true));
    }
}
