/*
 * Checks that CrashHandler records an uncaught exception as a ttracer.crash log row and then
 * passes the same exception to the handler that was the default before it.
 */
package it.ixdevex.crash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
        TracerTests.start();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Collects whatever reaches the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        // Installed over the previous handler, as AppContext.start installs it.
        new CrashHandler();
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls whichever handler is now the default, which the construction above has replaced.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, handedOn.size());
        // Identity, not equality: the very same Throwable is handed on.
        assertTrue(handedOn.get(0) == crash);
        List<List<String>> rows = TracerTests.rows("SELECT value FROM log WHERE key = 'ttracer.crash'");
        assertEquals(1, rows.size());
        // The stored value begins with the exception's class name and message.
        assertTrue(rows.get(0).get(0).startsWith("java.lang.IllegalStateException: boom"));
    }
}
