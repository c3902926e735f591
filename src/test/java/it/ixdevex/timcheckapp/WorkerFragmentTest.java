/*
 * Walks the first-run sequence that Home hands to WorkerFragment: disclaimer, app scan,
 * usage-access prompt, tutorial pages, then the scheduled jobs. Each step is checked through its
 * preferences, database rows and job requests. Device state is set up beforehand with Robolectric
 * shadows: the usage-stats app-ops mode, the running process list and usage stats entries.
 * Outcomes are read through raw SQL on the app database, the JobManager request count per tag, and
 * the worker fragment's running flag, which must be false once the flow ends. noJobs cancels every
 * request first.
 */
package it.ixdevex.timcheckapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.provider.Settings;

import com.evernote.android.job.JobManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.ixdevex.timcheckapp.database.DatabaseHelper;

import static it.ixdevex.timcheckapp.HomeTest.click;
import static it.ixdevex.timcheckapp.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run flow of WorkerFragment as HomeActivity drives it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WorkerFragmentTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the GET_USAGE_STATS op for this app's uid and package. MODE_IGNORED leads to the
     * usage-access prompt, and tests that never call this get no prompt.
     */
    private static void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), mode);
    }

    /**
     * Replaces the shadow's process list with one process of pkg, with pid 1234.
     */
    private static void runningProcess(String pkg) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1234, new String[]{pkg});
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /**
     * Collects the first column of each result row as a string. The cursor is closed by the
     * try-with-resources.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = new DatabaseHelper(context()).getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    private static boolean shows(Activity activity, int string) {
        return AppHost.visibleText(activity).contains(activity.getString(string));
    }

    private static boolean anyDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    private static int jobs(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).size();
    }

    /**
     * The worker is looked up by its canonical class name as the tag.
     */
    private static WorkerFragment worker(HomeActivity home) {
        return (WorkerFragment) home.getSupportFragmentManager().findFragmentByTag(WorkerFragment.class.getCanonicalName());
    }

    /** JobManager is a process-wide singleton: requests of an earlier test are dropped. */
    @Before
    public void noJobs() {
        JobManager.instance().cancelAll();
    }

    @Test
    public void firstRunGoesFromTheDisclaimerThroughScanUsageAccessAndTutorialToTheJobsAndASecondStartToTheEnd() {
        HomeTest.installApps();
        runningProcess("com.example.maps");
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<HomeActivity> controller = AppHost.launch();
        HomeActivity home = controller.get();
        assertTrue(shows(home, R.string.discl_title));

        // Accepting the disclaimer stores it and runs the scan straight away: the installer is in
        // applications before the next dialog is answered.
        click(Dialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("pref_show_disclaimer", true));
        assertTrue(rows("SELECT packageName FROM applications").contains("com.example.installer"));
        assertTrue(shows(home, R.string.ustat_alert_title));

        // Positive opens the usage access settings. A cancelled result still marks the prompt as
        // shown on the first start.
        click(Dialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertTrue(prefs().getBoolean("pref_ustats_dialog_shown_on_firstStart", false));

        int[] titles = {R.string.alertTitle0, R.string.alertTitle1, R.string.alertTitle2, R.string.alertTitle3};
        // Each page shows its title and stores its index, and only pages 0 to 2 show the negative
        // button. Neutral advances the pages, and on page 3 it ends the tutorial.
        for (int page = 0; page < titles.length; page++) {
            assertTrue(shows(home, titles[page]));
            assertEquals(page, prefs().getInt("pref_curr_tutorial_page", 0));
            assertEquals(page < 3, HomeTest.dialog().getButton(Dialog.BUTTON_NEGATIVE).isShown());
            click(Dialog.BUTTON_NEUTRAL);
        }
        assertFalse(prefs().getBoolean("pref_show_tutorial", true));
        assertFalse(anyDialogShowing());
        // Usage access is ignored, so the running apps come from the process list: only maps.
        assertEquals(Collections.singletonList("com.example.maps"), rows("SELECT packagename FROM runningApp"));
        // Once the tutorial ends, each job tag holds one request and bundleConfigReset is set.
        assertEquals(1, jobs("job_running_tag"));
        assertEquals(1, jobs("job_traffic_tag"));
        assertEquals(1, jobs("midnight_job_traffic_tag"));
        assertTrue(prefs().getBoolean("bundleConfigReset", false));
        assertFalse(worker(home).running);

        // After the first Home is destroyed, a second start shows no dialog and adds no second
        // running job.
        controller.pause().stop().destroy();
        HomeActivity second = AppHost.launch().get();
        assertFalse(anyDialogShowing());
        assertFalse(second.isFinishing());
        assertFalse(worker(second).running);
        assertEquals(1, jobs("job_running_tag"));
    }

    @Test
    public void disclaimerDeclinedClosesTheScreenBeforeTheScan() {
        HomeTest.installApps();
        HomeActivity home = AppHost.launch().get();

        // Declining finishes Home and writes nothing: no disclaimer preference and no scanned
        // apps.
        click(Dialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertFalse(prefs().contains("pref_show_disclaimer"));
        assertEquals(0, rows("SELECT packageName FROM applications").size());
    }

    @Test
    public void laterStartAsksForUsageAccessOnceThenResumesTheTutorialAtTheStoredPageAndSkipEndsIt() {
        // The disclaimer is already accepted, the tutorial is stored at page 2, and usage access
        // is ignored, so the prompt shows first.
        prefs().edit().putBoolean("pref_show_disclaimer", false).putInt("pref_curr_tutorial_page", 2).apply();
        usageAccess(AppOpsManager.MODE_IGNORED);
        HomeActivity home = AppHost.launch().get();
        assertTrue(shows(home, R.string.ustat_alert_title));

        // Declining usage access stores pref_enable_ustats false and moves on to tutorial page 2.
        click(Dialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("pref_enable_ustats", true));
        assertTrue(shows(home, R.string.alertTitle2));

        // Negative on a tutorial page skips the rest: the tutorial ends, the stored page stays 2,
        // and the running job is still scheduled.
        click(Dialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("pref_show_tutorial", true));
        assertEquals(2, prefs().getInt("pref_curr_tutorial_page", 0));
        assertFalse(anyDialogShowing());
        assertEquals(1, jobs("job_running_tag"));
        assertFalse(worker(home).running);
    }

    @Test
    public void grantedUsageAccessSkipsThePromptAndTheRunningAppsComeFromTheUsageStats() {
        HomeTest.installApps();
        HomeTest.firstRunDone();
        runningProcess("com.example.maps");
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.calculator").setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                .setLastTimeUsed(now - 1000).build());
        HomeActivity home = AppHost.launch().get();

        assertFalse(anyDialogShowing());
        // pref_ustats_implemented is set on this path.
        assertTrue(prefs().getBoolean("pref_ustats_implemented", false));
        assertEquals(Collections.singletonList("com.example.calculator"), rows("SELECT packagename FROM runningApp"));
        assertFalse(worker(home).running);
    }
}
