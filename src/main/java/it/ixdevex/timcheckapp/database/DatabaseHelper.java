/*
 * Creates the app's SQLite schema: a whitelist table seeded from an injected WhitelistContainer,
 * an applications table with score and flag columns, a runningApp table and a notificationApp
 * table, plus an index on application package names. SQLiteOpenHelper calls onCreate only when the
 * database file does not yet exist, on the first request for a readable or writable database.
 * Seeding therefore happens once, when the tables are first created.
 */
package it.ixdevex.timcheckapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.WhitelistContainer;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set by injection at the start of onCreate and read only there, so it is null until onCreate
     * runs.
     */
    WhitelistContainer whitelistContainer;


    public DatabaseHelper(Context context) {
        // Database version 1, which is compared with the stored version to decide whether onCreate
        // or onUpgrade runs.
        super(context, "timcheckapp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Injection must come before the seeding loop, because that loop reads whitelistContainer.
        TimCheckApp.getComponent().inject(this);
        // Create whitelist table
        String createWhitelistQuery = "CREATE TABLE whitelist("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packagename TEXT NOT NULL)";
        db.execSQL(createWhitelistQuery);

        // Insert whitelist entry
        int size = whitelistContainer.getEntries().size();
        // A failed insert returns -1 and is not checked, so it is skipped silently.
        for (int i=0;i<size;i++) {
            // Each entry is a ContentValues, and its keys must match the whitelist columns.
            db.insert("whitelist", null, whitelistContainer.getEntries().get(i));
        }

        // Create applications table
        String createAppQuery = "CREATE TABLE applications("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packageName TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "versionName TEXT,"
                + "versionCode INTEGER,"
                + "descr TEXT,"
                + "score INTEGER NOT NULL DEFAULT 0,"
                + "prev_score INTEGER NOT NULL DEFAULT -10,"
                + "internet INTEGER NOT NULL DEFAULT 0,"
                + "embedded INTEGER NOT NULL DEFAULT 0,"
                + "signatureLevel INTEGER NOT NULL DEFAULT 0,"
                + "whitelist INTEGER NOT NULL DEFAULT 0"
                + ")";
        // PackageName and title are NOT NULL with no default, so every applications row must
        // supply both, while the other NOT NULL columns fall back to their defaults.
        db.execSQL(createAppQuery);

        // Create runningApp table
        String createRunningQuery = "CREATE TABLE runningApp("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packagename TEXT NOT NULL"
                + ")";
        db.execSQL(createRunningQuery);

        // Create notificationApp table
        String createNotificationQuery = "CREATE TABLE notificationApp("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packagename TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "is_added INTEGER NOT NULL,"
                + "is_updated INTEGER NOT NULL,"
                + "notifId INTEGER NOT NULL,"
                + "score INTEGER NOT NULL DEFAULT 0,"
                + "prev_score INTEGER NOT NULL DEFAULT -10"
                + ")";
        // Is_added, is_updated and notifId have no defaults, so a notificationApp insert must set
        // them along with packagename and title.
        db.execSQL(createNotificationQuery);

        // Creating index
        db.execSQL("CREATE INDEX packNameIdx on applications(packageName)");
    }

    @Override
    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
