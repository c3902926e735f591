package it.ixdevex.timcheckapp.core;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import it.ixdevex.timcheckapp.application.TimCheckApp;

/**
 * Usage access (API 21+): tells whether the user must still grant it, and lists the apps used
 * recently. Stores in pref_ustats_implemented whether the running apps can be read from the usage
 * stats (access granted and not refused in the first-run dialog, pref_enable_ustats).
 */
public class UsageStatsHelper {
    /** Apps used within this window count as running. */
    private static final long RECENT_WINDOW_MILLIS = 60 * 60 * 1000L;

    /**
     * Package-private so UsageStatsHelperMembersInjector can set it; it stays null until the
     * constructor's inject runs.
     */
    SharedPreferences prefs;

    public UsageStatsHelper() {
        // Injection must come first, because enableUsageStatsIfAvailable reads and writes prefs.
        TimCheckApp.getComponent().inject(this);
    }

    /**
     * True when usage stats exist on this device (API 21+) and usage access is not granted yet.
     */
    public boolean enableUsageStatsIfAvailable(Context context) {
        boolean available = Build.VERSION.SDK_INT >= 21;
        boolean granted = available && isUsageAccessGranted(context);
        // The flag is recomputed on every call, so access revoked in settings clears it the next
        // time.
        prefs.edit().putBoolean("pref_ustats_implemented",
                granted && prefs.getBoolean("pref_enable_ustats", true)).apply();
        // Below API 21 this is false, since there is no access to ask the user for.
        return available && !granted;
    }

    /**
     * The usage stats of the apps used within the recent window; empty, never null, when none
     * can be read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<UsageStats> queryRecentUsageStats(Context context) {
        List<UsageStats> recent = new ArrayList<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager == null ? null
                : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_WINDOW_MILLIS, now);
        if (stats != null) {
            for (UsageStats usageStats : stats) {
                if (usageStats.getLastTimeUsed() >= now - RECENT_WINDOW_MILLIS) {
                    recent.add(usageStats);
                }
            }
        }
        return recent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT and every other mode are treated as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
