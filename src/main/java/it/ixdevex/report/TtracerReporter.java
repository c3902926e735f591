/*
 * Builds log records and hands each one to the shared database queue as a LogWrite, after checking
 * the consent gate for its kind: crash reporting for crashes and server errors, analytics for
 * sizes and metrics. entry fills the common fields with the current time, enqueue queues the
 * insert and returns it, and write combines both under this class's name. Version columns are
 * filled in when the insert runs, not when it is queued.
 */
package it.ixdevex.report;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Pair;

import android.content.ContentValues;

import it.ixdevex.config2.UserConsent;
import it.ixdevex.database.model.LogEntry;
import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.database.queue.WriteOperation;
import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.util.AppInfo;
import it.ixdevex.util.Clock;

/**
 * Writes the library's own records (crashes, server errors, uploaded sizes, usage metrics) into
 * table log, each through its consent gate and verbosity level.
 */
public class TtracerReporter {

    /**
     * Verbosity levels are stored with each row and passed to the consent checks; crash is 1 and
     * metric is 4.
     */
    static final int LEVEL_CRASH = 1;
    static final int LEVEL_ERROR = 2;
    static final int LEVEL_EVENT = 3;
    static final int LEVEL_METRIC = 4;

    /**
     * Stores the stack trace of an uncaught exception and waits for the write, since the process
     * is about to end.
     *
     * @return true when the record was stored, false when the crash gate blocks it
     */
    public static boolean putCrashLog(String stackTrace) {
        if (!UserConsent.isCrashReportAllowedAtLevel(LEVEL_CRASH)) return false;
        LogWrite task = write(AppDetails.getReleaseId(), "ttracer.crash", stackTrace, LEVEL_CRASH, "putCrashLog");
        // Only this path waits on its task; every other put method returns as soon as the write is
        // queued.
        task.acquire();
        return true;
    }

    public static void putErrorResponse(String error) {
        if (UserConsent.isCrashReportAllowedAtLevel(LEVEL_ERROR))
            write(AppDetails.getReleaseId(), "ttracer.errorResponse", error, LEVEL_ERROR, "putErrorResponse");
    }

    /**
     * Records the byte length of the named internal file as a decimal string, under the device
     * udid rather than the release id.
     */
    public static void putLogSize(String fileName) {
        if (UserConsent.isAnalyticsAllowedAtLevel(LEVEL_METRIC))
            write(AppInfo.getUdid(), "ttracer.logSize", Long.toString(AppInfo.getInternalFile(fileName).length()), LEVEL_METRIC, "putLogSize");
    }

    /**
     * The metric methods below differ only in their key; all go through putMetric and its
     * analytics gate.
     */
    public static void putUptime(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.uptime", value, "putUptime");
    }

    public static void putWifiActiveTime(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.wifiActiveTime", value, "putWifiActiveTime");
    }

    public static void putMobileActiveTime(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.mobileActiveTime", value, "putMobileActiveTime");
    }

    public static void putNotReachableTime(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.notReachableTime", value, "putNotReachableTime");
    }

    public static void putNetworkSent(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.networkSent", value, "putNetworkSent");
    }

    public static void putNetworkReceived(String udid, long timestamp, long value) {
        putMetric(udid, timestamp, "ttracer.networkReceived", value, "putNetworkReceived");
    }

    private static void putMetric(String udid, long timestamp, String key, long value, String method) {
        if (!UserConsent.isAnalyticsAllowedAtLevel(LEVEL_METRIC)) return;
        LogEntry entry = entry(udid, key, Long.toString(value), LEVEL_METRIC, TtracerReporter.class.getSimpleName(), method);
        // Replaces the current time set by entry with the caller's timestamp, so a metric keeps
        // the moment it was measured.
        entry.timestamp = timestamp;
        enqueue(entry);
    }

    static LogWrite write(String reportId, String key, String value, int verbosity, String method) {
        return enqueue(entry(reportId, key, value, verbosity, TtracerReporter.class.getSimpleName(), method));
    }

    /**
     * Fields of LogEntry not set here keep their defaults; the version columns are added later by
     * LogWrite.
     */
    static LogEntry entry(String reportId, String key, String value, int verbosity, String className, String methodName) {
        LogEntry entry = new LogEntry();
        entry.reportId = reportId;
        entry.timestamp = Clock.currentTimeMillis();
        entry.key = key;
        entry.value = value;
        entry.verbosity = verbosity;
        entry.className = className;
        entry.methodName = methodName;
        return entry;
    }

    static LogWrite enqueue(LogEntry entry) {
        LogWrite task = new LogWrite(entry);
        // The task is returned so that a caller such as putCrashLog can wait on it.
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        return task;
    }

    /**
     * Inserts one row into table log, with the app and system versions of this run.
     */
    static class LogWrite extends WriteOperation {
        private final LogEntry entry;

        LogWrite(LogEntry entry) {
            this.entry = entry;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            // Read at insert time, so a record carries the version cached when the queue runs it.
            Pair<String, Integer> version = AppInfo.getCachedVersion();
            ContentValues values = new ContentValues();
            values.put("reportid", entry.reportId);
            values.put("timestamp", entry.timestamp);
            values.put("key", entry.key);
            values.put("value", entry.value);
            values.put("verbosity", entry.verbosity);
            values.put("class", entry.className);
            values.put("method", entry.methodName);
            values.put("version", version.first);
            values.put("minorversion", version.second);
            values.put("systemversion", Build.VERSION.RELEASE);
            // insertOrThrow reports a failed insert as an exception instead of a -1 return.
            db.insertOrThrow("log", null, values);
        }
    }
}
