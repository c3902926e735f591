package it.ixdevex.timcheckapp.bundle;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

/** Data-plan test helper: the plan as the settings store it, traffic rows as snapshots write them. */
public final class PlanHost {

    public static final long MB = 1024;

    private PlanHost() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A configured plan starting daysAgo days before today, period 0/1/2, threshold in KiB. */
    public static void plan(int daysAgo, int period, long thresholdKiB) {
        prefs().edit().putBoolean("bundleConfigured", true).putBoolean("pref_is_dataplan_enabled", true)
                .putString("bundleDate", day(daysAgo)).putInt("bundlePeriod", period)
                .putLong("bundleTh", thresholdKiB).commit();
    }

    /** yyyyMMdd of today less daysAgo days. */
    public static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** The whole device's row of a day: mobile KiB split into received and sent, some Wi-Fi. */
    public static void deviceRow(int daysAgo, long mobileKiB) {
        ContentValues row = new ContentValues();
        row.put("day", day(daysAgo));
        row.put("packName", "device");
        row.put("name", "device");
        row.put("uid", 0);
        row.put("mobileRx", mobileKiB - mobileKiB / 4);
        row.put("mobileTx", mobileKiB / 4);
        row.put("wifiRx", 3 * MB);
        row.put("wifiTx", MB);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TrafficProviderNew.dayUri, row);
    }

    /** Settles the app until the check holds (loaders read their cursors on worker threads). */
    public static void until(Runnable check) {
        for (int i = 0; ; i++) {
            AppHost.settle();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** A field of a view or fragment, read as the screen holds it. */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
