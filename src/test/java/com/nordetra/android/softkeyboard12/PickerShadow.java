/*
 * Records, in the static flag shown, that showInputMethodPicker was called instead of opening the
 * dialog; nothing here resets the flag between tests.
 */
package com.nordetra.android.softkeyboard12;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** A test stand-in for the system: records that the input-method picker, a dialog of Android's, was asked for. */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {
    public static boolean shown;

    @Implementation
    protected void showInputMethodPicker() {
        shown = true;
    }
}
