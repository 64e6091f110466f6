/*
 * Parses a field's trimmed text as whole milliseconds after every edit and saves it as the dwell
 * time. Each keystroke saves the number then in the field, so typing 450 saves 4, then 45, then
 * 450.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;

import settings.KeyboardSettings;

/**
 * Saves the dwell time typed on the setup screen; a field that holds no number saves nothing.
 */
public class DwellTimeWatcher implements TextWatcher {
    private final KeyboardSettings settings;

    public DwellTimeWatcher(KeyboardSettings settings) {
        this.settings = settings;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // A negative number is saved as is, and getSwipeTimeout then falls back to 300.
            settings.setDwellTime(Integer.parseInt(s.toString().trim()));
        } catch (NumberFormatException e) {
            // Empty or not a number: keep the saved value.
        }
    }
}
