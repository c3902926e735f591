/*
 * Robolectric UI tests for the Home traffic card, FilteredStatisticsActivity and its reset dialog.
 * Traffic rows are inserted through TrafficProviderNew by putRow, apps are installed through
 * Device by installApp, and the screens are launched through AppHost and openStatistics. Views
 * fill in after their data loads, so checks that depend on it are wrapped in AppHost.until
 * runnables. openStatistics, putRow and installApp are public because AppStatisticsActivityTest
 * reuses them.
 */
package it.ixdevex.timcheckapp.statistics;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.service.Device;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import static it.ixdevex.timcheckapp.AppHost.day;
import static it.ixdevex.timcheckapp.AppHost.prefs;
import static it.ixdevex.timcheckapp.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics reached from the Home traffic card: the card, the statistics screen and the reset. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Traffic card: this month's mobile KiB of the device only, its unit and month; a tap opens the statistics. */
    @Test
    public void homeCardShowsThisMonthsMobileTrafficAndOpensTheStatistics() {
        // Home is launched before any row exists, so the card must pick up rows written
        // afterwards.
        HomeActivity home = AppHost.launch().get();
        // Day 1 of this month minus one day is the last day of the previous month; its 1 MiB must
        // not count.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        putRow(new SimpleDateFormat("yyyyMMdd", Locale.US).format(lastMonth.getTime()), "device", 1024 * 1024, 0);
        // Today's device rows give 3072 + 1024 = 4096 KiB mobile, shown as "4" MB; the 1 MiB of
        // Wi-Fi and the app row's 1 MiB are left out.
        putRow(day(0), "device", 3072, 1024 * 1024);
        putRow(day(0), "device", 1024, 0);
        putRow(day(0), "com.example.alpha", 1024 * 1024, 0);

        final TextView number = (TextView) home.findViewById(R.id.groupStoricoNum);
        until(new Runnable() {
            public void run() {
                assertEquals("4", number.getText().toString());
            }
        });
        assertEquals("MB", ((TextView) home.findViewById(R.id.groupStoricoUnit)).getText().toString());
        // The month name follows the default locale, as the card formats it.
        assertEquals(new SimpleDateFormat("MMMM").format(Calendar.getInstance().getTime()),
                ((TextView) home.findViewById(R.id.groupStoricoMese)).getText().toString());

        home.findViewById(R.id.groupStorico).performClick();
        assertEquals(FilteredStatisticsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Statistics: share this month (M11), bars per launcher app on a first open (M5), four a page
     * with paging, period buttons, category spinner, icon tap and the alert toast.
     */
    @Test
    public void statisticsShowShareAndAppBarsByPeriodAndCategoryWithPaging() {
        prefs().edit().putBoolean("key_enabled_fallback", true).apply();
        // Today's device row (2048 KiB mobile, 1024 KiB Wi-Fi) feeds the share percentages checked
        // below.
        putRow(day(0), "device", 2048, 1024);
        // Five launcher apps with today's mobile traffic of 500, 400, 300, 200 and 100 KiB, so
        // app1 ranks first.
        for (int i = 1; i <= 5; i++) {
            installApp("com.example.app" + i, true);
            putRow(day(0), "com.example.app" + i, 600 - i * 100, 50);
        }
        // These rows are 3 and 20 days old: "week" adds one app (6) and "month" one more (7).
        installApp("com.example.week", true);
        putRow(day(3), "com.example.week", 10, 10);
        installApp("com.example.month", true);
        putRow(day(20), "com.example.month", 10, 10);
        // An app without a launcher activity is left out of the counts even though it has traffic
        // today.
        installApp("com.example.service", false);
        putRow(day(0), "com.example.service", 10, 10);

        final FilteredStatisticsActivity stats = openStatistics();
        final TextView info = (TextView) stats.findViewById(R.id.controlInfo);
        // "4/5" means four apps shown of five; the text continues after a newline.
        waitForInfo(info, "4/5");
        assertEquals("66.7%", text(stats, R.id.appsTraffVal));
        assertEquals("33.3%", text(stats, R.id.sysTraffVal));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.graph_layout).getVisibility());
        // The oldest day of traffic is stored as firstdayInDb.
        assertEquals(day(0), prefs().getString("firstdayInDb", null));
        assertEquals(4, visibleIcons(stats));
        // Two toasts in all, the last being the statistics alert, and the alert flag is turned
        // off.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(stats.getString(R.string.stat_alert_stats), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("showStatsAlert", true));

        // On the first page the previous arrow is hidden; on the last page the next arrow is
        // hidden.
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.controlPrev).getVisibility());
        stats.findViewById(R.id.controlNext).performClick();
        waitForInfo(info, "5/5");
        assertEquals(1, visibleIcons(stats));
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.controlNext).getVisibility());
        stats.findViewById(R.id.controlPrev).performClick();
        waitForInfo(info, "4/5");

        stats.findViewById(R.id.btnWeek).performClick();
        waitForInfo(info, "4/6");
        stats.findViewById(R.id.btnMonth).performClick();
        waitForInfo(info, "4/7");
        stats.findViewById(R.id.btnToday).performClick();
        waitForInfo(info, "4/5");

        // The category spinner is the toolbar's first child view.
        Spinner categories = (Spinner) ((Toolbar) stats.findViewById(R.id.toolbar)).getChildAt(0);
        // setSelection(int) of Robolectric's spinner calls the listener at once and again on layout.
        categories.setSelection(1, false);
        // Category 1 holds a single app, and the choice is stored in preferences.
        waitForInfo(info, "1/1");
        assertEquals(1, prefs().getInt("pref_curr_graph_app_category", 0));
        categories.setSelection(0, false);
        waitForInfo(info, "4/5");

        // The second icon opens com.example.app2, the app with the second-largest traffic.
        stats.findViewById(R.id.appIcon2Cont).performClick();
        Intent details = shadowOf(stats).getNextStartedActivity();
        assertEquals(AppStatisticsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.app2", details.getStringExtra("appPackageExtra"));
    }

    /** Reset: OK on the preselected day (M12) deletes up to yesterday; then the history is too short. */
    @Test
    public void resetDeletesTheDaysUpToTheChosenDateAndRefusesWithLessThanADay() {
        // Four days (today to three days ago), each with a device row and an app row: 8 rows.
        for (int i = 0; i <= 3; i++) {
            putRow(day(i), "device", 100, 100);
            putRow(day(i), "com.example.app1", 50, 50);
        }
        installApp("com.example.app1", true);
        final FilteredStatisticsActivity stats = openStatistics();
        until(new Runnable() {
            public void run() {
                assertEquals(day(3), prefs().getString("firstdayInDb", null));
            }
        });

        AlertDialog dialog = openReset(stats);
        DatePicker picker = (DatePicker) dialog.findViewById(R.id.datepicker_reset);
        // The picker preselects yesterday, with the oldest stored day as minimum and today as
        // maximum.
        assertEquals(day(1), String.format(Locale.US, "%04d%02d%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        assertEquals(day(3), new SimpleDateFormat("yyyyMMdd", Locale.US).format(picker.getMinDate()));
        assertEquals(day(0), new SimpleDateFormat("yyyyMMdd", Locale.US).format(picker.getMaxDate()));
        // OK deletes days 3 to 1, that is 3 days × 2 rows = 6 records, leaving today as the first
        // day.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(new Runnable() {
            public void run() {
                assertEquals("Deleted 6 records", String.valueOf(ShadowToast.getTextOfLatestToast()));
                assertEquals(day(0), prefs().getString("firstdayInDb", null));
            }
        });

        // With only today left, the dialog shows the warning and hides its OK button.
        dialog = openReset(stats);
        assertEquals(stats.getString(R.string.stat_reset_warning1), ((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    /** Opens the reset dialog from the toolbar's overflow menu. */
    private static AlertDialog openReset(FilteredStatisticsActivity stats) {
        // The toolbar's first menu item holds the overflow submenu, whose first entry opens the
        // reset dialog.
        Menu overflow = ((Toolbar) stats.findViewById(R.id.toolbar)).getMenu().getItem(0).getSubMenu();
        overflow.performIdentifierAction(overflow.getItem(0).getItemId(), 0);
        // Lets the dialog fragment's transaction and dialog creation run before the lookup.
        AppHost.settle();
        DialogFragment reset = (DialogFragment) stats.getSupportFragmentManager().findFragmentByTag("resetDialog");
        return (AlertDialog) reset.getDialog();
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the statistics as a tap on the Home traffic card does. */
    public static FilteredStatisticsActivity openStatistics() {
        HomeActivity home = AppHost.launch().get();
        home.findViewById(R.id.groupStorico).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the intent the card tap
        // produced.
        FilteredStatisticsActivity stats = Robolectric.buildActivity(FilteredStatisticsActivity.class, intent).setup().get();
        AppHost.settle();
        return stats;
    }

    /** A trafficDaily row (KiB) written through the provider as a snapshot writes it. */
    public static void putRow(String day, String packName, long mobile, long wifi) {
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("packName", packName);
        values.put("name", packName);
        // Every row uses the same fixed uid; only the day and package tell rows apart.
        values.put("uid", 10000);
        // Mobile KiB are split into received and sent halves, the odd unit going to sent: 1023
        // gives 511 and 512, so they add back to the total.
        values.put("mobileRx", mobile / 2);
        values.put("mobileTx", mobile - mobile / 2);
        // All Wi-Fi traffic is written as received.
        values.put("wifiRx", wifi);
        values.put("wifiTx", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TrafficProviderNew.dayUri, values);
    }

    /** An installed app, with a launcher activity or without. */
    public static void installApp(String packageName, boolean launcher) {
        if (launcher) {
            // install adds a launcher activity; replace installs the package without one.
            Device.install(packageName, packageName);
        } else {
            Device.replace(packageName, packageName);
        }
    }

    private static void waitForInfo(final TextView info, final String page) {
        until(new Runnable() {
            public void run() {
                assertTrue(info.isShown());
                // The message argument shows the actual text when the prefix does not match.
                assertTrue(info.getText().toString(), info.getText().toString().startsWith(page + "\n"));
            }
        });
    }

    private static String text(FilteredStatisticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibleIcons(FilteredStatisticsActivity activity) {
        int count = 0;
        // The four icon slots of one page; a hidden slot means no app for it.
        for (int id : new int[]{R.id.appIcon1Cont, R.id.appIcon2Cont, R.id.appIcon3Cont, R.id.appIcon4Cont}) {
            count += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
