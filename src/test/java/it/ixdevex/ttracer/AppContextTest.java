/*
 * Checks what starting the tracing library leaves in place: a crash handler as the default
 * uncaught-exception handler, and one NetworkChangeReceiver for connectivity changes. It also
 * checks that a start with a feature set that fails the check throws ReportException and leaves
 * both as they were.
 */
package it.ixdevex.ttracer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.ixdevex.crash.CrashHandler;
import it.ixdevex.exception.ReportException;
import it.ixdevex.network.NetworkChangeReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /** The library's receivers for connectivity changes (the app's own manifest receiver left out). */
    private static int libraryReceivers(Application app) {
        // Counts only NetworkChangeReceiver instances among the receivers for CONNECTIVITY_ACTION.
        int count = 0;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            if (r instanceof NetworkChangeReceiver) count++;
        }
        return count;
    }

    @Test
    public void appStartPassesItsChecksAndRegistersItsParts() throws Exception {
        // TimCheckApp.onCreate made the app's own start call.
        Application app = TracerTests.start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Exactly one: the app's start registered the receiver once.
        assertEquals(1, libraryReceivers(app));
    }

    @Test
    public void failingCheckThrowsAndRegistersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The handler and receiver count are recorded before the call so the test can show the
        // failed start changed neither.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        int receiversBefore = libraryReceivers(app);
        try {
            // No log feature among them: the feature check fails.
            AppContext.start(app, false, TTracerFeature.SILENT_LOG, TTracerFeature.WIFI_ONLY);
            // Reached only if start did not throw.
            fail();
        } catch (ReportException expected) {
        }
        // The very same handler object must still be installed.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(receiversBefore, libraryReceivers(app));
    }
}
