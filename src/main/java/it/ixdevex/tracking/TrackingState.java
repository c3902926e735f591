package it.ixdevex.tracking;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.crash.CrashListener;

/**
 * Process-wide flags with no synchronization; every value starts false or null and resets when the
 * process restarts.
 */
public class TrackingState {

    private static boolean uploadEnabled = false;
    private static boolean sessionActive = false;
    private static boolean networkTracking = false;
    private static boolean crashReportingEnabled = false;
    private static boolean consentGiven = false;
    private static boolean trafficTracking = false;

    private static String sessionId = null;
    private static CrashListener settings = null;

    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static void setUploadEnabled(boolean enabled) {

        uploadEnabled = enabled;
    }

    public static boolean isNetworkTracking() {
        return networkTracking;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setNetworkTracking(boolean enabled) {

        networkTracking = enabled;
    }

    public static void setSessionActive(boolean active) {

        sessionActive = active;
    }

    public static boolean isCrashReportingEnabled() {
        return crashReportingEnabled;
    }

    public static void setCrashReportingEnabled(boolean enabled) {

        crashReportingEnabled = enabled;
    }

    public static boolean isConsentGiven() {
        return consentGiven;
    }

    public static void setConsentGiven(boolean given) {

        consentGiven = given;
    }

    /**
     * Traffic tracking is reported on only while AppContext was started in debug, so the setter
     * alone cannot turn it on.
     */
    public static boolean isTrafficTracking() {
        return AppContext.isDebug() && trafficTracking;
    }

    /**
     * Stores the request even after a release start; it takes effect only after a debug start.
     */
    public static void setTrafficTracking(boolean enabled) {


        trafficTracking = enabled;
    }

    public static void setSessionId(String id) {

        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static CrashListener getSettings() {
        return settings;
    }

    public static void setSettings(CrashListener config) {

        settings = config;
    }
}
