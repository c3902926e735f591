/*
 * Brings a plain Activity to the foreground and back through Robolectric's lifecycle controller
 * and checks the foreground flag of the ActivityTracker singleton. It also checks the first usage
 * metrics the tracer logs when the session ends. The log is emptied only after the upload cycle
 * started by the foreground has finished, so every row read afterwards comes from the pause and
 * stop.
 */
package it.ixdevex.tracking;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void foregroundAndBackRecordsTheUsageMetrics() throws Exception {
        TracerTests.start();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityTracker.INSTANCE.isForeground());
        // The foreground also starts the upload cycle; its export runs before the session ends.
        TracerTests.awaitTrigger();
        // Clears the rows written during startup and export, so the first rows below are the
        // session-end metrics.
        TracerTests.execSql("DELETE FROM log");
        activity.pause().stop();
        assertFalse(ActivityTracker.INSTANCE.isForeground());
        // rows first queues a write and waits for it, so the writes made during stop are already
        // in the table.
        List<List<String>> rows = TracerTests.rows("SELECT key FROM log ORDER BY _id");
        // Only the first four rows are compared, in insertion order; later rows may follow.
        assertEquals(Arrays.asList(Arrays.asList("ttracer.uptime"), Arrays.asList("ttracer.wifiActiveTime"),
                Arrays.asList("ttracer.mobileActiveTime"), Arrays.asList("ttracer.notReachableTime")), rows.subList(0, 4));
        activity.destroy();
    }
}
