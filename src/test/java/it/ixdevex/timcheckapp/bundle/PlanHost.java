package it.ixdevex.timcheckapp.bundle;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import static it.ixdevex.timcheckapp.AppHost.day;
import static it.ixdevex.timcheckapp.AppHost.prefs;

/** Data-plan test helper: the plan as the settings store it, traffic rows as snapshots write them. */
public final class PlanHost {

    /**
     * Amounts are in KiB, so 100 * MB is 100 MiB written as 102400 KiB.
     */
    public static final long MB = 1024;

    private PlanHost() {
    }

    /** A configured plan starting daysAgo days before today, period 0/1/2, threshold in KiB. */
    public static void plan(int daysAgo, int period, long thresholdKiB) {
        // commit() writes synchronously, so an activity built right after sees the plan.
        prefs().edit().putBoolean("bundleConfigured", true).putBoolean("pref_is_dataplan_enabled", true)
                .putString("bundleDate", day(daysAgo)).putInt("bundlePeriod", period)
                .putLong("bundleTh", thresholdKiB).commit();
    }

    /** The whole device's row of a day: mobile KiB split into received and sent, some Wi-Fi. */
    public static void deviceRow(int daysAgo, long mobileKiB) {
        ContentValues row = new ContentValues();
        row.put("day", day(daysAgo));
        row.put("packName", "device");
        row.put("name", "device");
        row.put("uid", 0);
        // Received plus sent always adds up to mobileKiB: 50 MB gives 38400 received and 12800
        // sent.
        row.put("mobileRx", mobileKiB - mobileKiB / 4);
        row.put("mobileTx", mobileKiB / 4);
        // The fixed 4 MB of Wi-Fi on every row must never count against the mobile plan.
        row.put("wifiRx", 3 * MB);
        row.put("wifiTx", MB);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TrafficProviderNew.dayUri, row);
    }
}
