/*
 * Walks through the data-plan setup screen: the help page with its bold words, the switch to the
 * settings page from the toolbar menu, the value each spinner and the date picker write to the
 * preferences, and the OK result that Home acts on. Preferences are read right after each change,
 * so a value must be stored when its selection callback runs, not when the page is left. The
 * second test reopens the settings over a stored unlimited plan in a time zone west of UTC.
 */
package it.ixdevex.timcheckapp.bundle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;

import static it.ixdevex.timcheckapp.AppHost.field;
import static it.ixdevex.timcheckapp.AppHost.day;
import static it.ixdevex.timcheckapp.AppHost.prefs;
import static it.ixdevex.timcheckapp.AppHost.until;
import static it.ixdevex.timcheckapp.bundle.PlanHost.MB;
import static it.ixdevex.timcheckapp.bundle.PlanHost.deviceRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data-plan setup (issue 10, job 2): help page, settings page, back to Home. */
@RunWith(RobolectricTestRunner.class)
public class ImpostaPianoDatiActivityTest {

    /**
     * These are thresholds in KiB, indexed by spinner position. Position 9, Long.MAX_VALUE, is the
     * unlimited plan, as the second test checks.
     */
    private static final long[] THRESHOLDS = {100 * MB, 250 * MB, 500 * MB, 1024 * MB, 2048 * MB, 3072 * MB,
            4096 * MB, 5120 * MB, 10240 * MB, Long.MAX_VALUE};

    /**
     * Spinner selection callbacks are posted to the main looper, so a choice is stored only after
     * the looper is advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void choose(Activity settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void assertBold(TextView text, String word) {
        Spanned shown = (Spanned) text.getText();
        // The word must be present and the "{0}" placeholder replaced. The first StyleSpan must
        // cover exactly the word's characters; if there is no span, bold[0] throws.
        int at = shown.toString().indexOf(word);
        StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
        assertTrue(at >= 0 && !shown.toString().contains("{0}"));
        assertEquals(at, shown.getSpanStart(bold[0]));
        assertEquals(at + word.length(), shown.getSpanEnd(bold[0]));
    }

    @Test
    public void helpLeadsToTheSettingsEachChoiceIsStoredAndBackReturnsOkToARefreshedCard() {
        ActivityController<HomeActivity> homeController = AppHost.launch();
        HomeActivity home = homeController.get();
        home.findViewById(R.id.groupBundle).performClick();
        Intent setup = shadowOf(home).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ImpostaPianoDatiActivity.class, setup).setup().get();
        AppHost.settle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.bundle_ab_title), toolbar.getTitle().toString());
        assertBold((TextView) activity.findViewById(R.id.text1), activity.getString(R.string.bundle_text1_sub0));
        assertBold((TextView) activity.findViewById(R.id.text4), activity.getString(R.string.bundle_text4_sub0));
        // Menu item 0 of the help page turns the same activity into the settings page, as the new
        // toolbar title confirms.
        Menu menu = toolbar.getMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        AppHost.settle();

        // the settings page stores its defaults at once
        assertEquals(activity.getString(R.string.bundle_init_title), toolbar.getTitle().toString());
        assertTrue(prefs().getBoolean("bundleConfigured", false));
        assertEquals(day(0), prefs().getString("bundleDate", null));
        assertEquals(0, prefs().getInt("bundlePeriod", -1));
        assertEquals(100 * MB, prefs().getLong("bundleTh", 0));

        // Positions run from last to first so that each selection moves the spinner off its
        // current position. That position is 0 after the defaults, so choosing 0 first would fire
        // nothing. The loop ends back at 100 MB.
        for (int i = THRESHOLDS.length - 1; i >= 0; i--) {
            choose(activity, R.id.spinnerThreshold, i);
            assertEquals(THRESHOLDS[i], prefs().getLong("bundleTh", 0));
        }
        choose(activity, R.id.spinnerPeriod, 2);
        assertEquals(2, prefs().getInt("bundlePeriod", -1));
        choose(activity, R.id.spinnerPeriod, 1);
        choose(activity, R.id.spinnerThreshold, 1);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3);
        ((DatePicker) activity.findViewById(R.id.datepicker)).updateDate(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // The date three days back is stored as day(3), the same form the default used for today.
        assertEquals(day(3), prefs().getString("bundleDate", null));
        assertEquals(1, prefs().getInt("bundlePeriod", -1));

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // back on Home: a weekly 250 MB plan from 3 days ago
        deviceRow(4, 100 * MB);
        // A weekly plan started 3 days ago is still in its first period, so only today's 50 MB
        // counts: 50 of 250 gives 20. The 100 MB from four days ago predates the plan.
        deviceRow(0, 50 * MB);
        shadowOf(home).receiveResult(setup, Activity.RESULT_OK, null);
        homeController.pause().resume();
        final Object pie = home.findViewById(R.id.graph_layout);
        until(new Runnable() {
            @Override
            public void run() {
                assertEquals("20", field(pie, "firstLabel"));
            }
        });
    }

    @Test
    public void reopenedSettingsKeepAnUnlimitedPlanAndStoreTheDayPickedWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Changing the default zone moves the local day. The finally block restores it so later
        // tests in the same sandbox keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            PlanHost.plan(3, 1, Long.MAX_VALUE);
            Intent settings = new Intent(AppHost.launch().get(), ImpostaPianoDatiActivity.class);
            Activity activity = Robolectric.buildActivity(ImpostaPianoDatiActivity.class, settings).setup().get();
            idle();

            // Opening the settings over a stored unlimited plan selects position 9 and keeps
            // Long.MAX_VALUE rather than writing the 100 MB default.
            assertEquals(9, ((Spinner) activity.findViewById(R.id.spinnerThreshold)).getSelectedItemPosition());
            assertEquals(Long.MAX_VALUE, prefs().getLong("bundleTh", 0));

            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, -5);
            ((DatePicker) activity.findViewById(R.id.datepicker)).updateDate(start.get(Calendar.YEAR),
                    start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            // A day picked west of UTC must be stored as the local day, five days ago, not shifted
            // by the zone offset.
            assertEquals(day(5), prefs().getString("bundleDate", null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
