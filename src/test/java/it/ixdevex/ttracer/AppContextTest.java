package it.ixdevex.ttracer;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.ixdevex.crash.CrashHandler;
import it.ixdevex.exception.ReportException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void appStartPassesItsChecksAndRegistersItsParts() throws Exception {
        Application app = TracerTests.start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }

    @Test
    public void failingCheckThrowsAndRegistersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // No log feature among them: the feature check fails.
            AppContext.start(app, false, TTracerFeature.SILENT_LOG, TTracerFeature.WIFI_ONLY);
            fail();
        } catch (ReportException expected) {
        }
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }
}
