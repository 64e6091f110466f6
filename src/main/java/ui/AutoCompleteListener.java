/*
 * Writes each change of a checkbox's state straight to the auto-complete preference, building a
 * KeyboardSettings on the activity for every change rather than keeping one.
 */
package ui;

import android.widget.CompoundButton;

import com.nordetra.android.softkeyboard12.HomeActivity;

import settings.KeyboardSettings;

/**
 * Saves the setup screen's auto-suggestion checkbox.
 */
public class AutoCompleteListener implements CompoundButton.OnCheckedChangeListener {
    private final HomeActivity activity;

    public AutoCompleteListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        new KeyboardSettings(activity, 1).setAutoCompleteEnabled(isChecked);
    }
}
