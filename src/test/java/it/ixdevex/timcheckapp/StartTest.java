/*
 * Checks that a first launch from the launcher ends on Home, with its apps, traffic statistics and
 * bundle fragments resumed and visible in their containers. The disclaimer dialog must also be
 * showing, since no first-run preference is set.
 */
package it.ixdevex.timcheckapp;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.ixdevex.timcheckapp.bundle.BundleFragment;
import it.ixdevex.timcheckapp.statistics.TrafficStatsFragment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToHomeWithItsCardsAndTheDisclaimerOnAFirstRun() {
        HomeActivity home = AppHost.launch().get();

        assertTrue(shown(home, R.id.fragment_home_apps_container) instanceof HomeAppsFragment);
        assertTrue(shown(home, R.id.fragment_home_traffstats_container) instanceof TrafficStatsFragment);
        assertTrue(shown(home, R.id.fragment_home_traffbundle_container) instanceof BundleFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.visibleText(home).contains(home.getString(R.string.discl_title)));
    }

    /**
     * A missing fragment fails here with a NullPointerException rather than an assertion message.
     */
    private static Fragment shown(HomeActivity home, int container) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(container);
        assertTrue(fragment.isResumed() && fragment.getView().isShown());
        return fragment;
    }
}
