package it.ixdevex.database.model;

/**
 * Log entry with column names defined in database
 * There's no any type safety, get and set methods
 */
public class LogEntry {
    /**
     * Fields mirror log table columns; the version columns are not held here.
     */
    public String reportId;
    public long   timestamp;
    public String key;
    public String value;
    public int    verbosity;
    public String className;
    public String methodName;
}
