/*
 * Inflates the preference screen from R.xml.ime_preferences when created; those preferences are
 * then read and written in the default shared preferences.
 */
package ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.nordetra.android.softkeyboard12.R;

/**
 * The keyboard's settings, shown by ImePreferences.
 */
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ime_preferences);
    }
}
