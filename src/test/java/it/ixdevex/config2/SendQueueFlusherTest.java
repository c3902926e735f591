/*
 * Checks that flushQueue leaves queue entries alone while they are inside their back-off: no body
 * reaches the collector, no activity is started to ask permission, and both rows remain.
 */
package it.ixdevex.config2;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendQueueFlusherTest {

    @Test
    public void entriesInsideTheirBackOffAreNeitherSentNorAskedFor() throws Exception {
        Application app = TracerTests.start();
        int before = TracerTests.collector().bodies().size();
        // Gives the entries an existing body file, so a missing file is not what holds them back.
        FileOutputStream out = app.openFileOutput("queued.json", 0);
        out.write("[]".getBytes("UTF-8"));
        out.close();
        long now = System.currentTimeMillis();
        // Rescheduled a moment ago: one authorized, one not.
        String insert = "INSERT INTO sendQueue (createdtime, filename, lastelab, retrycnt, askforsend) VALUES (?, 'queued.json', ?, 1, ?)";
        // lastelab is now and retrycnt 1 for both; askforsend 1 and 0 cover the authorized and the
        // unauthorized case.
        TracerTests.execSql(insert, now, now, 1);
        TracerTests.execSql(insert, now, now, 0);

        SendQueueFlusher.flushQueue();

        assertEquals(before, TracerTests.collector().bodies().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, TracerTests.rows("SELECT _id FROM sendQueue").size());
    }
}
