/*
 * Drives the app list, app detail and permission detail screens from a real launch of Home, the
 * way a user reaches them. setUp marks the first run as done and installs four apps: Clock is
 * flagged as a system app, and Trusted is also written into the whitelist table, so every test
 * starts from the same device and database. Each test opens a list through openList. openDetail
 * and openPermission then build the next activity from the intent the previous screen started,
 * settling after each step. The helpers rows, scoreIcon and row read views by child position or by
 * their name view, so they depend on the row layouts.
 */
package it.ixdevex.timcheckapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.database.DatabaseHelper;
import it.ixdevex.timcheckapp.service.Device;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App lists, app detail and permission detail, reached from the Home apps tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppListsTest {

    private static final String MAPS = "com.example.maps";
    private static final String CLOCK = "com.example.clock";
    private static final String NOTES = "com.example.notes";
    /**
     * TRUSTED is the only package written into the whitelist table in setUp, so its row is the
     * whitelisted one that the popup steps count.
     */
    private static final String TRUSTED = "com.example.trusted";

    private Context context;
    /**
     * The default shared preferences, where setUp writes the first-run flags and where the
     * assertions read the flags the screens store.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // First run already past the disclaimer, the usage-access prompt and the tutorial.
        prefs.edit().putBoolean("pref_show_disclaimer", false).putBoolean("pref_show_tutorial", false)
                .putBoolean("pref_ustats_dialog_shown_on_firstStart", true).commit();
        // Maps asks for three permissions, Notes and Trusted for one each. Clock gets FLAG_SYSTEM,
        // which later puts it alone under spinner position 2.
        install(MAPS, "Maps", false, "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA");
        install(CLOCK, "Clock", true, "android.permission.WAKE_LOCK");
        install(NOTES, "Notes", false, "android.permission.CAMERA");
        install(TRUSTED, "Trusted", false, "android.permission.INTERNET");
        // The whitelist row goes straight into the app database, with only packagename set, before
        // any activity is launched.
        ContentValues trusted = new ContentValues();
        trusted.put("packagename", TRUSTED);
        new DatabaseHelper(context).getWritableDatabase().insert("whitelist", null, trusted);
    }

    @Test
    public void allAppsListsTheScannedAppsFilteredByCategoryAndExplainsTheWhitelistOnTheSecondView() {
        AppListActivity list = openList(R.id.groupInstalled, 10);

        // Five rows, the four installed apps plus the app itself, in title order for this data.
        assertEquals(titles("Clock", "Maps", "Notes", "TimCheck", "Trusted"), rows(list));
        // Row 4 is Trusted, the whitelisted row, shown at lev_0, while Maps in row 1 shows another
        // level.
        assertEquals(R.drawable.lev_0, scoreIcon(list, 4));
        assertTrue(scoreIcon(list, 1) != R.drawable.lev_0);
        // First view of a whitelisted row: step 1 only, no popup.
        assertTrue(prefs.getBoolean("pref_wlinfo_popup_step1", false));
        assertNull(ShadowDialog.getLatestDialog());

        // The category spinner is taken as the toolbar's first child rather than by id. Selecting
        // a position stores it in pref_curr_app_category.
        Spinner spinner = (Spinner) ((Toolbar) list.findViewById(R.id.toolbar)).getChildAt(0);
        spinner.setSelection(2);
        AppHost.settle();
        assertEquals(2, prefs.getInt("pref_curr_app_category", 0));
        // Position 2 keeps only the system app.
        assertEquals(titles("Clock"), rows(list));
        spinner.setSelection(1);
        AppHost.settle();
        // Position 1 keeps every non-system app, the app itself included.
        assertEquals(titles("Maps", "Notes", "TimCheck", "Trusted"), rows(list));

        // Notes is updated with more permissions while the list shows (the package receiver's
        // service run): its row takes the new level
        int notesLevel = scoreIcon(list, 1);
        // Notes is swapped for a package with seven permissions, and the update action is run for
        // it. The open list is never rebuilt by the test, yet its row must show a new icon.
        Device.replace(NOTES, "Notes", "android.permission.INTERNET", "android.permission.CAMERA",
                "android.permission.READ_SMS", "android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.SEND_SMS");
        Device.run("UPDATE_APP_ACTION_DB", NOTES);
        AppHost.settle();
        assertTrue(scoreIcon(list, 1) != notesLevel);

        // The next view of the whitelisted row shows the popup once.
        AppListActivity again = Robolectric.buildActivity(AppListActivity.class, list.getIntent()).setup().get();
        AppHost.settle();
        assertEquals(1, ((Spinner) ((Toolbar) again.findViewById(R.id.toolbar)).getChildAt(0)).getSelectedItemPosition());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.visibleText(again).contains(again.getString(R.string.wl_popup_title)));
        assertTrue(prefs.getBoolean("pref_wlinfo_popup_step2", false));
    }

    @Test
    public void runningAppsListsTheAppsOfTableRunningApp() {
        // Usage access refused: the running apps come from the ActivityManager.
        prefs.edit().putBoolean("pref_enable_ustats", false).commit();
        // The shadow ActivityManager reports a single process, Notes, which must become the only
        // row of mode 11.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = NOTES;
        process.pkgList = new String[]{NOTES};
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        AppListActivity list = openList(R.id.groupRunning, 11);

        assertEquals(titles("Notes"), rows(list));
        assertEquals(list.getString(R.string.app_list_run_title), list.getSupportActionBar().getTitle());
    }

    @Test
    public void appDetailGroupsThePermissionsAndOffersUninstallAndStatisticsOnlyWithTraffic() {
        // A traffic day row only for Maps, so only Maps has traffic when the statistics button is
        // tried on each detail.
        ContentValues day = new ContentValues();
        day.put("day", "2026-12-01");
        day.put("packName", MAPS);
        day.put("uid", 10001);
        context.getContentResolver().insert(TrafficProviderNew.dayUri, day);
        AppListActivity list = openList(R.id.groupInstalled, 10);

        // In the unfiltered list, row 1 is Maps and row 2 is Notes, as the first test shows.
        Activity maps = openDetail(list, 1);
        assertEquals(MAPS, maps.getIntent().getStringExtra("appPackageExtra"));
        List<String> text = AppHost.visibleText(maps);
        assertTrue(text.toString(), text.contains("Maps"));
        // Maps scores 5 * 100 / 60 = 8: level 1 (applev1), green.
        assertTrue(((TextView) maps.findViewById(R.id.appLevel)).getText().toString().startsWith("Livello di rischio"));
        assertEquals(0xFF43A047, ((ColorDrawable) maps.findViewById(R.id.iconLayout).getBackground()).getColor());
        // Groups are expanded one by one so that their child rows exist as views for visibleText
        // and row to find.
        ExpandableListView permissions = (ExpandableListView) maps.findViewById(R.id.listView);
        for (int group = 0; group < permissions.getExpandableListAdapter().getGroupCount(); group++) {
            permissions.expandGroup(group);
        }
        AppHost.settle();
        text = AppHost.visibleText(maps);
        // Rete is a group row, the one whose icon is checked next; the other two labels are
        // permission rows.
        assertTrue(text.toString(), text.containsAll(titles("Rete", "Accesso a Internet", "Fotocamera")));
        ImageView network = (ImageView) row(permissions, "Rete").findViewById(R.id.icon);
        assertEquals(R.drawable.grp_network_icn, shadowOf(network.getDrawable()).getCreatedFromResId());

        // The uninstall button starts ACTION_DELETE with a package: URI for the shown app.
        maps.findViewById(R.id.disinstallaBtn).performClick();
        Intent uninstall = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + MAPS, uninstall.getDataString());
        maps.findViewById(R.id.statsBtn).performClick();
        Intent stats = shadowOf(maps).getNextStartedActivity();
        assertEquals(AppStatisticsActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals(MAPS, stats.getStringExtra("appPackageExtra"));

        // Notes has no traffic row, so its statistics button starts nothing and shows the
        // data-usage toast instead.
        Activity notes = openDetail(list, 2);
        notes.findViewById(R.id.statsBtn).performClick();
        assertNull(shadowOf(notes).getNextStartedActivity());
        assertEquals(notes.getString(R.string.app_detail_data_usage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionDetailListsTheOtherAppsRequestingItOrSaysNoneDoes() {
        AppListActivity list = openList(R.id.groupInstalled, 10);
        Activity maps = openDetail(list, 1);

        // Both Maps and Notes ask for the camera. The permission screen lists Notes and leaves out
        // Maps, the app it was opened from.
        Activity camera = openPermission(maps, "Fotocamera");
        assertTrue(AppHost.visibleText(camera).containsAll(titles("Fotocamera", "Può scattare foto e registrare video.",
                "Notes")));
        assertFalse(AppHost.visibleText(camera).contains("Maps"));
        ListView users = (ListView) camera.findViewById(R.id.listView);
        // Clicking position 1 of the users list must open the detail of Notes.
        users.performItemClick(users.getChildAt(1), 1, 1);
        Intent notes = shadowOf(camera).getNextStartedActivity();
        assertEquals(NOTES, notes.getStringExtra("appPackageExtra"));
        // The Notes detail is built and settled before Maps' own screen is checked again.
        Robolectric.buildActivity(SingleAppDetailActivity.class, notes).setup();
        AppHost.settle();

        // Back on Maps' detail: its groups and rows are its own, and a row opens its own permission.
        ExpandableListView permissions = (ExpandableListView) maps.findViewById(R.id.listView);
        // Maps' three permissions fall into three groups.
        assertEquals(3, permissions.getExpandableListAdapter().getGroupCount());
        // Only Maps asks for the precise location, so its permission screen shows
        // no_apps_permission. The parcel label is the permission name without its prefix.
        Activity location = openPermission(maps, "Posizione precisa");
        ParcelableInfo permission = location.getIntent().getParcelableExtra("arg_permission");
        assertEquals("ACCESS_FINE_LOCATION", permission.getLabel());
        assertTrue(AppHost.visibleText(location).contains(location.getString(R.string.no_apps_permission)));
    }

    /**
     * Sets FLAG_SYSTEM on the applicationInfo of the PackageInfo that Device.install returns, only
     * for system apps.
     */
    private void install(String pkg, String label, boolean system, String... permissions) {
        PackageInfo info = Device.install(pkg, label, permissions);
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
    }

    /** Launcher → Home (the scan runs), then a tap on the apps tile's group. */
    private AppListActivity openList(int group, int mode) {
        HomeActivity home = AppHost.launch().get();
        home.findViewById(group).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The mode extra picks the list: 10 for the installed group and 11 for the running one in
        // these tests.
        assertEquals(mode, intent.getIntExtra("app_list_extra", 0));
        // Robolectric only records started intents, so the list activity is built from the intent
        // by hand.
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        AppHost.settle();
        return list;
    }

    /**
     * getChildAt counts only the rows that are laid out, so a row index matches the list order
     * only while every row fits on screen, which the h2000dp height allows here.
     */
    private Activity openDetail(AppListActivity list, int row) {
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.appList);
        apps.getChildAt(row).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(SingleAppDetailActivity.class, intent).setup().get();
        AppHost.settle();
        return detail;
    }

    /**
     * Expands every group, finds the row whose name is label, clicks it with the list's own
     * position and id, and builds PermissionDetailActivity from the intent the click started. If
     * no row has that label, row throws AssertionError.
     */
    private Activity openPermission(Activity detail, String label) {
        ExpandableListView permissions = (ExpandableListView) detail.findViewById(R.id.listView);
        for (int group = 0; group < permissions.getExpandableListAdapter().getGroupCount(); group++) {
            permissions.expandGroup(group);
        }
        AppHost.settle();
        View row = row(permissions, label);
        int position = permissions.getPositionForView(row);
        permissions.performItemClick(row, position, permissions.getItemIdAtPosition(position));
        Activity users = Robolectric.buildActivity(PermissionDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return users;
    }

    /**
     * Scans only the attached views. Group and child rows both match if their name view holds
     * exactly label, and the first match wins.
     */
    private static View row(ExpandableListView permissions, String label) {
        for (int i = 0; i < permissions.getChildCount(); i++) {
            TextView name = (TextView) permissions.getChildAt(i).findViewById(R.id.name);
            if (name != null && label.equals(name.getText().toString())) {
                return permissions.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The third child of each row layout is taken as its title, so this breaks if the row layout
     * is reordered.
     */
    private static List<String> rows(AppListActivity list) {
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.appList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) apps.getChildAt(i)).getChildAt(2)).getText().toString());
        }
        return titles;
    }

    /**
     * The second child of a row is its score icon. The result is the resource id the shadow
     * recorded for that icon's drawable.
     */
    private static int scoreIcon(AppListActivity list, int row) {
        RecyclerView apps = (RecyclerView) list.findViewById(R.id.appList);
        ImageView icon = (ImageView) ((ViewGroup) apps.getChildAt(row)).getChildAt(1);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a list so that assertEquals can compare against rows by element and by order.
     */
    private static List<String> titles(String... titles) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, titles);
        return list;
    }
}
