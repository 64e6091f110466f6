/*
 * Opens the settings screen straight on SettingsFragment, with no header list. getIntent returns a
 * copy of the launch intent with the show-fragment and no-headers extras added, and
 * isValidFragment accepts only SettingsFragment's class name.
 */
package com.nordetra.android.softkeyboard12;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import ui.SettingsFragment;

public class ImePreferences extends PreferenceActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("ImePreferences", "onCreate called");
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_name);
    }

    @Override
    public final Intent getIntent() {
        Log.d("ImePreferences", "getIntent called");
        final Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    protected final boolean isValidFragment(String fragmentName) {
        return SettingsFragment.class.getName().equals(fragmentName);
    }
}
