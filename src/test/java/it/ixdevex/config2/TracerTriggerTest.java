/*
 * Runs TracerTrigger's upload cycle against the collector set up by TracerTests and checks what it
 * receives: an announce body, then an export of the log, after which sendQueue is empty. A queued
 * body the collector refuses stays queued with a higher retry count, and on a mobile network only
 * the announce is sent while the log rows stay.
 */
package it.ixdevex.config2;

import android.app.Application;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import collector.CollectorStandIn;
import it.ixdevex.report.EventReporter;
import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TracerTriggerTest {

    @Test
    public void uploadCycleAnnouncesExportsAndFlushesToTheCollector() throws Exception {
        Application app = TracerTests.start();
        CollectorStandIn collector = TracerTests.collector();
        int before = collector.bodies().size();
        EventReporter.putPageView("HomeActivity");
        // The stored timestamp, in milliseconds, is read back so the exported value can be
        // compared exactly.
        long timestamp = Long.parseLong(TracerTests.rows("SELECT timestamp FROM log").get(0).get(0));

        TracerTrigger.INSTANCE.trigger(false);
        TracerTests.awaitTrigger();

        // Only bodies sent after the snapshot count, so any sent during start() are left out.
        List<String> bodies = collector.bodies().subList(before, collector.bodies().size());
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(0).contains("\"key\":\"ttracer.newUDID\""));
        assertTrue(AppDetails.hasServerAddress());
        // The export body nests the log entries in the object ttracer, array logs.
        JsonArray logs = new JsonParser().parse(bodies.get(1)).getAsJsonObject()
                .getAsJsonObject("ttracer").getAsJsonArray("logs");
        JsonObject pageView = logs.get(0).getAsJsonObject();
        assertEquals("HomeActivity", pageView.get("value").getAsString());
        // Seconds with their milliseconds, not rounded to a float.
        assertEquals(timestamp / 1000.0, pageView.get("timestamp").getAsDouble(), 0.0);
        assertEquals(0, TracerTests.rows("SELECT _id FROM sendQueue").size());

        // A body the collector refuses stays queued with its retry count raised.
        FileOutputStream out = app.openFileOutput("refused.json", 0);
        out.write("not json".getBytes("UTF-8"));
        out.close();
        TracerTests.execSql("INSERT INTO sendQueue (createdtime, filename, lastelab, retrycnt, askforsend) VALUES (?, ?, 0, 0, 0)",
                System.currentTimeMillis(), "refused.json");
        int sent = collector.bodies().size();
        TracerTrigger.INSTANCE.trigger(true);
        TracerTests.awaitTrigger();
        // The file's text goes into the body unchanged after the logs key, giving a body that is
        // not valid JSON.
        assertTrue(collector.bodies().get(sent).contains("\"logs\":not json"));
        // The row survives with retrycnt raised from 0 to 1.
        assertEquals(Arrays.asList(Arrays.asList("refused.json", "1")),
                TracerTests.rows("SELECT filename, retrycnt FROM sendQueue"));
    }

    @Test
    public void wifiOnlyKeepsTheLogOffMobileNetworks() throws Exception {
        TracerTests.start();
        TracerTests.network(ConnectivityManager.TYPE_MOBILE);
        EventReporter.putPageView("HomeActivity");
        int before = TracerTests.collector().bodies().size();

        TracerTrigger.INSTANCE.trigger(true);
        TracerTests.awaitTrigger();

        // Only the announce goes out; the page view stays in the log.
        assertEquals(before + 1, TracerTests.collector().bodies().size());
        // The page view row is still in the log and no queue entry was made for it.
        assertEquals(1, TracerTests.rows("SELECT _id FROM log WHERE key = 'ttracer.pageView'").size());
        assertEquals(0, TracerTests.rows("SELECT _id FROM sendQueue").size());
    }
}
