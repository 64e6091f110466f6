/*
 * Holds one row of the words table and provides static helpers that read and write it. addWord
 * goes through the shared DatabaseAccess handle: it looks the word up, then either inserts a row
 * or updates the matched row by id, and closes that shared handle at the end. The other static
 * readers and deleteWord each build their own DatabaseHelper, open a handle, and close it before
 * returning. A Word whose id is still -1 has not been matched to a stored row.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nordetra.android.softkeyboard12.App;

import java.util.ArrayList;
import java.util.List;

public class Word {

    /**
     * -1 means no stored row; addWord inserts when it sees this value, and deleteWord with it
     * matches no row.
     */
    private int id = -1;
    private String word;
    private int hits = 1;
    private boolean isUploaded;
    /**
     * Codes stored in the disctionaryType column; DatabaseAccess filters on DEFAULT and
     * ENGLISH_US. They are not final, so any code can reassign them.
     */
    public static int DEFAULT = 0, ENGLISH_US = 1, ENGLISH_UK = 2;
    /**
     * None of the readers in this class fill this field, so it stays 0 on every Word they return.
     */
    private int dictionaryType;

    public Word() {
    }

    public int getDictionaryType() {
        return dictionaryType;
    }

    public void setDictionaryType(int dictionaryType) {
        this.dictionaryType = dictionaryType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    public static void addWord(Context context, String wordName)
    {
        addWord(context,wordName, Word.DEFAULT);
    }

    /**
     * Every call stores the word with the given type. An existing row with the same text is
     * updated in place, and any other word gets a new row.
     */
    public static void addWord(Context context, String wordName, int type)
    {
        DatabaseAccess db = DatabaseAccess.getInstance(App.getInstance().getApplicationContext());
        db.open();
        //Open a database for reading and writing
        SQLiteDatabase database = db.getDatabase();
        // This is the singleton's lookup, so the handle opened just above must stay open until the
        // lookup finishes.
        Word word = db.getStoredWord(wordName.toString());

        if (word == null) {
            word = new Word();
            word.setWord(wordName);
        }

        //Add some data

        ContentValues values = new ContentValues();
        values.put(Tables.Words.WORD, word.getWord());
        // An existing row keeps its uploaded flag, and a new word starts as not uploaded.
        values.put(Tables.Words.IS_UPLOADED, word.isUploaded());
        // The type passed in replaces the stored type, so re-adding a word moves it to the latest
        // dictionary.
        values.put(Tables.Words.DISCTIONARY_TYPE, type);
        // hits becomes the current time in milliseconds, so each add ranks the word as the most
        // recent. For example, a word added at 1000 sorts above one added at 900 in the DESC
        // queries.
        values.put(Tables.Words.HITS, System.currentTimeMillis());


        if (word == null || word.getId() == -1) {
            database.insert(Tables.Words.TABLE_NAME, null, values);
        }
        else {
            database.update(Tables.Words.TABLE_NAME,
                    values,
                    Tables.Words._ID + " = ?",
                    new String[]{String.valueOf(word.getId())});
        }

        // This closes the shared DatabaseAccess handle, so the next user of that singleton must
        // call open() again.
        db.close();
    }

    public static void insertOrReplaceWords(Context context) {
        DatabaseHelper database = new DatabaseHelper(context);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        // The sub-select supplies the id of a row with the same word, so REPLACE overwrites that
        // row instead of adding a second one. When no row matches, it gives NULL and SQLite
        // assigns a new id.
        SQLiteStatement insertSQLQUery = db.compileStatement("insert or replace into words(id,word,isUploaded,disctionaryType,hits) values((Select id from words where word=?),?,?,?,?)");
        insertSQLQUery.execute();
        insertSQLQUery.clearBindings();
        insertSQLQUery.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public static Word getStoredWord(Context context, String word) {
        DatabaseHelper database = new DatabaseHelper(context);
        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.query(Tables.Words.TABLE_NAME,
                null,
                Tables.Words.WORD + "=?", new String[]{word},
                null,
                null,
                null, null);

        Word word1 = new Word();

        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // Columns are read by position 0 to 3: id, word, hits and isUploaded, the order that
            // CREATE_WORD_TABLE declares them.
            if (cursor.getCount() != 0)     //here we're checking that cursor return some items or not
            {
                word1.setId(cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0))));
                word1.setWord(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1))));
                word1.setHits(cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(2))));
                word1.setIsUploaded(cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(3))) != 0);

                return word1;
            } else {
                // No row gives null, while an exception falls through to return the blank Word
                // with id -1.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDb(db);
        }

        return word1;
    }

    /**
     * Reads every row into a Word. If a row fails to parse, the loop stops and the words read so
     * far are returned.
     */
    public static List<Word> getAllWords(Context context) {

        DatabaseHelper database = new DatabaseHelper(context);

        List<Word> wordList = new ArrayList<>();

// Select All Query
        String selectQuery = "SELECT  * FROM " + Tables.Words.TABLE_NAME;

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Word word = new Word();
                    word.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Tables.Words._ID))));
                    word.setWord(cursor.getString(cursor.getColumnIndex(Tables.Words.WORD)));
                    word.setHits(cursor.getInt(cursor.getColumnIndex(Tables.Words.HITS)));
                    word.setIsUploaded(cursor.getInt(cursor.getColumnIndex(Tables.Words.IS_UPLOADED)) != 0);

                    wordList.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDb(db);
        }
        return wordList;
    }

    /**
     * Unlike DatabaseAccess.getAllWordsMatches, this version has no dictionary-type filter and
     * leaves U+2011 hyphens in place. Column 1 of SELECT * is the word in the declared column
     * order.
     */
    public static ArrayList<String> getAllWordsMatches(Context context, String word) {

        DatabaseHelper database = new DatabaseHelper(context);

        ArrayList<String> wordMatchesList = new ArrayList<>();

// Select words starting with the given prefix
        String selectQuery = "SELECT  * FROM " + Tables.Words.TABLE_NAME+ " WHERE "+ Tables.Words.WORD + " LIKE ? ORDER BY " + Tables.Words.HITS + " DESC LIMIT 20";

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{word + "%"});
        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    wordMatchesList.add(cursor.getString(1));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDb(db);
        }
        return wordMatchesList;
    }

    /**
     * Deletes by the argument's id only, so a Word that was never matched to a row, with id -1,
     * removes nothing.
     */
    public void deleteWord(Context context, Word word) {
        DatabaseHelper database = new DatabaseHelper(context);
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(Tables.Words.TABLE_NAME,
                Tables.Words._ID + " = ?",
                new String[]{String.valueOf(word.getId())});

        closeDb(db);
    }

    private static void closeDb(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
