package log.timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void plantedTreeReceivesEachCallAtItsLevelWithTagAndThrowable() {
        final List<Object[]> calls = new ArrayList<>();
        Logger.plant(new Logger.Tree() {
            @Override
            protected void log(int logLevel, String tag, String message, Throwable throwable) {
                calls.add(new Object[]{logLevel, tag, message, throwable});
            }
        });
        IllegalStateException failure = new IllegalStateException("disk full");

        Logger.tag("x").debug("bytes %d", 42);
        Logger.verbose("100%");
        Logger.warn("slow");
        Logger.error(failure, "save %s failed", "stats");

        assertEquals(4, calls.size());
        assertEquals(Log.DEBUG, calls.get(0)[0]);
        assertEquals("x", calls.get(0)[1]);
        assertEquals("bytes 42", calls.get(0)[2]);
        assertEquals(Log.VERBOSE, calls.get(1)[0]);
        assertNull("the tag applies to one call", calls.get(1)[1]);
        assertEquals("100%", calls.get(1)[2]);
        assertEquals(Log.WARN, calls.get(2)[0]);
        assertEquals(Log.ERROR, calls.get(3)[0]);
        assertTrue(((String) calls.get(3)[2]).startsWith("save stats failed\njava.lang.IllegalStateException: disk full"));
        assertSame(failure, calls.get(3)[3]);
    }
}
