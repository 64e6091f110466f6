/*
 * Drives SoftKeyboard through KeyboardHarness, with a fresh harness per scenario built from an
 * input type and an IME action. Input arrives as key taps, service callbacks or hardware
 * KeyEvents. Each test then checks the editor text, the composing letters in mLetters, the
 * suggestion strip and which keyboard is shown. PickerShadow is installed so the picker request
 * can be observed.
 */
package com.nordetra.android.softkeyboard12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class SoftKeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Test
    public void lettersComposeAWordAndShowSuggestions() {
        KeyboardHarness keyboard = new KeyboardHarness(TEXT, EditorInfo.IME_ACTION_NONE);
        keyboard.type("wor");
        assertEquals("wor", keyboard.text());
        // Letters stay composing, so mLetters mirrors the editor while a word is typed.
        assertEquals("wor", keyboard.service.mLetters.toString());
        assertTrue(keyboard.strip().contains("world"));
    }

    @Test
    public void separatorsEnterDigitsAndDelete() {
        // Multi-line editor, where code 10 is expected to arrive as a newline.
        KeyboardHarness keyboard = new KeyboardHarness(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        keyboard.type("hi.");
        assertEquals("hi.", keyboard.text());
        // The separator '.' ends the word, emptying mLetters.
        assertEquals(0, keyboard.service.mLetters.length());
        keyboard.type("ab");
        // Delete first trims the composing word: "hi.ab" becomes "hi.a" with mLetters "a".
        keyboard.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hi.a", keyboard.text());
        assertEquals("a", keyboard.service.mLetters.toString());
        keyboard.tap(Keyboard.KEYCODE_DELETE);
        // The first delete removes the composing "a"; the second removes the already committed
        // '.'.
        keyboard.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hi", keyboard.text());
        keyboard.tap(10);
        // The '7' key is only on the symbols keyboard, and key() searches just the shown layout.
        keyboard.tap(Keyboard.KEYCODE_MODE_CHANGE);
        keyboard.tap('7');
        assertEquals("hi\n7", keyboard.text());
    }

    @Test
    public void shiftSymbolsCloseAndSwitch() {
        KeyboardHarness keyboard = new KeyboardHarness(TEXT, EditorInfo.IME_ACTION_NONE);
        // One shift press capitalizes only the next letter, so "ab" gives "Ab"; after the space it
        // must be pressed again to get "C".
        keyboard.tap(Keyboard.KEYCODE_SHIFT);
        keyboard.type("ab");
        assertEquals("Ab", keyboard.text());
        keyboard.tap(' ');
        keyboard.tap(Keyboard.KEYCODE_SHIFT);
        keyboard.type("c");
        assertEquals("Ab C", keyboard.text());
        keyboard.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(keyboard.service.mSymbolsKeyboard, keyboard.service.mInputView.getKeyboard());
        // On the symbols layout, shift flips between mSymbolsKeyboard and mSymbolsShiftKeyboard
        // instead of capitalizing.
        keyboard.tap(Keyboard.KEYCODE_SHIFT);
        assertSame(keyboard.service.mSymbolsShiftKeyboard, keyboard.service.mInputView.getKeyboard());
        keyboard.tap(Keyboard.KEYCODE_SHIFT);
        assertSame(keyboard.service.mSymbolsKeyboard, keyboard.service.mInputView.getKeyboard());
        keyboard.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(keyboard.service.mQwertyKeyboard, keyboard.service.mInputView.getKeyboard());
        // Cancel hides the keyboard, keeps the text and clears the composing word.
        keyboard.tap(Keyboard.KEYCODE_CANCEL);
        assertEquals("Ab C", keyboard.text());
        assertEquals(0, keyboard.service.mLetters.length());
        assertFalse(keyboard.service.isInputViewShown());
        // Tapping the key with code -102 must ask the system for the input-method picker.
        keyboard.tap(-102);
        assertTrue(PickerShadow.shown);
    }

    @Test
    public void enterKeyFollowsTheImeAction() {
        // The enter key takes a text label for Go, Send and Next, but an icon and no label for
        // Search and Done.
        assertEquals("Go", enterKey(EditorInfo.IME_ACTION_GO).label);
        assertEquals("Send", enterKey(EditorInfo.IME_ACTION_SEND).label);
        assertEquals("Next", enterKey(EditorInfo.IME_ACTION_NEXT).label);
        Keyboard.Key search = enterKey(EditorInfo.IME_ACTION_SEARCH);
        assertNull(search.label);
        assertNotNull(search.icon);
        Keyboard.Key done = enterKey(EditorInfo.IME_ACTION_DONE);
        assertNull(done.label);
        assertNotNull(done.icon);
    }

    private static Keyboard.Key enterKey(int action) {
        // Code 10 identifies the enter key on the first layout.
        return new KeyboardHarness(TEXT, action).key(10);
    }

    @Test
    public void inputTypesSetPredictionAndTheFirstLayout() {
        // A password field gets the typed text with nothing composed and no suggestions.
        KeyboardHarness password = new KeyboardHarness(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        password.type("ab");
        assertEquals("ab", password.text());
        assertEquals(0, password.service.mLetters.length());
        assertTrue(password.strip().isEmpty());
        assertFalse(new KeyboardHarness(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0).service.mPredictionOn);
        assertFalse(new KeyboardHarness(TEXT | InputType.TYPE_TEXT_VARIATION_URI, 0).service.mPredictionOn);
        // Number and phone fields both open on mSymbolsKeyboard.
        KeyboardHarness number = new KeyboardHarness(InputType.TYPE_CLASS_NUMBER, 0);
        assertSame(number.service.mSymbolsKeyboard, number.service.mInputView.getKeyboard());
        KeyboardHarness phone = new KeyboardHarness(InputType.TYPE_CLASS_PHONE, 0);
        assertSame(phone.service.mSymbolsKeyboard, phone.service.mInputView.getKeyboard());
    }

    @Test
    public void swipesAndEditorCompletions() {
        KeyboardHarness keyboard = new KeyboardHarness(TEXT, EditorInfo.IME_ACTION_NONE);
        keyboard.type("ab");
        // swipeLeft deletes one character, so "ab" becomes "a"; swipeDown then hides the keyboard,
        // keeping the text and clearing mLetters.
        keyboard.service.swipeLeft();
        assertEquals("a", keyboard.text());
        keyboard.service.swipeDown();
        assertFalse(keyboard.service.isInputViewShown());
        assertEquals("a", keyboard.text());
        assertEquals(0, keyboard.service.mLetters.length());
        // The null entry is skipped, and the strip keeps the others in their given order.
        keyboard.service.onDisplayCompletions(new CompletionInfo[]{
                new CompletionInfo(1, 0, "alpha"), null, new CompletionInfo(2, 1, "beta")});
        assertEquals(java.util.Arrays.asList("alpha", "beta"), keyboard.strip());
        // swipeRight commits the first suggestion through the editor's onCommitCompletion, which
        // the harness records, and clears the strip.
        keyboard.service.swipeRight();
        assertEquals("alpha", keyboard.completion.getText());
        assertTrue(keyboard.strip().isEmpty());
    }

    @Test
    public void hardwareKeysComposeThroughMetaStateAndDeadKeys() {
        KeyboardHarness keyboard = new KeyboardHarness(TEXT, EditorInfo.IME_ACTION_NONE);
        SoftKeyboard service = keyboard.service;
        // onKeyDown returns true when the service takes the hardware key, here composing "h".
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_H, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H)));
        assertEquals("h", service.mLetters.toString());
        // A layout's dead key gives the acute accent; the next "e" combines with it.
        KeyEvent deadKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE) {
            @Override
            public int getUnicodeChar(int metaState) {
                // The COMBINING_ACCENT bit marks the character as a dead key that waits for the
                // next letter.
                return KeyCharacterMap.COMBINING_ACCENT | '\u00B4';
            }
        };
        service.onKeyDown(KeyEvent.KEYCODE_APOSTROPHE, deadKey);
        service.onKeyDown(KeyEvent.KEYCODE_E, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        // The dead key adds nothing by itself; the next "e" joins it into one composed letter.
        assertEquals("hé", service.mLetters.toString());
        // DEL removes the whole composed "é" from the editor, leaving "h".
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("h", keyboard.text());
        KeyEvent altSpace = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON);
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_SPACE, altSpace));
        // Idling the looper lets work the service queued run before the text is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(keyboard.text(), keyboard.text().endsWith("android"));
    }

    @Test
    public void subtypeOnSpaceKeyAndSelectionMoveFinishesTheWord() {
        // The subtype must be set on the shadow input method manager before the harness starts, so
        // the space key is labelled from it.
        InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(R.string.subtype_en_US).setSubtypeLocale("en_US").setSubtypeMode("keyboard").build();
        InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
        shadowOf(imm).setCurrentInputMethodSubtype(subtype);
        KeyboardHarness keyboard = new KeyboardHarness(TEXT, EditorInfo.IME_ACTION_NONE);
        assertEquals("English (US)", keyboard.key(' ').label.toString());
        keyboard.type("ab");
        // The arguments are old selection 2..2, new selection 0..0 and composing span 0..2. The
        // cursor leaves the word, so composing ends with the text unchanged.
        keyboard.service.onUpdateSelection(2, 2, 0, 0, 0, 2);
        assertEquals(0, keyboard.service.mLetters.length());
        assertEquals("ab", keyboard.text());
    }
}
