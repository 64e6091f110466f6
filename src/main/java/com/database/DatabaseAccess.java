/*
 * Gives one shared handle to the dictionary database and runs the keyboard's word lookups on it.
 * getInstance builds a single DatabaseHelper, and open() must run before any query because the
 * database field stays null until then. getAllWordsMatches reads the dictionary-type preferences
 * on each call to build its filter. getStoredWord turns one matching row into a Word, which
 * Word.addWord uses to choose between insert and update. close() ends the handle that the query
 * methods share.
 */
package com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetra.android.softkeyboard12.App;
import com.norlelin.MyNordetraPref;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    /**
     * The handle every query method reads; it stays null until open() runs, and close() leaves it
     * set to the closed handle.
     */
    private SQLiteDatabase database;
    private static DatabaseAccess instance;

    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseHelper(context);
    }

    /**
     * The first context passed creates the only instance, and contexts passed on later calls are
     * ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper hands back the cached handle while it is open and a new one after it was
     * closed, so open() may follow close().
     */
    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase()
    {
        return this.database;
    }
    /**
     * After this call the field still points at the closed handle, so open() has to run again
     * before the next query.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }


    /**
     * Returns up to 20 words that start with the prefix, ordered by hits from highest to lowest.
     * Word.addWord sets hits to the current time, so words added most recently come first. The
     * type filter always allows the default dictionary and adds US English when that preference is
     * on. For example, with that preference on, the prefix "th" gives "(disctionaryType = 0 OR
     * disctionaryType = 1) AND word LIKE ?", with "th%" as the argument.
     */
    public List<String> getAllWordsMatches(String word) {
        List<String> list = new ArrayList<>();

        MyNordetraPref myNordetraPref = new MyNordetraPref(App.getInstance().getApplicationContext());
        String query = "disctionaryType = " + Word.DEFAULT ;
        if( myNordetraPref.isEnglishUs()) {
            query += " OR disctionaryType = " + Word.ENGLISH_US;
        }
        // The brackets keep the OR inside the filter, so the AND on the prefix applies to both
        // dictionary types.
        query = "("+query + ")";
        String SELECT_WORDS_MATCHING = "SELECT  word FROM words WHERE " + query + " AND word LIKE ? ORDER BY hits DESC LIMIT 20";
        Cursor cursor = database.rawQuery(SELECT_WORDS_MATCHING, new String[]{word + "%"});
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and the list comes back empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String writtenWith  = cursor.getString(0);
            // When the conjunct preference is on, each word is returned exactly as stored.
            if(new MyNordetraPref(App.getInstance().getApplicationContext()).isConjunct())
                list.add(writtenWith);
            else
            {
                // Otherwise every U+2011 non-breaking hyphen is removed from the word before it is
                // returned.
                list.add(writtenWith.replace(String.valueOf('\u2011'), ""));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row matches. If reading a row throws, it returns a blank Word with id
     * -1, and Word.addWord then treats the word as new. When several rows hold the same word, only
     * the first one returned is read.
     */
    public Word getStoredWord(String word) {
       Cursor cursor = this.database.query("words", null, "word=?", new String[]{word}, null, null, Tables.Words.WORD + " DESC", null);
        Word selectedWord = new Word();
        try {
            try {
                //here we're checking that cursor return some items or not
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor.getCount() != 0) {
                    selectedWord.setId(cursor.getInt(cursor.getColumnIndex(Tables.Words._ID)));
                    selectedWord.setWord(cursor.getString(cursor.getColumnIndex(Tables.Words.WORD)));
                    selectedWord.setHits(cursor.getInt(cursor.getColumnIndex(Tables.Words.HITS)));
                    // isUploaded is stored as an integer, and any nonzero value reads as true.
                    selectedWord.setIsUploaded(cursor.getInt(cursor.getColumnIndex(Tables.Words.IS_UPLOADED)) != 0);
                    return selectedWord;
                }
                if (cursor == null) {
                    return null;
                }
                cursor.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return selectedWord;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public List<String> getWords() {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT word FROM words ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

}
