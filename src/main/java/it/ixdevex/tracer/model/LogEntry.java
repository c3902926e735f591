/*
 * Holds one log record and writes it as a JSON object through a Gson JsonWriter, for use as an
 * element of a trace's logs array. Both constructors set the common fields through setFields. The
 * shorter one fills the version fields from the app's cached parsed version and the running OS
 * release instead of taking them as arguments. writeJson and toString present the same fields, but
 * the JSON form gives the timestamp in seconds while toString keeps milliseconds.
 */
package it.ixdevex.tracer.model;

import android.os.Build;
import android.util.Pair;

import it.ixdevex.util.AppInfo;
import it.ixdevex.util.StringUtils;
import com.google.gson.stream.JsonWriter;

public class LogEntry {
    private String logId;
    private long timestamp;
    private String key;
    private String value;
    private String className;
    private String methodName;
    private int verbosity;
    private String version;
    private int minorVersion;
    private String systemVersion;

    public LogEntry(String logId, long timestamp, String key, String value, String className, String methodName, int verbosity, String version, int minorVersion, String systemVersion) {
        setFields(logId, timestamp, key, value, className, methodName, verbosity);
        this.version=version;
        this.minorVersion=minorVersion;
        this.systemVersion=systemVersion;
    }

    /**
     * Version comes from AppInfo.getCachedVersion, so version holds the major.minor part and
     * minorVersion the revision; for example, app version 2.5.13 gives version 2.5 and
     * minorVersion 13.
     */
    public LogEntry(String logId, long timestamp, String key, String value, String className, String methodName, int verbosity) {
        setFields(logId, timestamp, key, value, className, methodName, verbosity);
        Pair<String, Integer> cachedVersion=AppInfo.getCachedVersion();
        String osVersion=Build.VERSION.RELEASE;
        this.version=cachedVersion.first;
        this.minorVersion=cachedVersion.second;
        this.systemVersion=osVersion;
    }
    
    private void setFields(String logId, long timestamp, String key, String value, String className, String methodName, int verbosity) {
        this.logId=logId;
        this.timestamp=timestamp;
        this.key=key;
        this.value=value;
        this.className=className;
        this.methodName=methodName;
        this.verbosity=verbosity;
    }

    public void writeJson(JsonWriter writer) throws Exception {
        // timestamp is written in seconds
        double t=timestamp/1000.0;
        // Fractional seconds are kept, so a timestamp of 1234567 ms is written as 1234.567.
        writer.beginObject();
        writer.name("logId").value(logId);
        writer.name("timestamp").value(t);
        writer.name("key").value(key);
        writer.name("value").value(value);
        // The JSON keys are class and method, not the field names.
        writer.name("class").value(className);
        writer.name("method").value(methodName);
        writer.name("verbosity").value(verbosity);
        writer.name("version").value(version);
        writer.name("minorVersion").value(minorVersion);
        writer.name("systemVersion").value(systemVersion);
        writer.endObject();
    }

    @Override
    public String toString() {
        return StringUtils.toKeyValueString(
            "logId", logId,
            "timestamp", Long.toString(timestamp),
            "key", key,
            "value", value,
            "class", className,
            "method", methodName,
            "verbosity", Integer.toString(verbosity),
            "version", version,
            "minorVersion", Integer.toString(minorVersion),
            "systemVersion", systemVersion);
    }
}
