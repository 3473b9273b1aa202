/*
 * Checks the rate prompt that MainActivity raises, driven by the launch counter kept in the
 * "apprater" preferences file. Each launch builds and sets up a fresh MainActivity, and the test
 * reads the prompt back from the latest dialog shown. The counter and the "dontshowagain" flag
 * carry from one launch to the next within a test. The button test therefore resets them itself
 * before each round.
 */
package elnoria.android.kitchentimerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /** The rate dialog's message (0) or its row of buttons (1). */
    private static ViewGroup content(Dialog dialog) {
        // The content frame holds one layout whose first child is the message and whose second is
        // the row of buttons; the casts depend on that shape.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void promptsFromTheThirdLaunch() {
        launch();
        launch();
        // After two launches no dialog has been shown, yet the counter already stands at 2.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, prefs().getLong("launch_count", 0));
        // The third launch is the first one that shows the prompt.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Kitchen Timer Plus", shadowOf(dialog).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_rater_1),
                ((TextView) content(dialog).getChildAt(0)).getText().toString());
    }

    @Test
    public void eachButtonActsClosesAndStopsPrompting() {
        // These are the expected data of the intent each button starts, by button index; the third
        // button starts nothing.
        String[] expected = {
                "market://details?id=elnoria.android.kitchentimerplus",
                "mailto:feedback@mail.example?subject=Kitchen%20Timer%20Plus%20feedback&body=",
                null};
        for (int button = 0; button < 3; button++) {
            // A count of 2 with no opt-out flag makes the next launch the third, so every round
            // gets a fresh prompt.
            prefs().edit().clear().putLong("launch_count", 2).commit();
            MainActivity activity = launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((ViewGroup) content(dialog).getChildAt(1)).getChildAt(button).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A button that started no activity gives null, which matches the null expected for
            // the last button.
            assertEquals(expected[button], started == null ? null : started.getDataString());
            assertFalse(dialog.isShowing());
            assertTrue(prefs().getBoolean("dontshowagain", false));
        }
        // Now that the flag is set, this launch shows no new prompt: the latest dialog is still
        // the one closed above, yet the counter still rises to 3.
        launch();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, prefs().getLong("launch_count", 0));
    }
}
