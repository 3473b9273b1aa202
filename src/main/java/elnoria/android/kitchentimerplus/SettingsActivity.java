package elnoria.android.kitchentimerplus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the tick sound and keep-screen-on checkboxes, stored in the default shared
 * preferences that MainActivity reads on resume.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, and the suppression covers
     * that call.
     */
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
