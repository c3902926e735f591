/*
 * Robolectric tests that deliver system broadcasts (boot, connectivity change, package added,
 * removed or replaced, power connected) to the app's manifest receivers and check which service
 * intents those receivers start. Each test broadcasts through app() and reads the result with
 * Device.started, which idles the main looper and hands back, per service class, the intents
 * started since the last read. action() strips the app's prefix so the assertions compare short
 * action names. The boot and package receivers do nothing until the disclaimer flag is false, so
 * tests call acceptDisclaimer first unless they check that case.
 */
package it.ixdevex.timcheckapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.DownloadService;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;

import static it.ixdevex.timcheckapp.AppHost.prefs;
import static it.ixdevex.timcheckapp.service.Device.app;
import static it.ixdevex.timcheckapp.service.Device.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest receivers, reached by the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); the power test puts each timestamp one minute
     * either side of this age.
     */
    private static final long DAY = 86400000L;

    private static void acceptDisclaimer() {
        // commit() writes synchronously, so a receiver run right after already reads false.
        prefs().edit().putBoolean("pref_show_disclaimer", false).commit();
    }

    /**
     * Robolectric registers the manifest's filters without their {@code <data>} scheme, so a
     * "package:" broadcast matches none; the intent goes to the receivers it finds for it instead.
     */
    private static void sendPackage(String action, String pkg, boolean replacing) {
        // EXTRA_REPLACING tells the receivers whether the broadcast is one half of an update,
        // which decides whether they act.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, 10100).putExtra(Intent.EXTRA_REPLACING, replacing);
        // Each matching receiver's onReceive is called directly with the application as context.
        for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(intent)) r.onReceive(app(), intent);
    }

    private static String action(Intent i) {
        // For example "it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF" becomes
        // "GET_SNAPSHOT_ACTION_TRAF".
        return i.getAction().replace("it.ixdevex.timcheckapp.", "");
    }

    @Test
    public void bootStartsTheTrafficResetOnlyAfterTheDisclaimer() {
        // The disclaimer is still pending here, so the first boot must start nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(started(TrafficMonitorService.class).isEmpty());

        acceptDisclaimer();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("RESET_FALLBACK_ACTION_TRAF", action(started(TrafficMonitorService.class).get(0)));
        // The default is true, so this only passes if the receiver actually wrote false.
        assertFalse(prefs().getBoolean("pref_resetFallbackExecuted", true));
    }

    @Test
    public void networkChangeAsksForASnapshot() {
        // No disclaimer is accepted here: the snapshot request does not wait for it.
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("GET_SNAPSHOT_ACTION_TRAF", action(started(TrafficMonitorService.class).get(0)));
    }

    @Test
    public void packageAddedRemovedReplacedStartTheirDbActions() {
        acceptDisclaimer();
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.a", false);
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.b", false);
        // Only REPLACED is sent with replacing set; added and removed carry false, so all three
        // act.
        sendPackage(Intent.ACTION_PACKAGE_REPLACED, "com.c", true);

        List<Intent> s = started(DBService.class);
        assertEquals(3, s.size());
        assertEquals("ADD_APP_ACTION_DB", action(s.get(0)));
        assertEquals("REMOVE_APP_ACTION_DB", action(s.get(1)));
        assertEquals("UPDATE_APP_ACTION_DB", action(s.get(2)));
        assertEquals("com.c", s.get(2).getStringExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB"));
    }

    @Test
    public void packageChangesSkipReplacingFlagsTheOwnPackageAndEverythingBeforeTheDisclaimer() {
        // Sent before the disclaimer is accepted, so it must be ignored.
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.a", false);
        acceptDisclaimer();
        // With replacing set, ADDED and REMOVED are the halves of an update and are skipped;
        // REPLACED of the app's own package is skipped too.
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.a", true);
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.a", true);
        sendPackage(Intent.ACTION_PACKAGE_REPLACED, app().getPackageName(), true);

        assertTrue(started(DBService.class).isEmpty());
    }

    @Test
    public void powerRefreshesTheStaleWhitelistElseTheStaleAppListElseNothing() {
        long now = System.currentTimeMillis();
        // With neither timestamp stored, the whitelist counts as stale and only the download
        // starts, not the app scan.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("DOWNLOAD_WHITELIST_ACTION_NET", action(started(DownloadService.class).get(0)));
        assertTrue(started(DBService.class).isEmpty());

        // The whitelist was updated 23h59m ago (fresh), the app list 24h01m ago (stale), so only
        // GET_APPS starts.
        prefs().edit().putLong("pref_wl_timestamp_last_update", now - DAY + 60000)
                .putLong("pref_apps_timestamp_last_update", now - DAY - 60000).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(started(DownloadService.class).isEmpty());
        assertEquals("GET_APPS_ACTION_DB", action(started(DBService.class).get(0)));

        // Both timestamps are now under a day old, so nothing starts.
        prefs().edit().putLong("pref_apps_timestamp_last_update", now - DAY + 60000).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(started(DownloadService.class).isEmpty());
        assertTrue(started(DBService.class).isEmpty());
    }
}
