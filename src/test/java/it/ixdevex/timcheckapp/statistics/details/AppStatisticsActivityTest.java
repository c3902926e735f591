/*
 * Robolectric UI tests for AppStatisticsActivity, opened from an icon on
 * FilteredStatisticsActivity. Rows and apps come from StatisticsTest's helpers, and checks that
 * depend on loaded data are wrapped in AppHost.until runnables. The chart values are read with
 * AppHost.field from the graph fragment's visibleMobileTotals list, one mobile KiB value per day
 * of the shown Monday to Sunday week. The first test pages back week by week to the oldest row and
 * compares each week against the values assertWeekValues expects.
 */
package it.ixdevex.timcheckapp.statistics.details;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.statistics.FilteredStatisticsActivity;

import static it.ixdevex.timcheckapp.AppHost.day;
import static it.ixdevex.timcheckapp.AppHost.field;
import static it.ixdevex.timcheckapp.AppHost.until;
import static it.ixdevex.timcheckapp.statistics.StatisticsTest.installApp;
import static it.ixdevex.timcheckapp.statistics.StatisticsTest.openStatistics;
import static it.ixdevex.timcheckapp.statistics.StatisticsTest.putRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStatisticsActivityTest {

    /**
     * Per-app statistics from an icon of the statistics screen: the app's share this month and its
     * daily lines by Monday-Sunday week (no-data marker outside the history, 0 on days without a
     * row), paged by week within the history, with its length.
     */
    @Test
    public void appStatisticsShowShareAndDailyLinesByWeekWithPaging() {
        // Rows today and 9 days ago make a history from day(9) to day(0) inclusive, shown as 10
        // days.
        installApp("com.example.app1", true);
        putRow(day(0), "device", 10, 10);
        putRow(day(0), "com.example.app1", 200, 100);
        putRow(day(9), "com.example.app1", 300, 0);
        final FilteredStatisticsActivity stats = openStatistics();
        final AppStatisticsActivity app = openFirstApp(stats);

        Calendar monday = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 is the number of days back to Monday: Sunday (1) gives 6, Monday
        // (2) gives 0, Wednesday (4) gives 2.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        waitForWeek(app, monday);
        // day(9) counts toward this month only if it is on or after the 1st: on the 20th the
        // mobile total is 500 (83.3% against 100 Wi-Fi), on the 5th it is 200 (66.7%).
        long mobile = 200 + (day(9).compareTo(day(0).substring(0, 6) + "01") >= 0 ? 300 : 0);
        assertEquals(new DecimalFormat("0.0").format(100.0 * mobile / (mobile + 100)) + "%",
                ((TextView) app.findViewById(R.id.appsTraffVal)).getText().toString());
        assertEquals(app.getString(R.string.stat_history, "10"), ((TextView) app.findViewById(R.id.appHistory)).getText().toString());
        // The current week is the newest, so the next arrow is hidden.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.controlNext).getVisibility());
        assertWeekValues(app, monday);

        // Pages back until the previous arrow disappears; every earlier week must offer the next
        // arrow again.
        while (app.findViewById(R.id.controlPrev).getVisibility() == View.VISIBLE) {
            app.findViewById(R.id.controlPrev).performClick();
            monday.add(Calendar.DAY_OF_MONTH, -7);
            waitForWeek(app, monday);
            assertWeekValues(app, monday);
            assertEquals(View.VISIBLE, app.findViewById(R.id.controlNext).getVisibility());
        }
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.DAY_OF_MONTH, -9);
        // The last week reached must contain day(9): its Monday is on or before that day and less
        // than 7 days earlier.
        assertEquals(true, !oldest.before(monday) && oldest.getTimeInMillis() - monday.getTimeInMillis() < 7 * 86400000L);
        app.findViewById(R.id.controlNext).performClick();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        waitForWeek(app, monday);
    }

    /**
     * An app whose history starts after the day its statistics screen counts up to (its first
     * traffic written after midnight) gets its chart with that day's value.
     */
    @Test
    public void appStatisticsShowAHistoryStartingAfterTheScreensDay() {
        installApp("com.example.app1", true);
        putRow(day(0), "device", 10, 10);
        // day(-1) lies after day(0), the last day the statistics screen counts, so the app's
        // history starts later than that.
        putRow(day(-1), "com.example.app1", 200, 100);
        final FilteredStatisticsActivity stats = openStatistics();
        // The week period is chosen before the app screen is opened from it.
        stats.findViewById(R.id.btnWeek).performClick();
        final AppStatisticsActivity app = openFirstApp(stats);
        until(new Runnable() {
            public void run() {
                assertTrue(app.findViewById(R.id.graph_layout).isShown());
                Fragment graph = app.getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
                assertTrue(((List<?>) field(graph, "visibleMobileTotals")).contains(200L));
            }
        });
    }

    /** Waits for the statistics' first app row and opens its per-app screen with the icon. */
    private static AppStatisticsActivity openFirstApp(final FilteredStatisticsActivity stats) {
        until(new Runnable() {
            public void run() {
                assertTrue(stats.findViewById(R.id.appIcon1Cont).isShown());
            }
        });
        stats.findViewById(R.id.appIcon1Cont).performClick();
        Intent intent = shadowOf(stats).getNextStartedActivity();
        return Robolectric.buildActivity(AppStatisticsActivity.class, intent).setup().get();
    }

    private static void waitForWeek(final AppStatisticsActivity app, Calendar monday) {
        // Cloned so the caller's Monday is not moved; the expected text reads Monday to Sunday in
        // "EEE dd MMM" form.
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        final String range = DateFormat.format("EEE dd MMM", monday) + " - " + DateFormat.format("EEE dd MMM", sunday);
        final TextView info = (TextView) app.findViewById(R.id.controlInfo);
        until(new Runnable() {
            public void run() {
                assertTrue(info.isShown());
                assertEquals(range, info.getText().toString());
            }
        });
    }

    /** Mobile KiB shown for each day of the week: -1 outside the history, 0 on a day without a row. */
    private static void assertWeekValues(AppStatisticsActivity app, Calendar monday) {
        Fragment graph = app.getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
        List<Long> expected = new ArrayList<>();
        // Cloned so that stepping through the seven days leaves the caller's Monday unchanged.
        Calendar day = (Calendar) monday.clone();
        for (int i = 0; i < 7; i++) {
            String d = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
            // Days after today or before day(9) are outside the history (-1); today is 200, day(9)
            // is 300, and any other day is 0.
            expected.add(d.compareTo(day(0)) > 0 || d.compareTo(day(9)) < 0 ? -1L
                    : d.equals(day(0)) ? 200L : d.equals(day(9)) ? 300L : 0L);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(expected, field(graph, "visibleMobileTotals"));
    }
}
