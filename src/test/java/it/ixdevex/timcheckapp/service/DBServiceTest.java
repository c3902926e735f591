/*
 * Robolectric tests for DBService's intent actions: the launcher-app scan, single-app add, remove
 * and update with their notifications and notificationApp rows, whitelist replacement, removal of
 * notifications and the running-app list. Packages are installed on Robolectric's package manager
 * through Device, and every action runs on a fresh DBService created by Device.run. The database
 * and preferences outlast each instance within a test, so a service kept from one run or from
 * service(null) reads what later runs wrote. apps() lists the applications table ordered by
 * package name, which keeps row indices predictable.
 */
package it.ixdevex.timcheckapp.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.database.WhitelistValues;

import static it.ixdevex.timcheckapp.service.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    /**
     * Robolectric's shadow of this manager exposes the posted notifications by id.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<ContentValues> apps(DBService s) {
        // Ordering by name fixes the indices: "com.plain" sorts before "com.sig", and "com.same"
        // before "com.up".
        return rows(s.database, "SELECT packageName, score, whitelist FROM applications ORDER BY packageName");
    }

    @Test
    public void scanStoresLauncherAppsOnceWithSignatureAppsAtLeast61AndSkipsUnreadablePackages() {
        // Declares the permission as signature|system so that an app requesting it is scored as a
        // signature-level app.
        defineSignaturePermission();
        install("com.plain", "Plain", "android.permission.INTERNET");
        install("com.sig", "Sig", SIGNATURE_PERMISSION);
        // com.sig already has a launcher entry from install, so this second one checks that the
        // scan stores it only once.
        addLauncher("com.sig", "Sig");
        // com.gone has a launcher entry but no installed package, so its package info cannot be
        // read and the scan must skip it.
        addLauncher("com.gone", "Gone");

        DBService s = run("GET_APPS_ACTION_DB", null);

        List<ContentValues> rows = apps(s);
        assertEquals("com.plain", rows.get(0).getAsString("packageName"));
        assertEquals("com.sig", rows.get(1).getAsString("packageName"));
        assertTrue(rows.get(1).getAsInteger("score") >= 61);
        assertEquals(1, rows(s.database, "SELECT * FROM applications WHERE packageName='com.sig'").size());
        assertTrue(rows(s.database, "SELECT * FROM applications WHERE packageName='com.gone'").isEmpty());
        assertTrue(s.preferences.getLong("pref_apps_timestamp_last_update", 0) > 0);
        assertTrue(s.preferences.getBoolean("pref_appTableInitialized", false));
    }

    @Test
    public void addPostsScoreNotificationUnderFreshIdWhoseTapClearsItsRowsAndRemoveCancelsIt() {
        defineSignaturePermission();
        install("com.added", "Added", "android.permission.INTERNET", SIGNATURE_PERMISSION);
        // Creates a service without handling an intent, only to reach the shared database and
        // preferences.
        DBService s = service(null);
        // The counter starts at 100; an add takes 101 and 102 for the update summaries, so the
        // single notification gets 103.
        s.preferences.edit().putInt("singleNotificationMessageNum", 100).apply();

        run("ADD_APP_ACTION_DB", "com.added");

        // An app with INTERNET plus the signature permission scores exactly 61.
        assertEquals(61, (int) apps(s).get(0).getAsInteger("score"));
        // 101 and 102 belong to the update summaries.
        assertEquals(103, s.preferences.getInt("singleNotificationMessageNum", 0));
        ContentValues row = rows(s.database, "SELECT is_added, notifId FROM notificationApp WHERE packagename='com.added'").get(0);
        assertEquals(1, (int) row.getAsInteger("is_added"));
        assertEquals(103, (int) row.getAsInteger("notifId"));
        Notification n = shadowOf(notifications()).getNotification(103);
        assertEquals("Added", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's tap intent opens HomeActivity and carries the notification id, which
        // the remove action below takes back.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(103, tap.getIntExtra("prefNotificationNumberExtra", -1));

        // Sends the id read from the tap intent, as HomeActivity would forward it, so that id's
        // notificationApp rows are cleared.
        run(new Intent(app(), DBService.class).setAction("it.ixdevex.timcheckapp.REMOVE_NOTIFICATION_ACTION_DB")
                .putExtra("prefNotificationNumberExtra", tap.getIntExtra("prefNotificationNumberExtra", -1)));
        assertTrue(rows(s.database, "SELECT * FROM notificationApp").isEmpty());

        run("ADD_APP_ACTION_DB", "com.added");
        // After an add, the counter holds the id of the notification it just posted (103 in the
        // first add).
        int id = s.preferences.getInt("singleNotificationMessageNum", 0);
        // Removing the app deletes its applications row and notificationApp rows and cancels its
        // notification.
        run("REMOVE_APP_ACTION_DB", "com.added");
        assertTrue(apps(s).isEmpty());
        assertTrue(rows(s.database, "SELECT * FROM notificationApp").isEmpty());
        assertNull(shadowOf(notifications()).getNotification(id));
    }

    @Test
    public void updateKeepsPreviousScoreWhitelistAndSignatureMinimumAndSummarisesScoreUpAndNotUpApart() {
        defineSignaturePermission();
        install("com.up", "Up", "android.permission.INTERNET");
        install("com.same", "Same", "android.permission.INTERNET");
        // The whitelist is stored before the scan, so the scan marks com.same as whitelisted.
        run(new Intent(app(), DBService.class).setAction("it.ixdevex.timcheckapp.UPDATE_WHITELIST_ACTION_DB").putExtra(
                "whitelist_extra_db", new ArrayList<>(List.of(new WhitelistValues.Builder().setPackageName("com.same").build()))));
        DBService s = run("GET_APPS_ACTION_DB", null);
        // Index 1 is com.up; its score before the update is kept to compare with prev_score.
        int before = apps(s).get(1).getAsInteger("score");

        // The update adds the signature permission, raising com.up's score.
        replace("com.up", "Up", "android.permission.INTERNET", SIGNATURE_PERMISSION);
        run("UPDATE_APP_ACTION_DB", "com.up");
        run("UPDATE_APP_ACTION_DB", "com.same");
        // The first two rows are com.same and com.up: the whitelisted app keeps -1 through its
        // update, com.up rises to 61.
        assertEquals(List.of(-1, 61), apps(s).stream().limit(2).map(r -> r.getAsInteger("score")).toList());

        ContentValues up = rows(s.database, "SELECT * FROM notificationApp WHERE packagename='com.up'").get(0);
        assertEquals(before, (int) up.getAsInteger("prev_score"));
        // A raised score is grouped under summary 102 and an unchanged one under 101.
        assertEquals(102, (int) up.getAsInteger("notifId"));
        assertEquals(101, (int) rows(s.database, "SELECT notifId FROM notificationApp WHERE packagename='com.same'")
                .get(0).getAsInteger("notifId"));
        assertEquals("1 app aggiornata", shadowOf(notifications()).getNotification(102)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shadowOf(notifications()).getNotification(101));

        // Removing all notifications empties the whole notificationApp table.
        run("REMOVE_ALL_NOTIFICATION_ACTION_DB", null);
        assertTrue(rows(s.database, "SELECT * FROM notificationApp").isEmpty());
    }

    @Test
    public void runningListIsReplacedByTheRunningLauncherApps() {
        install("com.run", "Run");
        install("com.idle", "Idle");
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.processName = "com.run";
        // com.nolauncher runs in the process but has no launcher entry, and com.idle has no
        // process, so only com.run may be stored.
        proc.pkgList = new String[]{"com.run", "com.nolauncher"};
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));

        DBService s = run("UPDATE_RUNNINGS_ACTION_DB", null);

        assertEquals(Collections.singletonList("com.run"),
                rows(s.database, "SELECT packagename FROM runningApp").stream().map(r -> r.getAsString("packagename")).toList());
    }
}
