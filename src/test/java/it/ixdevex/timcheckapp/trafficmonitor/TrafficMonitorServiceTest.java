/*
 * Runs TrafficMonitorService the way its receivers do, one fresh service and one intent per step,
 * with device byte totals held by Robolectric's TrafficStats shadow and per-UID totals held by the
 * static map in UidTrafficStats. After each snapshot the tests read what the service wrote: the
 * per-day rows and the last-counter rows through TrafficProviderNew's URIs, and the flags and
 * totals in the default shared preferences. Because the provider keeps earlier counters, the first
 * snapshot of a test is a baseline and only later snapshots record deltas. Every test depends on
 * setUp having installed one package with a known uid and cleared the per-UID map.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import it.ixdevex.timcheckapp.service.TrafficMonitorService;
import it.ixdevex.timcheckapp.widget.UpdateWidgetService;
import it.ixdevex.timcheckapp.widget.VerticalAppWidget;

import static it.ixdevex.timcheckapp.AppHost.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The traffic jobs as the receivers and jobs start them: one service intent each. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficMonitorServiceTest.UidTrafficStats.class)
public class TrafficMonitorServiceTest {

    /**
     * Used both as the installed package's uid and as the key of its counters in UidTrafficStats,
     * so the service can read the package's bytes only while the two values match.
     */
    static final int APP_UID = 10100;
    static final String APP = "com.example.browser";
    /**
     * OFFLINE is not a ConnectivityManager type; network() turns it into having no active network
     * at all.
     */
    static final int MOBILE = ConnectivityManager.TYPE_MOBILE, WIFI = ConnectivityManager.TYPE_WIFI, OFFLINE = -1;

    /** Per-UID counters in bytes as the test sets them; the totals are Robolectric's own shadow. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        /**
         * Maps a uid to {received, sent} in bytes. It is static because the shadow methods are
         * static, so setUp clears it before each test.
         */
        static final Map<Integer, long[]> uids = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // A uid with no entry reads 0, so every package except APP shows no traffic.
            return uids.containsKey(uid) ? uids.get(uid)[0] : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return uids.containsKey(uid) ? uids.get(uid)[1] : 0;
        }
    }

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The default preferences are where the assertions find the service's flags and totals.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PackageInfo app = new PackageInfo();
        app.packageName = APP;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = APP;
        app.applicationInfo.uid = APP_UID;
        // APP requests INTERNET, and the assertions on APP's rows rely on the service counting
        // this package.
        app.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(context.getPackageManager()).installPackage(app);
        // Without this, counters set by an earlier test would become the next test's first
        // readings.
        UidTrafficStats.uids.clear();
    }

    /** Counters in KiB: device received and sent, the app's received and sent. */
    static void counters(int deviceRx, int deviceTx, int appRx, int appTx) {
        // Converts KiB to bytes: counters(1000, ...) sets 1,024,000 received bytes for the device.
        ShadowTrafficStats.setTotalRxBytes(deviceRx * 1024);
        ShadowTrafficStats.setTotalTxBytes(deviceTx * 1024);
        UidTrafficStats.uids.put(APP_UID, new long[]{appRx * 1024L, appTx * 1024L});
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With OFFLINE there is no active network, so the service has to fall back on what it
        // stored earlier.
        shadowOf(cm).setActiveNetworkInfo(type == OFFLINE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void send(String action) {
        // The action gets the app's prefix, and handleIntent runs the work on the test thread, so
        // the results are in place when send returns.
        Robolectric.buildIntentService(TrafficMonitorService.class,
                new Intent("it.ixdevex.timcheckapp." + action)).create().handleIntent();
    }

    static void snapshot() {
        send("GET_SNAPSHOT_ACTION_TRAF");
    }

    /** The trafficDaily row of a day and package as {mobileRx, mobileTx, wifiRx, wifiTx}, or null. */
    long[] dayRow(String day, String pack) {
        // The projection order fixes the indices read below: 0 mobileRx, 1 mobileTx, 2 wifiRx, 3
        // wifiTx.
        try (Cursor c = context.getContentResolver().query(TrafficProviderNew.dayUri,
                new String[]{"mobileRx", "mobileTx", "wifiRx", "wifiTx"}, "day = ? AND packName = ?",
                new String[]{day, pack}, null)) {
            // Returns null when no row has been written for that day and package.
            if (!c.moveToFirst()) return null;
            return new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)};
        }
    }

    int count(android.net.Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void snapshotAddsTheDeltasSinceThePreviousOne() {
        network(MOBILE);
        // Binding widget id 7 to VerticalAppWidget lets the test check that the refresh request
        // names exactly that widget.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(7, new ComponentName(context, VerticalAppWidget.class));
        counters(1000, 400, 300, 100);
        snapshot();
        // The snapshot starts UpdateWidgetService for the bound widgets.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), refresh.getComponent().getClassName());
        assertArrayEquals(new int[]{7}, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // The first snapshot is the baseline: nothing counted, trafficLast holds the counters.
        assertEquals(0, count(TrafficProviderNew.dayUri));
        assertTrue(prefs.getBoolean("pref_trafficSnapshotInitialized", false));

        counters(1500, 450, 320, 130);
        snapshot();
        // Device deltas 1500-1000 = 500 received and 450-400 = 50 sent, filed as mobile because
        // the previous snapshot was on mobile.
        assertArrayEquals(new long[]{500, 50, 0, 0}, dayRow(day(0), "device"));
        // The app's deltas are 320-300 = 20 received and 130-100 = 30 sent.
        assertArrayEquals(new long[]{20, 30, 0, 0}, dayRow(day(0), APP));
        // The current mobile total is the device's 500 + 50 KiB.
        assertEquals(550, prefs.getLong("traffCurrMob", -1));
        // The last-counter row keeps the raw KiB readings, 320 and 130, and the network type 0
        // (TYPE_MOBILE) for the next delta.
        try (Cursor c = context.getContentResolver().query(TrafficProviderNew.lastUri,
                new String[]{"traffRx", "traffTx", "networkType"}, "packName = ?", new String[]{APP}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Arrays.asList(320L, 130L, 0L), Arrays.asList(c.getLong(0), c.getLong(1), c.getLong(2)));
        }
    }

    @Test
    public void trafficIsFiledUnderThePreviousSnapshotsNetwork() {
        network(WIFI);
        counters(100, 10, 0, 0);
        snapshot();
        network(MOBILE);
        counters(200, 20, 0, 0);
        snapshot();
        // The delta 100/10 was measured on Wi-Fi and lands in the Wi-Fi columns, even though the
        // network is mobile now.
        assertArrayEquals(new long[]{0, 0, 100, 10}, dayRow(day(0), "device"));
        network(OFFLINE);
        counters(250, 30, 0, 0);
        snapshot();
        // The 50/10 delta was measured on mobile and is added there; the Wi-Fi columns keep
        // 100/10.
        assertArrayEquals(new long[]{50, 10, 100, 10}, dayRow(day(0), "device"));
        // Offline keeps the type stored with the previous snapshot.
        counters(260, 30, 0, 0);
        snapshot();
        assertArrayEquals(new long[]{60, 10, 100, 10}, dayRow(day(0), "device"));
    }

    @Test
    public void aCounterBeyondTheIntRangeIsRestoredWhole() {
        network(WIFI);
        // 3,000,000,000 KiB is above Integer.MAX_VALUE (2,147,483,647), so the stored baseline has
        // to keep the long value whole. Only the uid counter is set; the device totals stay at
        // whatever the shadow holds.
        long kib = 3_000_000_000L;
        UidTrafficStats.uids.put(APP_UID, new long[]{kib * 1024, 0});
        snapshot();
        UidTrafficStats.uids.put(APP_UID, new long[]{(kib + 100) * 1024, 0});
        snapshot();
        // 100 KiB is counted as (kib + 100) - kib, which is right only if the baseline came back
        // unchanged.
        assertArrayEquals(new long[]{0, 0, 100, 0}, dayRow(day(0), APP));
    }

    @Test
    public void aSnapshotAfterMidnightFilesTheDeltaUnderThePreviousDay() {
        network(WIFI);
        counters(100, 10, 0, 0);
        snapshot();
        ContentValues yesterday = new ContentValues();
        yesterday.put("day", day(1));
        // Dates every last-counter row with day(1), as if the previous snapshot had been taken on
        // the day before.
        context.getContentResolver().update(TrafficProviderNew.lastUri, yesterday, null, null);
        counters(150, 20, 0, 0);
        snapshot();
        counters(160, 20, 0, 0);
        snapshot();
        // The 50/10 delta between the first two snapshots goes to day(1), the date stored with its
        // baseline.
        assertArrayEquals(new long[]{0, 0, 50, 10}, dayRow(day(1), "device"));
        // The third snapshot's baseline carries today's date, so its 10 KiB go to day(0).
        assertArrayEquals(new long[]{0, 0, 10, 0}, dayRow(day(0), "device"));
    }

    @Test
    public void bootResetClearsTheBaselineAndTheFallbackOfAnotherOsBuild() {
        network(WIFI);
        // Device traffic over 500 KiB while every app reads 0: per-app counts switch to /proc.
        counters(600, 10, 0, 0);
        snapshot();
        // Device traffic of 600 KiB, with every app at 0, turns the fallback on.
        assertTrue(prefs.getBoolean("key_enabled_fallback", false));

        // Clearing this flag stands for a boot on which the reset has not yet run.
        prefs.edit().putBoolean("pref_resetFallbackExecuted", false).apply();
        counters(700, 10, 0, 0);
        snapshot();
        assertEquals("no snapshot until the reset ran", 0, count(TrafficProviderNew.dayUri));

        // The reset empties the last-counter table, drops the fallback keys, records the current
        // OS build and marks itself done.
        send("RESET_FALLBACK_ACTION_TRAF");
        assertEquals(0, count(TrafficProviderNew.lastUri));
        assertFalse(prefs.contains("key_enabled_fallback"));
        assertFalse(prefs.contains("key_enabled_fallbackStepDevice"));
        assertEquals(android.os.Build.VERSION.SDK_INT, prefs.getInt("pref_osBuildNum", 0));
        assertTrue(prefs.getBoolean("pref_resetFallbackExecuted", false));

        // Same OS build: the fallback found again stays after the next reset.
        snapshot();
        // After a snapshot has detected the fallback again, a reset on the same OS build leaves it
        // in place.
        send("RESET_FALLBACK_ACTION_TRAF");
        assertTrue(prefs.getBoolean("key_enabled_fallback", false));
    }

    @Test
    public void planTotalCountsFromTheStartOfTheCurrentPeriod() {
        // Plan started ten days ago; device mobile traffic on several days.
        int[][] rows = {{12, 1000}, {10, 200}, {5, 30}, {3, 4}, {0, 5}};
        for (int[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("day", day(row[0]));
            values.put("packName", "device");
            values.put("mobileRx", row[1]);
            context.getContentResolver().insert(TrafficProviderNew.dayUri, values);
        }
        network(MOBILE);
        counters(10, 10, 0, 0);
        // The plan start is day(10), ten days back. The counters never change between the
        // snapshots below, so the snapshots add no traffic to the sums.
        prefs.edit().putBoolean("bundleConfigured", true).putString("bundleDate", day(10)).apply();
        // 1 day: today; 7 days: the period begun 3 days ago; 28 days: still the first period.
        long[] expected = {5, 9, 239};
        // Period 0 counts today only: 5. Period 1 uses 7-day periods that start at day 10 and day
        // 3, so it sums 4 + 5 = 9. Period 2 is still in its first 28 days and sums 200 + 30 + 4 +
        // 5 = 239; the 1000 at day 12 comes before the start.
        for (int period = 0; period < 3; period++) {
            prefs.edit().putInt("bundlePeriod", period).apply();
            snapshot();
            assertEquals("period " + period, expected[period], prefs.getLong("bundleTrMob", -1));
        }
        // No threshold is configured in this test, and the stored threshold is Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, prefs.getLong("bundleTh", 0));
    }
}
