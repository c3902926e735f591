/*
 * Launches Home from the launcher with chosen apps, stored scores and preferences, and checks the
 * privacy level, the menu dialogs, the banner, the apps tile and the how-it-works text.
 * installApps, firstRunDone, dialog and click are package-visible statics that WorkerFragmentTest
 * also calls, so a change here reaches those tests too. Level checks read the single bold span of
 * the level text, and image reads the resource id behind an ImageView. resetHooks clears any
 * RxJava scheduler hook a test sets, so later tests get the normal IO scheduler.
 */
package it.ixdevex.timcheckapp;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.ixdevex.timcheckapp.database.DatabaseHelper;
import it.ixdevex.timcheckapp.service.Device;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static it.ixdevex.timcheckapp.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen jobs, from the launcher: privacy level, menu, banner, apps tile, how it works. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Three apps besides this one; only the installer, with a signature|system permission, is critical. */
    static void installApps() {
        PermissionInfo install = new PermissionInfo();
        install.name = "android.permission.INSTALL_PACKAGES";
        install.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_SYSTEM;
        // Registering this PermissionInfo gives the package manager the signature|system level for
        // INSTALL_PACKAGES.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(install);
        Device.install("com.example.installer", "com.example.installer", "android.permission.INTERNET", install.name);
        Device.install("com.example.maps", "com.example.maps", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
        // The calculator asks for no permissions at all.
        Device.install("com.example.calculator", "com.example.calculator");
    }

    /** The disclaimer accepted and the tutorial seen on an earlier start. */
    static void firstRunDone() {
        prefs().edit().putBoolean("pref_show_disclaimer", false).putBoolean("pref_show_tutorial", false).apply();
    }

    /**
     * Returns the latest dialog and fails unless it is showing, so callers always act on the
     * dialog that opened last.
     */
    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Takes a DialogInterface button constant and settles afterwards, so the next dialog or stored
     * flag is in place before the caller asserts.
     */
    static void click(int button) {
        dialog().getButton(button).performClick();
        AppHost.settle();
    }

    /**
     * Returns only the bold part of the level text, and fails unless exactly one bold span exists.
     * This way the check does not depend on where the level word sits in the sentence.
     */
    private static String level(HomeActivity home) {
        TextView text = (TextView) home.findViewById(R.id.riepilogoDetailLevelTxtVal);
        Spanned spanned = (Spanned) text.getText();
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        return spanned.subSequence(spanned.getSpanStart(bold[0]), spanned.getSpanEnd(bold[0])).toString();
    }

    private static int image(HomeActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    @Test
    public void privacyLevelFollowsTheShareOfCriticalAppsAndIsShownAgainAfterRecreation() {
        installApps();
        ActivityController<HomeActivity> controller = AppHost.launch();
        // On this first run the disclaimer shows, and accepting it lets the scan go on.
        click(Dialog.BUTTON_POSITIVE);
        HomeActivity home = controller.get();

        // 1 critical app of 4 (with this one): 25 % is level 3
        assertEquals(home.getString(R.string.text_sub3), level(home));
        assertEquals(R.drawable.home_level3_icn, image(home, R.id.riepilogoDetailImage));
        assertEquals(25, prefs().getInt("prefPercCriticalApps", -1));

        // recreate gives a new activity instance, which must show the same level and icon.
        home = controller.recreate().get();
        assertEquals(home.getString(R.string.text_sub3), level(home));
        assertEquals(R.drawable.home_level3_icn, image(home, R.id.riepilogoDetailImage));
    }

    @Test
    public void levelThresholdsAtTwentyAndSixtyPercentAndScoresAboveSixty() {
        firstRunDone();
        HomeActivity home = AppHost.launch().get();
        // The scanned rows are cleared and five rows with scores 61, 60, 10, 0 and -1 are
        // inserted. Only 61 is above 60, so 1 of 5 is critical: 20 %, still level 2.
        home.database.delete("applications", null);
        int[] scores = {61, 60, 10, 0, -1};
        for (int i = 0; i < scores.length; i++) {
            ContentValues row = new ContentValues();
            row.put("packageName", "com.example.app" + i);
            row.put("title", "app" + i);
            row.put("score", scores[i]);
            home.database.insert("applications", row);
        }
        // Writing through home.database and settling is enough for the shown level to change, with
        // no relaunch.
        AppHost.settle();
        assertEquals(home.getString(R.string.text_sub2), level(home));
        assertEquals(20, prefs().getInt("prefPercCriticalApps", -1));

        // 60 and 10 become 70, so 61, 70 and 70 are critical: 3 of 5, 60 %, still level 3.
        rescore(home, 70, "60", "10");
        assertEquals(home.getString(R.string.text_sub3), level(home));

        // Only the 0 row matches, since both placeholders are "0", so 4 of 5 are critical: 80 %,
        // level 4.
        rescore(home, 99, "0", "0");
        assertEquals(home.getString(R.string.text_sub4), level(home));
        assertEquals(R.drawable.home_level4_icn, image(home, R.id.riepilogoDetailImage));
    }

    /**
     * Sets score on each row whose score equals one of the two old values. The query has two
     * placeholders, so exactly two strings must be passed.
     */
    private static void rescore(HomeActivity home, int score, String... old) {
        ContentValues row = new ContentValues();
        row.put("score", score);
        home.database.update("applications", row, "score IN (?, ?)", old);
        AppHost.settle();
    }

    @Test
    public void recreationBeforeTheFirstQueryShowsNoStoredLevel() {
        TestScheduler io = new TestScheduler();
        // Every IO scheduler is replaced by a TestScheduler, so the level query waits until
        // triggerActions.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        firstRunDone();
        ActivityController<HomeActivity> controller = AppHost.launch();

        HomeActivity home = controller.recreate().get();
        // The recreated screen still shows the home_details text and no image while the query is
        // pending.
        assertEquals(home.getString(R.string.home_details),
                ((TextView) home.findViewById(R.id.riepilogoDetailLevelTxtVal)).getText().toString());
        assertNull(((ImageView) home.findViewById(R.id.riepilogoDetailImage)).getDrawable());

        // Releasing the queued work makes the level appear on the recreated instance.
        io.triggerActions();
        AppHost.settle();
        assertEquals(home.getString(R.string.text_sub2), level(home));
    }

    @Test
    public void menuShowsTheTutorialFromPageZeroTheReadOnlyDisclaimerAndAbout() {
        firstRunDone();
        // The stored tutorial page is 3, yet the menu's tutorial must open on page zero.
        prefs().edit().putInt("pref_curr_tutorial_page", 3).apply();
        HomeActivity home = AppHost.launch().get();
        // With the first run marked done, no dialog opens at launch.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_tutorial));
        assertTrue(AppHost.visibleText(home).contains(home.getString(R.string.alertTitle0)));
        click(Dialog.BUTTON_NEGATIVE);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_disclaimer));
        assertTrue(AppHost.visibleText(home).contains(home.getString(R.string.discl_title)));
        // The disclaimer opened from the menu is read-only: its positive button is hidden, and
        // closing it leaves pref_show_disclaimer false.
        assertFalse(dialog().getButton(Dialog.BUTTON_POSITIVE).isShown());
        click(Dialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("pref_show_disclaimer", true));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // About shows a toast with the app name and version followed by app_version_info.
        assertEquals("TimCheck 1.0.0" + home.getString(R.string.app_version_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAlternatesFromOneVisitToTheNextAndOpensTheProtectSite() {
        firstRunDone();
        ActivityController<HomeActivity> controller = AppHost.launch();
        HomeActivity home = controller.get();
        assertEquals(R.drawable.banner_parental, image(home, R.id.banner));
        // The banner flips on each return to the foreground, both after a full stop and restart
        // and after a bare pause and resume.
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.banner_tech, image(home, R.id.banner));
        controller.pause().resume();
        assertEquals(R.drawable.banner_parental, image(home, R.id.banner));

        home.findViewById(R.id.banner).performClick();
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://shield.example", site.getDataString());
    }

    @Test
    public void appsTileCountsInstalledAndRunningAppsAndOpensTheirLists() {
        installApps();
        firstRunDone();
        HomeActivity home = AppHost.launch().get();

        // The running count is compared with whatever the scan wrote to runningApp, not with a
        // fixed number.
        long running = DatabaseUtils.longForQuery(new DatabaseHelper(home).getReadableDatabase(),
                "SELECT count(*) FROM runningApp", null);
        // Four installed apps, counting the app itself.
        assertEquals("4", ((TextView) home.findViewById(R.id.groupInstalledNum)).getText().toString());
        assertEquals(String.valueOf(running), ((TextView) home.findViewById(R.id.groupRunningNum)).getText().toString());
        assertEquals(4, prefs().getInt("prefNumTotApps", 0));
        assertEquals(running, prefs().getInt("prefNumRunApps", -1));

        // Each group of the apps tile starts AppListActivity with its own mode: 10 for installed
        // and 11 for running.
        home.findViewById(R.id.groupInstalled).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(10, list.getIntExtra("app_list_extra", 0));
        home.findViewById(R.id.groupRunning).performClick();
        assertEquals(11, shadowOf(home).getNextStartedActivity().getIntExtra("app_list_extra", 0));
    }

    @Test
    public void howItWorksHighlightsItsWords() {
        firstRunDone();
        HomeActivity home = AppHost.launch().get();
        home.findViewById(R.id.riepilogoDetail).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        HowItWorksActivity how = Robolectric.buildActivity(HowItWorksActivity.class, next).setup().get();

        Spanned text1 = (Spanned) ((TextView) how.findViewById(R.id.text1)).getText();
        // text1 is hw_text1 with {0} and {1} replaced by their sub strings, and it holds two bold
        // spans.
        assertEquals(how.getString(R.string.hw_text1).replace("{0}", how.getString(R.string.hw_text1_sub0))
                .replace("{1}", how.getString(R.string.hw_text1_sub1)), text1.toString());
        StyleSpan[] bold = text1.getSpans(0, text1.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        // The second span found covers the text that replaced {1}.
        assertEquals(how.getString(R.string.hw_text1_sub1),
                text1.subSequence(text1.getSpanStart(bold[1]), text1.getSpanEnd(bold[1])).toString());
        Spanned text5 = (Spanned) ((TextView) how.findViewById(R.id.text5)).getText();
        StyleSpan[] bold5 = text5.getSpans(0, text5.length(), StyleSpan.class);
        // The first bold span of text5 covers hw_text5_sub0.
        assertEquals(how.getString(R.string.hw_text5_sub0),
                text5.subSequence(text5.getSpanStart(bold5[0]), text5.getSpanEnd(bold5[0])).toString());
    }
}
