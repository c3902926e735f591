package it.ixdevex.timcheckapp.application;

import android.support.v7.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Process;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import collector.CollectorStandIn;
import it.ixdevex.config2.TracerTrigger;
import it.ixdevex.crash.CrashHandler;
import it.ixdevex.timcheckapp.AppHost;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.HowItWorksActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.tracking.ActivityTracker;
import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One run from the launcher through the first-run dialogs, How it works and the background,
 * checked at the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class TimCheckAppTest {

    @Test
    public void runFromTheLauncherIsRecordedAndArrivesAtTheCollector() throws Exception {
        // TimCheckApp.onCreate has made the library's start call: its checks passed and its parts are in place.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Must come before the collector and the launch, or an earlier test's state is counted.
        newProcess();
        // The stand-in runs and the setting points at it before the first request; the run starts on a
        // mobile network, so with WIFI_ONLY the records wait for Wi-Fi.
        CollectorStandIn collector = TracerTests.collector();
        TracerTests.network(ConnectivityManager.TYPE_MOBILE);
        // No settings screen for usage access here: opening it fails and the app logs the error.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // Usage access not granted yet: the first run asks for it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        int before = collector.bodies().size();

        ActivityController<HomeActivity> home = AppHost.launch();
        TracerTests.awaitTrigger();
        // The first foreground announces the device.
        List<String> bodies = collector.bodies().subList(before, collector.bodies().size());
        // On mobile only the announcement goes out; the run's records are held back for Wi-Fi.
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0).contains("\"key\":\"ttracer.newUDID\""));

        // Disclaimer accepted, then OK on the usage access prompt: its failure goes through the logger tree.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        // Home → How it works, then the app goes to the background.
        home.get().findViewById(R.id.riepilogoDetail).performClick();
        ActivityController<HowItWorksActivity> howItWorks = Robolectric.buildActivity(HowItWorksActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // Both activities are stopped, so none of the tracked ones is in the foreground.
        home.pause().stop();
        howItWorks.pause().stop();
        // The splash activity was started and never stopped: it is not counted.
        assertFalse(ActivityTracker.INSTANCE.isForeground());

        // Back to the foreground on Wi-Fi: the upload cycle sends the records of the run.
        TracerTests.network(ConnectivityManager.TYPE_WIFI);
        before = collector.bodies().size();
        home.restart();
        TracerTests.awaitTrigger();
        List<String> records = new ArrayList<String>();
        for (String body : collector.bodies().subList(before, collector.bodies().size())) {
            // Each body holds a ttracer.logs array of key/value entries.
            for (JsonElement log : new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("ttracer").getAsJsonArray("logs")) {
                JsonObject entry = log.getAsJsonObject();
                records.add(entry.get("key").getAsString() + " " + entry.get("value").getAsString());
            }
        }
        assertTrue(records.contains("ttracer.pageView Home"));
        assertTrue(records.contains("ttracer.pageView /Home/Tutorial"));
        assertTrue(records.contains("ttracer.pageView /Home/HowItWorks"));
        assertTrue(contains(records, "ttracer.uptime "));
        // The crash record comes from the usage access settings screen, which cannot be opened
        // here.
        assertTrue(contains(records, "ttracer.crash android.content.ActivityNotFoundException"));
        // An empty send queue means every record of the run was uploaded.
        assertEquals(0, TracerTests.rows("SELECT _id FROM sendQueue").size());
    }

    /**
     * Robolectric keeps static state between the tests of one sandbox: waits for an upload cycle an
     * earlier test left running, then clears the counts a new process starts without.
     */
    private static void newProcess() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most 600 × 50 ms = 30 s, then goes on whether the pool is idle or not.
        for (int i = 0; i < 600 && pool.getActiveCount() > 0; i++) Thread.sleep(50);
        // Looked up by name: renaming the field makes this throw NoSuchFieldException.
        Field running = TracerTrigger.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(TracerTrigger.INSTANCE, false);
        ActivityTracker.INSTANCE.reset();
    }

    /**
     * Same as HomeTest.click, but for the support AlertDialog.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHost.settle();
    }

    /**
     * Prefix match, for records whose value changes from run to run.
     */
    private static boolean contains(List<String> records, String prefix) {
        for (String record : records) {
            if (record.startsWith(prefix)) return true;
        }
        return false;
    }
}
