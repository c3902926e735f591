/*
 * Chains a crash hook ahead of the existing default uncaught-exception handler. On a crash it
 * stores the stack trace, resets activity tracking, notifies TrackingState's CrashListener if one
 * is set, then passes the exception to the previous handler.
 */
package it.ixdevex.crash;

import java.lang.Thread.UncaughtExceptionHandler;

import it.ixdevex.config2.TracerTrigger;
import it.ixdevex.report.TtracerReporter;
import it.ixdevex.tracking.ActivityTracker;
import it.ixdevex.tracking.TrackingState;
import it.ixdevex.util.Logger;

/**
 * Custom crash handler to insert logging actions before application exit
 */
public class CrashHandler implements UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private UncaughtExceptionHandler defaultHandler;

    /**
     * The previous handler must be read before this one is installed, or the handler would
     * delegate to itself.
     */
    public CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Separate try blocks keep a logging or listener failure from skipping the later steps.
        try {
            handleThrowable(ex);
        } catch (Exception e) {
            Logger.errorException(TAG, e);
        }

        try {
            CrashListener crashListener = TrackingState.getCrashListener();
            if (crashListener != null) {
                crashListener.onCrash(thread, ex);
            }
        } catch (Exception e) {
            Logger.errorException(TAG, e);
        }

        defaultHandler.uncaughtException(thread, ex);
    }

    private void handleThrowable(Throwable ex) {

        String logTxt = android.util.Log.getStackTraceString(ex);

        Logger.error(TAG, "UncaughtException>");

        // resetLogLastSent is called only when putCrashLog returns true.
        if (TtracerReporter.putCrashLog(logTxt)) {
            TracerTrigger.resetLogLastSent();
        }

        ActivityTracker.INSTANCE.reset();
    }
}
