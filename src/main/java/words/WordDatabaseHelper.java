/*
 * Opens the suggestion dictionary file at version 1 through BaseDbHelper. onCreate builds the word
 * table only when the file has no schema yet, and onUpgrade does nothing, so a version bump keeps
 * the existing table as it is.
 */
package words;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import database.BaseDbHelper;

/**
 * Opens the suggestion dictionary, the file that App copies from the assets. Its EKA_WORD_TABLE
 * holds a row per word: C_ENGLISH for a Roman word, C_NORDETRA for a Nordetra one, and the
 * folded search key (WordRules.normalize) in normalized.
 */
public class WordDatabaseHelper extends BaseDbHelper {
    public static final String DATABASE_NAME = "ekalipikeyboard.db";
    public static final int DATABASE_VERSION = 1;

    public WordDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Runs only when no bundled file was installed: the table starts empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns match what WordRules writes: one of the two word columns plus normalized; IF
        // NOT EXISTS keeps this from failing when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS EKA_WORD_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " C_ENGLISH TEXT, C_NORDETRA TEXT, normalized TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }
}
