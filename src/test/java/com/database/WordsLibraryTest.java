/*
 * Checks the words table behind Word and DatabaseAccess under Robolectric. Each test first resets
 * DatabaseAccess's static instance, so no test inherits the context of an earlier one. The tests
 * cover upgrading older schemas, seeding from assets, keeping ids on re-adding, and how prefix
 * searches order and filter results by dictionary type and the conjunct preference. Searches list
 * the newest word first, which is why add pauses between words.
 */
package com.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlelin.MyNordetraPref;
import com.valtelor.LoadJsonTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WordsLibraryTest {
    /**
     * The Robolectric application; every helper call goes through this one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // DatabaseAccess keeps the context of the process's first call.
        ReflectionHelpers.setStaticField(DatabaseAccess.class, "instance", null);
    }

    /**
     * Keeps list order, so assertions can compare plain strings.
     */
    private static List<String> words(List<Word> list) {
        List<String> words = new ArrayList<>();
        for (Word word : list) {
            words.add(word.getWord());
        }
        return words;
    }

    private void add(String word, int type) throws InterruptedException {
        // hits is the wall clock's milliseconds, so each word waits for a later one.
        Thread.sleep(3);
        Word.addWord(context, word, type);
    }

    @Test
    public void olderWordsTablesUpgradeToTheDictionaryTypeColumn() {
        // Column lists for versions 1 and 2: version 1 lacks the type column, version 2 already
        // has disctionaryType.
        String[] typeColumns = {"", ", disctionaryType INTEGER DEFAULT 0"};
        for (int version = 1; version <= 2; version++) {
            // Each pass starts from a fresh file built by hand at the old version, so opening it
            // through Word must run the upgrade; one stored word proves the insert worked on the
            // upgraded table.
            context.deleteDatabase("nordetra_dictionary.db");
            SQLiteDatabase db = context.openOrCreateDatabase("nordetra_dictionary.db", 0, null);
            db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, hits INTEGER,"
                    + " isUploaded INTEGER" + typeColumns[version - 1] + ")");
            // setVersion writes SQLite's user_version, which an open helper compares with its own
            // version to decide on onUpgrade.
            db.setVersion(version);
            db.close();
            Word.addWord(context, "alps", Word.ENGLISH_US);
            assertEquals(1, Word.getAllWords(context).size());
        }
    }

    @Test
    public void loadJsonTaskSeedsTheWordsFromBothAssets() throws Exception {
        // get blocks until the task finishes, and its result must be true.
        assertTrue(new LoadJsonTask(context).execute().get());
        List<String> words = words(Word.getAllWords(context));
        // Sorted so the check ignores load order.
        words.sort(null);
        assertEquals(Arrays.asList("apple", "banana", "cherry", "dictionary", "hello", "keyboard", "nordetra", "suggestion"), words);
    }

    @Test
    public void bulkLoadKeepsTheIdOfAStoredWord() {
        // Stored with the one-argument overload before the bulk load.
        Word.addWord(context, "hello");
        int id = Word.getStoredWord(context, "hello").getId();
        // After the load, hello must keep its id and the table must hold 4 words in all, hello
        // included.
        LoadJsonTask.loadEkaEKADictEngUSQury(context, "ekaEKAdictEngUS.txt", Word.ENGLISH_US);
        assertEquals(id, Word.getStoredWord(context, "hello").getId());
        assertEquals(4, Word.getAllWords(context).size());
    }

    @Test
    public void addWordStoresOrUpdatesAndBothLookUpsFindIt() {
        Word.addWord(context, "zeta");
        DatabaseAccess access = DatabaseAccess.getInstance(context);
        access.open();
        int id = access.getStoredWord("zeta").getId();
        // Lookup is by the exact word: eta ends zeta but finds nothing.
        assertNull(access.getStoredWord("eta"));
        // Adding zeta again, now with a type, keeps the row: same id, still one word.
        Word.addWord(context, "zeta", Word.ENGLISH_US);
        assertEquals(id, Word.getStoredWord(context, "zeta").getId());
        assertNull(Word.getStoredWord(context, "eta"));
        assertEquals(1, Word.getAllWords(context).size());
    }

    @Test
    public void prefixSearchFollowsTheDictionaryTypeAndConjunctPreferences() throws Exception {
        add("alpha", Word.DEFAULT);
        add("al\u2011pine", Word.DEFAULT);
        add("alps", Word.ENGLISH_US);
        add("beta", Word.DEFAULT);
        DatabaseAccess access = DatabaseAccess.getInstance(context);
        access.open();
        assertEquals(Arrays.asList("alpine", "alpha"), access.getAllWordsMatches("al"));
        MyNordetraPref preferences = new MyNordetraPref(context);
        preferences.setEnglishUs(true);
        preferences.setConjunct(true);
        assertEquals(Arrays.asList("alps", "al\u2011pine", "alpha"), access.getAllWordsMatches("al"));
        // 21 more words push the matches past the 20 that are returned; the newest, al20, comes
        // first.
        for (int i = 0; i < 21; i++) {
            add("al" + i, Word.DEFAULT);
        }
        access.open();
        assertEquals(20, access.getAllWordsMatches("al").size());
        assertEquals("al20", access.getAllWordsMatches("al").get(0));
    }

    @Test
    public void listingAndDeletingWords() throws Exception {
        add("alpha", Word.DEFAULT);
        add("alps", Word.ENGLISH_US);
        add("beta", Word.DEFAULT);
        // Word's static search returns alps and alpha, newest first, with no preference set, and
        // leaves beta out.
        assertEquals(Arrays.asList("alps", "alpha"), Word.getAllWordsMatches(context, "al"));
        DatabaseAccess access = DatabaseAccess.getInstance(context);
        access.open();
        // getWords returns every stored word whatever its type.
        assertEquals(Arrays.asList("alpha", "alps", "beta"), access.getWords());
        new Word().deleteWord(context, Word.getStoredWord(context, "alps"));
        assertEquals(Arrays.asList("alpha", "beta"), words(Word.getAllWords(context)));
    }
}
