/*
 * Static helpers for the word table: normalize builds the search key, and learnWord stores a word
 * once per column together with that key. learnWord opens its own writable database through
 * WordDatabaseHelper on App's instance on every call and closes it in finally, so no connection
 * outlives the call.
 */
package words;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetra.android.softkeyboard12.App;

import java.text.Normalizer;

/**
 * The suggestion dictionary's word rules: the folded search key and learning a word.
 */
public class WordRules {

    /**
     * The search key of a word: lower case with its accents removed (Unicode NFD less the
     * combining marks), so "Ālbā" and "alba" compare equal.
     */
    public static String normalize(String word) {
        return Normalizer.normalize(word.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Learns a word: the Roman one goes in C_ENGLISH, else the Nordetra one in C_NORDETRA, unless
     * that column already holds it.
     */
    public static void learnWord(String nordetra, String english, boolean roman) {
        // Only one column is written, and the other word argument is never read, so it may be
        // null.
        String column = roman ? "C_ENGLISH" : "C_NORDETRA";
        String word = roman ? english : nordetra;
        SQLiteDatabase db = new WordDatabaseHelper(App.getInstance()).getWritableDatabase();
        try {
            // The word is a bound argument; the column comes from the two fixed names chosen
            // above.
            Cursor cursor = db.rawQuery("SELECT 1 FROM EKA_WORD_TABLE WHERE " + column + " = ?", new String[]{word});
            boolean stored = cursor.moveToFirst();
            // Closed before the insert, since only whether a row exists matters.
            cursor.close();
            if (!stored) {
                ContentValues values = new ContentValues();
                values.put(column, word);
                values.put("normalized", normalize(word));
                db.insert("EKA_WORD_TABLE", null, values);
            }
        } finally {
            db.close();
        }
    }
}
