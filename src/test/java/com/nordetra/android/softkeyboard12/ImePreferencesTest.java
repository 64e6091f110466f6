/*
 * Checks that the settings screen and the keyboard share the always-caps preference. The settings
 * activity is built first and its first fragment must show the preference checked. A keyboard
 * started afterwards must then report shifted after a shift update. Clicking the first list row
 * unchecks the preference, and the next shift update must leave the keyboard unshifted.
 */
package com.nordetra.android.softkeyboard12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImePreferencesTest {
    @Test
    public void alwaysCapsPreferenceIsShownAndReadByTheKeyboard() {
        ImePreferences activity = Robolectric.buildActivity(ImePreferences.class).setup().get();
        // Fragment transactions run on the main looper, so the looper is idled before the fragment
        // list is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.settings_name), activity.getTitle().toString());
        // The preference fragment is expected to be the only fragment, at index 0.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        CheckBoxPreference alwaysCaps = (CheckBoxPreference) fragment.findPreference("pref_auto_caps");
        assertTrue(alwaysCaps.isChecked());

        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // -1 is Keyboard.KEYCODE_SHIFT; updateShiftState then recomputes shift for the current
        // editor.
        keyboard.tap(-1);
        keyboard.service.updateShiftState(keyboard.service.getCurrentInputEditorInfo());
        assertTrue(keyboard.service.mInputView.isShifted());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Row 0 must be the always-caps row; clicking it through the list toggles it as a user tap
        // would.
        list.performItemClick(null, 0, 0);
        assertFalse(alwaysCaps.isChecked());
        // Shift does not change on its own after the preference changes; it is recomputed here
        // before the check.
        keyboard.service.updateShiftState(keyboard.service.getCurrentInputEditorInfo());
        assertFalse(keyboard.service.mInputView.isShifted());
    }
}
