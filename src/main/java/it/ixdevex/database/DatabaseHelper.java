/*
 * Opens the ttracer.db SQLite file at schema version 3 with three tables: log, sendQueue and
 * process. Fresh installs get all three from onCreate. Upgrades from an older version only add
 * process, so log and sendQueue are left as they are.
 */
package it.ixdevex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.ixdevex.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and the new
        // versions.
        super(context, "ttracer.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Create log table
        sqLiteDatabase.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reportid TEXT NOT NULL, timestamp INTEGER NOT NULL, key TEXT NOT NULL, value TEXT NOT NULL, verbosity INTEGER NOT NULL, class TEXT NOT NULL, method TEXT NOT NULL, version TEXT NOT NULL, minorversion INTEGER NOT NULL, systemversion TEXT NOT NULL);");

        sqLiteDatabase.execSQL("CREATE TABLE sendQueue (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, createdtime INTEGER NOT NULL, filename TEXT NOT NULL, lastelab INTEGER NOT NULL, retrycnt INTEGER NOT NULL, askforsend INTEGER NOT NULL);");

        // Must match the process statement in onUpgrade so fresh and upgraded files share one
        // schema.
        sqLiteDatabase.execSQL("CREATE TABLE process (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, counter INTEGER NOT NULL, ranking REAL NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Example: an upgrade from 2 to 3 creates process, while a later upgrade from 3 to 4 skips
        // this block.
        if (oldVersion < 3) {
            Logger.info(TAG, "OnUpgrade> Create \"process\" table (from version " + oldVersion + " to " + newVersion + ")");

            // Create process table
            sqLiteDatabase.execSQL("CREATE TABLE process (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, counter INTEGER NOT NULL, ranking REAL NOT NULL);");
        }
    }
}
