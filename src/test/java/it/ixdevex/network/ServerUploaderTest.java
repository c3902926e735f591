/*
 * Checks that uploading a body file that does not exist returns null and sends nothing.
 */
package it.ixdevex.network;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServerUploaderTest {

    @Test
    public void bodyThatFailedToWriteGivesNoResponse() throws Exception {
        Application app = TracerTests.start();
        int before = TracerTests.collector().bodies().size();
        assertNull(ServerUploader.upload(app, false, "missing.json"));
        // Gives any background send time to reach the collector before the count is compared.
        Thread.sleep(200);
        assertEquals(before, TracerTests.collector().bodies().size());
    }
}
