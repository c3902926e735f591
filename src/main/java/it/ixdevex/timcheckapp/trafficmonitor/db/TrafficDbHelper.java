package it.ixdevex.timcheckapp.trafficmonitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The traffic database behind TrafficProviderNew: trafficDaily holds the KiB counted per day
 * (yyyyMMdd) and package ("device" = whole device, whose name may be null); trafficLast holds the
 * counters since boot of the previous snapshot (networkType 0 mobile, 1 Wi-Fi, -1 none).
 */
public class TrafficDbHelper extends SQLiteOpenHelper {

    public TrafficDbHelper(Context context) {
        // Schema version 1. onCreate runs only when traffic.db does not exist yet.
        super(context, "traffic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid defaults to 0 and all four counters default to 0 when an insert omits them.
        db.execSQL("CREATE TABLE trafficDaily(_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT NOT NULL,"
                + " packName TEXT NOT NULL, name TEXT, uid INTEGER NOT NULL DEFAULT 0,"
                + " mobileRx INTEGER NOT NULL DEFAULT 0, mobileTx INTEGER NOT NULL DEFAULT 0,"
                + " wifiRx INTEGER NOT NULL DEFAULT 0, wifiTx INTEGER NOT NULL DEFAULT 0)");
        // Composite index with day leading, so per-day lookups with or without packName can use
        // it.
        db.execSQL("CREATE INDEX trafficDailyDayPack ON trafficDaily(day, packName)");
        // Unlike trafficDaily, day may be null here.
        db.execSQL("CREATE TABLE trafficLast(_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT,"
                + " packName TEXT NOT NULL, name TEXT, uid INTEGER NOT NULL DEFAULT 0,"
                + " traffTx INTEGER NOT NULL DEFAULT 0, traffRx INTEGER NOT NULL DEFAULT 0,"
                + " networkType INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
