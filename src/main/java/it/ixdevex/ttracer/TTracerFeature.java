package it.ixdevex.ttracer;

/**
 * The feature for TTracer
 */
public enum TTracerFeature {

    /**
     * start throws unless at least one of CRASH_LOG, IMPLICIT_LOG or USER_LOG is passed.
     */
    CRASH_LOG,
    IMPLICIT_LOG,
    USER_LOG,
    SILENT_LOG,
    WIFI_ONLY,
    DEBUG_MODE
}
