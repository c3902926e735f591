/*
 * Tests the data-plan history that opens from the Home card once a plan exists. PlanHost sets up
 * the plan and daily rows. The history draws one bar per period in MB and shows a window of up to
 * four at a time, with a date legend, the shown range and the current period's amount and
 * remainder. The tests wait for the bar values and legend, page the window with Prev and Next, and
 * change the threshold through the settings screen. They then check that the history reloads and
 * returns OK. A daily unlimited plan is checked for its range and for having no threshold line.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import it.ixdevex.android.mygraphlibrary.animation.SpringAnimator;
import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivity;

import static it.ixdevex.timcheckapp.AppHost.field;
import static it.ixdevex.timcheckapp.AppHost.until;
import static it.ixdevex.timcheckapp.bundle.PlanHost.MB;
import static it.ixdevex.timcheckapp.bundle.PlanHost.deviceRow;
import static it.ixdevex.timcheckapp.bundle.PlanHost.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Data-plan history (issue 10, job 3), opened from the Home card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatisticsActivityTest {

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** Bar label as the legend shows it: day.month. */
    private static String dayMonth(int days) {
        Calendar c = daysAgo(days);
        // Calendar months start at 0, hence the + 1.
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1);
    }

    private static String dayMonthName(int days) {
        Calendar c = daysAgo(days);
        // Month names come from the default locale, the same form the range text uses.
        return c.get(Calendar.DAY_OF_MONTH) + " " + new DateFormatSymbols().getMonths()[c.get(Calendar.MONTH)];
    }

    /**
     * The history is built from the intent Home's card started, so it gets the extras a real tap
     * gives it.
     */
    private static Activity openHistory() {
        HomeActivity home = AppHost.launch().get();
        home.findViewById(R.id.groupBundle).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceStatisticsActivity.class, history).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Float> bars(Activity activity) {
        List<Float> targets = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<SpringAnimator> bars = (List<SpringAnimator>) field(activity.findViewById(R.id.graph_layout), "bars");
        for (SpringAnimator bar : bars) {
            targets.add(bar.getTarget());
        }
        return targets;
    }

    /** Waits for the window: its bars (MB), the legend dates (days ago) and the shown range. */
    private static void assertWindow(final Activity activity, final List<Float> values, final int... days) {
        // The bars are compared as a whole list, so a window with a different count of bars also
        // fails. The legend's four labels are the start days of the shown periods.
        until(new Runnable() {
            @Override
            public void run() {
                assertEquals(values, bars(activity));
                int[] labels = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
                for (int i = 0; i < labels.length; i++) {
                    assertEquals(dayMonth(days[i]), text(activity, labels[i]));
                }
            }
        });
    }

    @Test
    public void weeklyBarsWithTheThresholdPageThroughTheLegendAndRefreshAfterTheSettings() {
        // weekly 100 MB plan started 41 days ago: six bars, the sixth holding today
        plan(41, 1, 100 * MB);
        // Weekly periods start 41, 34, 27, 20, 13 and 6 days ago. These rows fall in the first,
        // third, fifth and sixth periods, and the sixth gets 10 + 30 = 40.
        deviceRow(40, 20 * MB);
        deviceRow(26, 60 * MB);
        deviceRow(10, 80 * MB);
        deviceRow(1, 10 * MB);
        deviceRow(0, 30 * MB);
        Activity history = openHistory();

        // The latest window holds the last four of the six periods.
        assertWindow(history, Arrays.asList(60f, 0f, 80f, 40f), 27, 20, 13, 6);
        View chart = history.findViewById(R.id.graph_layout);
        assertEquals(history.getResources().getDimensionPixelSize(R.dimen.stats_chart_height), chart.getHeight());
        assertEquals("MB", field(chart, "unitLabel"));
        assertEquals(true, field(chart, "showThreshold"));
        assertEquals(100f, (Float) field(chart, "threshold"), 0.01f);
        // The range runs from the first shown period's start to today, the last day of the current
        // week (6 days ago plus 6).
        assertEquals(dayMonthName(27) + " - " + dayMonthName(0) + "\n" + history.getString(R.string.bundle_period),
                text(history, R.id.controlInfo));
        assertEquals(history.getString(R.string.bundle_weekly), text(history, R.id.period));
        assertEquals("100 MB", text(history, R.id.amount));
        assertEquals(history.getString(R.string.bundle_until) + " " + dayMonth(0), text(history, R.id.until));
        // This is what is left of the current period: 100 - 40 = 60 MB.
        assertEquals("60 MB", text(history, R.id.amountLeft));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.controlNext).getVisibility());

        history.findViewById(R.id.controlPrev).performClick();
        // Prev returns to the first window, which begins at the plan's start day and shares two
        // periods with the latest. Prev is then hidden, just as Next was on the latest window.
        assertWindow(history, Arrays.asList(20f, 0f, 60f, 0f), 41, 34, 27, 20);
        assertEquals(View.INVISIBLE, history.findViewById(R.id.controlPrev).getVisibility());
        history.findViewById(R.id.controlNext).performClick();
        assertWindow(history, Arrays.asList(60f, 0f, 80f, 40f), 27, 20, 13, 6);

        // menu: plan settings, a 250 MB threshold, Back: the settings are stored at once, so the result is OK
        Menu menu = ((Toolbar) history.findViewById(R.id.toolbar)).getMenu();
        MenuBuilder sub = (MenuBuilder) menu.getItem(0).getSubMenu();
        // Item 1 of the first item's submenu opens the plan settings with show_dataplan_help set
        // to false.
        sub.performItemAction(sub.getItem(1), 0);
        Intent setup = shadowOf(history).getNextStartedActivity();
        assertEquals(ImpostaPianoDatiActivity.class.getName(), setup.getComponent().getClassName());
        assertFalse(setup.getBooleanExtra("show_dataplan_help", true));
        Activity settings = Robolectric.buildActivity(ImpostaPianoDatiActivity.class, setup).setup().get();
        ((Spinner) settings.findViewById(R.id.spinnerThreshold)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settings.onBackPressed();
        // The settings' result is handed back to the history, which must reload: 250 - 40 = 210 MB
        // left.
        shadowOf(history).receiveResult(setup, shadowOf(settings).getResultCode(), null);
        final Activity shown = history;
        until(new Runnable() {
            @Override
            public void run() {
                assertEquals("250 MB", text(shown, R.id.amount));
                assertEquals("210 MB", text(shown, R.id.amountLeft));
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
    }

    @Test
    public void dailyUnlimitedPlanEndsItsRangeTodayWithNoThreshold() {
        // A daily plan started 2 days ago gives one bar per day, 5, 0 and 3 MB; the day with no
        // row is still drawn as 0.
        plan(2, 0, Long.MAX_VALUE);
        deviceRow(2, 5 * MB);
        deviceRow(0, 3 * MB);
        final Activity history = openHistory();

        until(new Runnable() {
            @Override
            public void run() {
                assertEquals(Arrays.asList(5f, 0f, 3f), bars(history));
                assertEquals(dayMonthName(2) + " - " + dayMonthName(0) + "\n" + history.getString(R.string.bundle_period),
                        text(history, R.id.controlInfo));
            }
        });
        // An unlimited plan draws no threshold line and shows the unlimited text for both the
        // amount and what is left.
        assertEquals(false, field(history.findViewById(R.id.graph_layout), "showThreshold"));
        assertEquals(history.getString(R.string.bundle_daily), text(history, R.id.period));
        assertEquals(history.getString(R.string.bundle_unlimited), text(history, R.id.amount));
        assertEquals(history.getString(R.string.bundle_until) + " " + dayMonth(0), text(history, R.id.until));
        assertEquals(history.getString(R.string.bundle_unlimited), text(history, R.id.amountLeft));
    }
}
