package it.ixdevex.timcheckapp;

import android.util.Log;

import it.ixdevex.report.TtracerReporter;

/**
 * Receives what the crash-reporting log tree passes on (INFO and above): writes messages to the
 * system log, and reports errors and warnings with their stack traces there and through the
 * tracing library's reporter, as a crash-log record (kept while its crash gate allows it).
 */
public class ErrorReporter {
    private static final String TAG = "TimCheckApp";

    public static void log(int priority, String tag, String message) {
        // A null tag falls back to TAG.
        Log.println(priority, tag != null ? tag : TAG, message);
    }

    public static void reportError(Throwable t) {
        Log.e(TAG, "Error", t);
        // putCrashLog waits until the row is stored whenever the crash gate allows it, so this
        // call can block.
        TtracerReporter.putCrashLog(Log.getStackTraceString(t));
    }

    public static void reportWarning(Throwable t) {
        Log.w(TAG, "Warning", t);
        // Warnings are stored under the same crash key and level as errors.
        TtracerReporter.putCrashLog(Log.getStackTraceString(t));
    }
}
