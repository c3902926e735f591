/*
 * Tests the Home data-plan card. Each test stores a plan and daily device rows through PlanHost,
 * launches Home again so the card reads them, then checks the pie's centre labels and slices.
 * Within a test the rows pile up while each plan call replaces the plan, so later figures include
 * earlier rows. Only each row's mobile KiB enters a share: counting the 4 MB of Wi-Fi that every
 * row also carries would change each expected figure.
 */
package it.ixdevex.timcheckapp.bundle;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.ixdevex.android.mygraphlibrary.animation.ChartSlice;
import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.bundle.details.DeviceStatisticsActivity;

import static it.ixdevex.timcheckapp.AppHost.field;
import static it.ixdevex.timcheckapp.AppHost.until;
import static it.ixdevex.timcheckapp.bundle.PlanHost.MB;
import static it.ixdevex.timcheckapp.bundle.PlanHost.deviceRow;
import static it.ixdevex.timcheckapp.bundle.PlanHost.plan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home data-plan card (issue 10, job 1). */
@RunWith(RobolectricTestRunner.class)
public class BundleFragmentTest {

    private static View pie(HomeActivity home) {
        return home.findViewById(R.id.fragment_home_traffbundle_container).findViewById(R.id.graph_layout);
    }

    private static void assertCentre(final HomeActivity home, final String first, final String second) {
        until(new Runnable() {
            @Override
            public void run() {
                assertEquals(first, field(pie(home), "firstLabel"));
                assertEquals(second, field(pie(home), "secondLabel"));
            }
        });
    }

    /**
     * What the tap opens depends on the stored plan. With no plan it opens the setup screen, and
     * once a plan exists it opens the history; the first test checks both.
     */
    private static Intent tapCard(HomeActivity home) {
        home.findViewById(R.id.groupBundle).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void cardOpensTheSetupThenShowsTheShareUsedFollowsNewRowsAndOpensTheHistory() {
        HomeActivity home = AppHost.launch().get();
        assertEquals(ImpostaPianoDatiActivity.class.getName(), tapCard(home).getComponent().getClassName());

        // a weekly 100 MB plan started 10 days ago: the current period began 3 days ago
        plan(10, 1, 100 * MB);
        // Only rows from 3 days ago onward count: 30 + 45 = 75 of 100 MB gives "75" "%". The 500
        // MB from four days ago belongs to the previous week.
        deviceRow(4, 500 * MB);
        deviceRow(3, 30 * MB);
        deviceRow(0, 45 * MB);
        home = AppHost.launch().get();
        assertCentre(home, "75", "%");
        @SuppressWarnings("unchecked")
        List<ChartSlice> slices = (List<ChartSlice>) field(pie(home), "slices");
        assertEquals(75f, slices.get(0).getTarget(), 0.01f);
        assertEquals(25f, slices.get(1).getTarget(), 0.01f);

        // The card picks up this row without relaunching Home: 75 + 15 = 90 of 100.
        deviceRow(1, 15 * MB);
        assertCentre(home, "90", "%");

        Intent history = tapCard(home);
        assertEquals(DeviceStatisticsActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("device", history.getStringExtra("appPackageExtra"));
    }

    @Test
    public void periodStartsForEachLengthAndAnUnlimitedPlanShowsTheAmount() {
        // daily: only today counts
        plan(5, 0, 100 * MB);
        deviceRow(1, 40 * MB);
        deviceRow(0, 20 * MB);
        HomeActivity home = AppHost.launch().get();
        assertCentre(home, "20", "%");

        // 28 days, started 30 days ago: the period began 2 days ago (30 + 40 + 20 MB)
        plan(30, 2, 100 * MB);
        // The row from 3 days ago lies before the 28-day period. Adding the two rows kept from the
        // daily plan gives 30 + 40 + 20 = 90.
        deviceRow(3, 7 * MB);
        deviceRow(2, 30 * MB);
        home = AppHost.launch().get();
        assertCentre(home, "90", "%");

        // not a full period yet: from the start day
        plan(20, 2, Long.MAX_VALUE);
        // Twenty days is less than one 28-day period, so counting starts at the start day and
        // takes every row: 7 + 30 + 40 + 20 = 97. An unlimited plan shows MB, not a percentage.
        home = AppHost.launch().get();
        assertCentre(home, "97", "MB");
    }
}
