/*
 * Prints the setup screen's title, its texts, both checkbox states, the selected dictionary and
 * the dwell time. It then builds a keyboard and types the text property one char at a time,
 * printing the editor and the strip after each tap, and can pick a suggestion at the end. It only
 * prints and asserts nothing, so a run just shows the app's state.
 */
package com.nordetra.android.softkeyboard12;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host: the setup screen, then the keyboard bound to an editor, typing the
 * text given by -Dtext and, with -Dpick=N, tapping suggestion N.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("== Setup screen: " + ((TextView) home.findViewById(R.id.toolbar_title)).getText());
        System.out.println(home.enabledKeyboardText.getText());
        System.out.println(home.pressSelectKeyboardText.getText());
        // A checked box prints as "[x]" and an unchecked one as "[ ]" before its label.
        System.out.println("[" + (home.autoCompleteCheckBox.isChecked() ? "x" : " ") + "] " + home.autoCompleteCheckBox.getText());
        System.out.println("[" + (home.glideModeCheckBox.isChecked() ? "x" : " ") + "] " + home.glideModeCheckBox.getText());
        System.out.println("Dictionary: " + home.dictionarySpinner.getSelectedItem());
        System.out.println("Dwell time: " + ((TextView) home.findViewById(R.id.editTextDwellTime)).getText()
                + " " + ((TextView) home.findViewById(R.id.textDwellTimeValue)).getText());
        System.out.println(home.rateUsText.getText());

        KeyboardHarness keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        System.out.println("== Keyboard");
        // Without -Dtext, "hello world" is typed.
        for (char c : System.getProperty("text", "hello world").toCharArray()) {
            // An uppercase letter is typed as shift (-1) followed by its lowercase key, so "Hi"
            // taps -1, 'h', 'i'.
            if (Character.isUpperCase(c)) {
                keyboard.tap(-1);
            }
            keyboard.tap(Character.toLowerCase(c));
            System.out.println("'" + c + "'  editor: " + keyboard.text() + "  strip: " + keyboard.strip());
        }
        String pick = System.getProperty("pick");
        if (pick != null) {
            // A value that is not a number throws NumberFormatException, and an index no x
            // position selects throws AssertionError from pick.
            keyboard.pick(Integer.parseInt(pick));
            System.out.println("pick " + pick + "  editor: " + keyboard.text() + "  strip: " + keyboard.strip());
        }
    }
}
