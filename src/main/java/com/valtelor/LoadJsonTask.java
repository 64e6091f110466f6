/*
 * Fills the dictionary from app assets on a background thread. doInBackground reads a JSON asset
 * and stores each non-empty entry of its "wordsList" array through Word.addWord with the default
 * type. It then stores each non-blank line of a text asset the same way. It returns false when the
 * JSON asset is missing or empty, or when any exception escapes, and true otherwise.
 * loadEkaEKADictEngUSQury is a separate bulk path that writes a whole text asset in one
 * transaction with a single compiled statement.
 */
package com.valtelor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.database.DatabaseHelper;
import com.database.Word;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadJsonTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;

    public LoadJsonTask(Context pContext){
        mContext = pContext;
    }

    /**
     * The params are not read; the asset names are fixed here.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try{
            // Load JSON file

            String jsonFileString = loadJSONFromAsset(mContext, "wordlist.json");
            // loadJSONFromAsset returns null on an IOException, and TextUtils.isEmpty treats null
            // like an empty string, so both cases end the task with false.
            if(TextUtils.isEmpty(jsonFileString))
            {
                return false;
            }

            JSONObject json = new JSONObject(jsonFileString);

            // Access JSON data
            JSONArray jsonArray = json.optJSONArray("wordsList");

            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    String word = jsonArray.getString(i);

                    if(TextUtils.isEmpty(word))
                    {
                        continue;
                    }

                    // Each call opens and closes the shared database handle, so every word is
                    // written in a separate operation.
                    Word.addWord(mContext, word);
                }
            }

                // This runs even when the JSON held no array, and it stores the lines with the
                // default type through the two-argument overload.
                loadEkaEKADictEngUS( mContext,"ekaEKAdictEngUS.txt");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
    }

   public static void loadEkaEKADictEngUS(Context context, String asseetfilename)
   {
       loadEkaEKADictEngUS( context,asseetfilename, Word.DEFAULT);
   }

    /**
     * Reads the asset line by line. A line counts as empty only if it is blank after trimming, but
     * it is stored untrimmed: "  cat " is saved as "  cat ". Only IOException is caught here, so a
     * database error reaches the caller; inside doInBackground that makes the task return false.
     * The first line is handled before the loop, and the loop stops once readLine returns null.
     */
    public static void loadEkaEKADictEngUS(Context context, String asseetfilename, int disctionaryType)
    {
            InputStream inputStream = null;
            BufferedReader reader = null;
            try {
               inputStream = context.getAssets().open(asseetfilename);
                reader = new BufferedReader(new InputStreamReader(inputStream));

                // do reading, usually loop until end of file reading

                String line = reader.readLine();
                if(line != null && !TextUtils.isEmpty(line.trim().toString())) {
                    Word.addWord( context,line, disctionaryType);
                }

                while (line != null) {

                    line = reader.readLine();
                    if(line != null && !TextUtils.isEmpty(line.trim().toString())) {
                        Word.addWord( context,line, disctionaryType);
                    }
                }
            }catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
            finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if(reader != null)
                    {
                        reader.close();
                    }
                }catch(Exception e){e.printStackTrace(); }
            }

    }
    /**
     * Writes the whole asset inside one transaction with one reused statement, instead of one
     * addWord call per line. Rows get hits 0, so in the queries ordered by hits DESC they rank
     * below words that addWord timestamped.
     */
    public static void loadEkaEKADictEngUSQury(Context context, String asseetfilename, int disctionaryType)
    {
        DatabaseHelper database = new  DatabaseHelper(context);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement insertSQLQUery = db.compileStatement("insert or replace into words(id,word,isUploaded,disctionaryType,hits) values((Select id from words where word=?),?,?,?,?)");
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(asseetfilename);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // do reading, usually loop until end of file reading

            String line = reader.readLine();
            if(line != null && !TextUtils.isEmpty(line.trim().toString())) {
                // Parameters 1 and 2 both take the line: one feeds the sub-select that finds an
                // existing id, the other is the stored word.
                insertSQLQUery.bindString(1, line);
                insertSQLQUery.bindString(2, line);

                insertSQLQUery.bindString(3, String.valueOf(false));
                insertSQLQUery.bindString(4, String.valueOf(disctionaryType));
                insertSQLQUery.bindString(5, String.valueOf(0));

                insertSQLQUery.execute();
                // The bindings are cleared after each row so that values from the previous line
                // are never reused.
                insertSQLQUery.clearBindings();
            }

            while (line != null) {

                line = reader.readLine();
                if(line != null && !TextUtils.isEmpty(line.trim().toString())) {

                    insertSQLQUery.bindString(1, line);
                    insertSQLQUery.bindString(2, line);

                    insertSQLQUery.bindString(3, String.valueOf(false));
                    insertSQLQUery.bindString(4, String.valueOf(disctionaryType));
                    insertSQLQUery.bindString(5, String.valueOf(0));

                    insertSQLQUery.execute();

                    insertSQLQUery.clearBindings();
                }
            }
        }catch (IOException ioException)
        {
            ioException.printStackTrace();
        }
        finally {
            try {
                // The transaction is marked successful even after an IOException, so lines written
                // before the failure are kept.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }catch(Exception e){e.printStackTrace(); }
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read call and decodes
     * it as UTF-8. Returns null on an IOException.
     */
    public static String loadJSONFromAsset( Context context,String asseetfilename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(asseetfilename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
