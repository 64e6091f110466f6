/*
 * Gives SQLiteOpenHelper subclasses a constructor taking only a file name and version, passing a
 * null cursor factory so the default one is used.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the keyboard's database helpers: one named file at one version.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
