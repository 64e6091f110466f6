/*
 * Creates and upgrades the words table in the dictionary database file through the platform's
 * SQLiteOpenHelper. A fresh database gets the full table, including the dictionary type column. An
 * upgrade from version 1 adds only that column. newInstance keeps one helper built on the
 * application context, while the Word and LoadJsonTask helpers call the constructor directly and
 * get a separate helper each time.
 */
package com.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the same file name as DatabaseOpenHelper, at the same version 3.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "nordetra_dictionary.db";
    /**
     * Filled only by newInstance; the public constructor does not use or set it.
     */
    private static DatabaseHelper mDatabaseInstance;
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

   interface ALTER_TABLE_V1{
        /**
         * The default of 0 equals Word.DEFAULT, so rows that existed before the upgrade count as
         * default-dictionary words.
         */
        String COLUMN_DISCTIONARY_TYPE = "Alter table words add column disctionaryType INTEGER DEFAULT 0 ";

    }

    // SQL statement of the word table creation
    String CREATE_WORD_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.Words.TABLE_NAME + "("
            + Tables.Words._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Tables.Words.WORD + " TEXT,"
            + Tables.Words.HITS + " INTEGER INTEGER DEFAULT 1, "
            + Tables.Words.IS_UPLOADED+ " INTEGER DEFAULT 0, "
            + Tables.Words.DISCTIONARY_TYPE + " INTEGER DEFAULT " + Word.DEFAULT  + " )";



    /**
     * The first call builds the helper from the application context, and later calls return that
     * same helper whatever context they pass.
     */
    public static DatabaseHelper newInstance(Context context) {
        if (mDatabaseInstance == null) {
            mDatabaseInstance = new DatabaseHelper(context.getApplicationContext());
        }

        return mDatabaseInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this statement run even when the file already holds a words
            // table.
            db.execSQL(CREATE_WORD_TABLE);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Version 2 came with the column, so it is added only to a version 1 table.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL(ALTER_TABLE_V1.COLUMN_DISCTIONARY_TYPE);
        }
    }
}
