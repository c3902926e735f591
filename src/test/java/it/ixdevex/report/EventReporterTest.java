/*
 * Checks what EventReporter writes to the log table: one row per page view or event with its key,
 * value and version, and no row when analytics consent is refused or the verbosity level is too
 * low.
 */
package it.ixdevex.report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import it.ixdevex.config2.UserConsent;
import it.ixdevex.tracking.TrackingState;
import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void pageViewsAndEventsBecomeLogRows() throws Exception {
        TracerTests.start();
        EventReporter.putPageView("HomeActivity");
        EventReporter.putTTracerEvent("AppList.sort");
        // Ordered by _id so rows come back in the order they were written.
        List<List<String>> rows = TracerTests.rows("SELECT key, value, version, minorversion FROM log ORDER BY _id");
        assertEquals(Arrays.asList(Arrays.asList("ttracer.pageView", "HomeActivity", "1.0", "0"),
                Arrays.asList("ttracer.event", "AppList.sort", "1.0", "0")), rows);
    }

    @Test
    public void recordsNeedConsentAndTheVerbosityLevel() throws Exception {
        TracerTests.start();
        // Consent not forced: the user's answer decides.
        TrackingState.setSilentLog(false);
        UserConsent.setAnalyticsPreference(false);
        EventReporter.putPageView("denied");
        UserConsent.setAnalyticsPreference(true);
        // Level 2 still drops a page view; level 3 lets it through.
        AppDetails.setVerbosityLevel(2);
        EventReporter.putPageView("too verbose");
        AppDetails.setVerbosityLevel(3);
        EventReporter.putPageView("kept");
        // Silent logging is switched back on before the rows are read.
        TrackingState.setSilentLog(true);
        assertEquals(Arrays.asList(Arrays.asList("kept")), TracerTests.rows("SELECT value FROM log"));
    }
}
