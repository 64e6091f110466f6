/*
 * Drives the input service through KeyboardHarness to check suggestions from the bundled
 * dictionary. The tests cover which words appear for a prefix, how the saved dictionary type
 * changes them, that a typed word absent from the dictionary leads the strip, and that picked or
 * separator-ended words are learned into EKA_WORD_TABLE. The last test checks that App installs
 * the dictionary file only once, so a second onCreate keeps a learned word.
 */
package com.nordetra.android.softkeyboard12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import words.WordDatabaseHelper;
import words.WordRules;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private static KeyboardHarness keyboard() {
        // A plain text field with no IME action.
        return new KeyboardHarness(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void typingShowsBundledSuggestions() {
        KeyboardHarness keyboard = keyboard();
        keyboard.type("af");
        assertTrue(keyboard.strip().contains("Afghanistan"));
    }

    @Test
    public void nordetraDictionaryOffersNordetraNames() {
        // commit writes synchronously, so the harness built next already reads the new type.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("pref_dictionary_type", "Nordetra").commit();
        KeyboardHarness keyboard = keyboard();
        keyboard.type("al");
        assertTrue(keyboard.strip().contains("Aljerey\u0101"));
        assertFalse(keyboard.strip().contains("Algeria"));
    }

    @Test
    public void aWordTheDictionaryLacksShowsFirst() {
        KeyboardHarness keyboard = keyboard();
        // Shift before typing capitalises the first letter, so the typed word shows as Ab.
        keyboard.tap(android.inputmethodservice.Keyboard.KEYCODE_SHIFT);
        keyboard.type("ab");
        // The typed word leads the strip even though the dictionary has words that start with ab.
        assertEquals("Ab", keyboard.strip().get(0));
        assertTrue(keyboard.strip().contains("about"));
    }

    @Test
    public void aPickedSuggestionIsCommittedAndLearned() {
        KeyboardHarness keyboard = keyboard();
        keyboard.type("zebra");
        // Picking index 0 commits the typed word plus a space and learns it, so typing ze
        // afterwards offers it.
        keyboard.pick(0);
        assertEquals("zebra ", keyboard.text());
        keyboard.type("ze");
        assertTrue(keyboard.strip().contains("zebra"));
        // A word ended by a separator is learned too, a one-letter one is not.
        keyboard.type(" quokka.quo");
        assertTrue(keyboard.strip().contains("quokka"));
        keyboard.type(" q ");
        SQLiteDatabase db = new WordDatabaseHelper(App.getInstance()).getReadableDatabase();
        // The one-letter q must never get a C_ENGLISH row.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "EKA_WORD_TABLE", "C_ENGLISH = ?", new String[]{"q"}));
        db.close();
    }

    @Test
    public void appInstallsTheDictionaryOnce() {
        App app = App.getInstance();
        // pref_is_upgrade is already true once App has run at startup.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_is_upgrade", false));
        WordRules.learnWord(null, "learned", true);
        // A second onCreate must not reinstall the file: the learned word is still there, exactly
        // once.
        app.onCreate();
        SQLiteDatabase db = new WordDatabaseHelper(app).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "EKA_WORD_TABLE", "C_ENGLISH = ?", new String[]{"learned"}));
        db.close();
        // The file lives in the app's databases directory under WordDatabaseHelper.DATABASE_NAME.
        assertTrue(new File(app.getApplicationInfo().dataDir, "databases/ekalipikeyboard.db").exists());
    }
}
