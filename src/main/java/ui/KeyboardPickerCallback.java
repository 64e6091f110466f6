/*
 * Wraps activity.updateDefaultKeyboardText in a Runnable so it can be scheduled, holding the
 * activity until it runs.
 */
package ui;

import com.nordetra.android.softkeyboard12.HomeActivity;

/**
 * Runs after the input-method picker was shown and refreshes the default-keyboard label.
 */
public class KeyboardPickerCallback implements Runnable {
    private final HomeActivity activity;

    public KeyboardPickerCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateDefaultKeyboardText();
    }
}
