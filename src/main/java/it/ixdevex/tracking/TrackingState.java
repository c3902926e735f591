/*
 * Keeps process-wide static settings: flags for crash, user, implicit and silent logging, a
 * Wi-Fi-only flag, a debug request, one ignored activity class name and a crash listener. Every
 * field starts as false or null and keeps the last value set until the process ends. There is no
 * synchronization, so readers just see the plain static fields.
 */
package it.ixdevex.tracking;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.crash.CrashListener;

public class TrackingState {

    private static boolean crashLog = false;
    private static boolean userLog = false;
    private static boolean implicitLog = false;
    private static boolean silentLog = false;
    private static boolean wifiOnly = false;
    private static boolean debugMode = false;

    private static String ignoredActivity = null;
    /**
     * Stays null until setCrashListener is called, so callers of getCrashListener must handle
     * null.
     */
    private static CrashListener crashListener = null;

    public static boolean isCrashLog() {
        return crashLog;
    }

    public static void setCrashLog(boolean enabled) {

        crashLog = enabled;
    }

    public static boolean isImplicitLog() {
        return implicitLog;
    }

    public static boolean isUserLog() {
        return userLog;
    }

    public static void setImplicitLog(boolean enabled) {

        implicitLog = enabled;
    }

    public static void setUserLog(boolean enabled) {

        userLog = enabled;
    }

    public static boolean isSilentLog() {
        return silentLog;
    }

    public static void setSilentLog(boolean enabled) {

        silentLog = enabled;
    }

    public static boolean isWifiOnly() {
        return wifiOnly;
    }

    public static void setWifiOnly(boolean enabled) {

        wifiOnly = enabled;
    }

    /**
     * Debug mode is reported on only while AppContext was started in debug, so the setter
     * alone cannot turn it on.
     */
    public static boolean isDebugMode() {
        return AppContext.isDebug() && debugMode;
    }

    /**
     * Stores the request even after a release start; it takes effect only after a debug start.
     */
    public static void setDebugMode(boolean enabled) {


        debugMode = enabled;
    }

    public static void setIgnoredActivity(String className) {

        // Only one class name is held, so a second call replaces the first, and null clears it.
        ignoredActivity = className;
    }

    public static String getIgnoredActivity() {
        return ignoredActivity;
    }

    public static CrashListener getCrashListener() {
        return crashListener;
    }

    public static void setCrashListener(CrashListener listener) {

        // Passing null removes the current listener.
        crashListener = listener;
    }
}
