package it.ixdevex.report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void pageViewsAndEventsBecomeLogRows() throws Exception {
        TracerTests.start();
        EventReporter.putPageView("HomeActivity");
        EventReporter.putTTracerEvent("AppList.sort");
        List<List<String>> rows = TracerTests.rows("SELECT key, value, version, minorversion FROM log ORDER BY _id");
        assertEquals(Arrays.asList(Arrays.asList("ttracer.pageView", "HomeActivity", "1.0", "0"),
                Arrays.asList("ttracer.event", "AppList.sort", "1.0", "0")), rows);
    }
}
