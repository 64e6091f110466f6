/*
 * Opens the dictionary database through SQLiteAssetHelper, which creates it from a database
 * shipped in the app's assets. It uses the same file name and version as DatabaseHelper, and
 * upgrades are left entirely to the library.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "nordetra_dictionary.db";
    public static final int DATABASE_VERSION = 3;


    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
