package com.nordetra.android.softkeyboard12;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** Records that the input-method picker, a system dialog, was asked for. */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {
    public static boolean shown;

    @Implementation
    protected void showInputMethodPicker() {
        shown = true;
    }
}
