/*
 * On first launch this code copies a bundled SQLite database from the app's assets into its
 * private databases directory. onCreate checks the "pref_is_upgrade" default preference and, while
 * it is false, calls copyDatabaseFromAssets and then sets it to true. copyDatabaseFromAssets opens
 * the first asset it finds (plain file, then .zip, then .gz) and streams it through copyStream
 * into the target file. Errors surface as DatabaseException, which onCreate catches and logs. The
 * static instance is assigned in both the constructor and onCreate, so getInstance returns this
 * object from construction onward.
 */
package com.nordetra.android.softkeyboard12;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import database.DatabaseException;

public class App extends Application {
    /**
     * Shared application object, written before onCreate runs so code reached during construction
     * already sees it.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public App() {
        super();
        instance = this;
        Log.d("App", "[DEBUG] App constructor called");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        Log.d("App", "[DEBUG] App onCreate called");
        
        // Copy the bundled database once, when the flag is not yet set
        try {
            Log.d("App", "[DEBUG] setAfterUpgrade called");
            Log.d("MyNordetraPref", "Constructor called");
            // A false default means a fresh install or cleared app data, which is what triggers
            // the copy below.
            boolean isUpgrade = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_is_upgrade", false);
            Log.d("MyNordetraPref", "isUpgrade: " + isUpgrade);
            
            if (!isUpgrade) {
                Log.d("App", "[DEBUG] Database upgrade detected, copying database from assets");
                Log.d("MyNordetraPref", "Constructor called");
                Log.d("MyNordetraPref", "setIsUpgrade: true");
                // The flag is stored once the copy has run, so a copy that throws is attempted
                // again on the next launch.
                copyDatabaseFromAssets();
                // apply() writes the flag asynchronously; this line is reached only when the copy
                // returned without throwing.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_is_upgrade", true).apply();
            }
        } catch (Exception e) {
            Log.e("App", "[DEBUG] Exception in setAfterUpgrade: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void copyDatabaseFromAssets() {
        Log.w("App", "[DEBUG] copying database from assets...");
        String dataDir = getApplicationInfo().dataDir;
        String databaseName = "ekalipikeyboard.db";
        // The target path is dataDir + "/databases/ekalipikeyboard.db", the same name as the asset
        // with its archive suffix dropped.
        String pathToDatabase = dataDir + "/databases/" + databaseName;
        InputStream inputStream = null;
        boolean isZip = false;
        // Try uncompressed, then .zip, then .gz
        try {
            inputStream = getAssets().open("databases/" + databaseName);
            Log.d("App", "[DEBUG] Found uncompressed database asset");
        } catch (IOException e1) {
            try {
                inputStream = getAssets().open("databases/" + databaseName + ".zip");
                isZip = true;
                Log.d("App", "[DEBUG] Found zipped database asset");
            } catch (IOException e2) {
                try {
                    // Wrapping the gzip asset here makes reads return decompressed bytes, so isZip
                    // stays false and the plain copy branch handles it.
                    inputStream = new GZIPInputStream(getAssets().open("databases/" + databaseName + ".gz"));
                    Log.d("App", "[DEBUG] Found gzipped database asset");
                } catch (IOException e3) {
                    // One message covers all three asset names; the attached stack trace comes
                    // from the last open that failed, the .gz one.
                    DatabaseException exception = new DatabaseException("Missing " + "databases/" + databaseName + " file (or .zip, .gz archive) in assets, or target folder not writable");
                    exception.setStackTrace(e3.getStackTrace());
                    Log.e("App", "[DEBUG] Database asset not found in any format");
                    throw exception;
                }
            }
        }
        try {
            File databaseDirectory = new File(dataDir + "/databases/");
            if (!databaseDirectory.exists()) {
                // mkdir creates only the final "databases" level, which relies on dataDir already
                // existing.
                databaseDirectory.mkdir();
            }
            if (isZip) {
                // Only the first entry of the archive is read; its name is logged but ignored, and
                // its bytes are always written under databaseName.
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry != null) {
                    Log.w("App", "[DEBUG] extracting file: '" + zipEntry.getName() + "'...");
                }
                if (zipEntry == null) {
                    Log.e("App", "[DEBUG] Zip archive missing SQLite database file");
                    throw new DatabaseException("Archive is missing a SQLite database file");
                }
                // FileOutputStream truncates any existing file, so a repeated copy replaces the
                // previous database instead of appending to it.
                FileOutputStream outputStream = new FileOutputStream(pathToDatabase);
                copyStream(zipInputStream, outputStream);
            } else {
                FileOutputStream outputStream = new FileOutputStream(pathToDatabase);
                copyStream(inputStream, outputStream);
            }
            Log.w("App", "[DEBUG] database copy complete");
        } catch (IOException e) {
            // Read errors from the asset also land here, so this message can report a write
            // failure when the read failed.
            DatabaseException exception = new DatabaseException("Unable to write " + pathToDatabase + " to data directory");
            exception.setStackTrace(e.getStackTrace());
            Log.e("App", "[DEBUG] Error writing database to data directory: " + e.getMessage());
            throw exception;
        } finally {
            // Closes the asset on the paths that throw before copyStream has closed it.
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream, then closes both streams, also
     * when reading or writing fails.
     * Closing a ZipInputStream also closes the asset stream it wraps.
     */
    public static void copyStream(InputStream inputStream, FileOutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
            inputStream.close();
        }
        Log.d("App", "[DEBUG] Finished writing extracted file to disk");
    }
}
