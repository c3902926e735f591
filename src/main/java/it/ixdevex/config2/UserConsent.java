package it.ixdevex.config2;

import android.content.SharedPreferences;

import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.config.PreferenceStore;
import it.ixdevex.tracer.model.ServerResponse;
import it.ixdevex.tracking.TrackingState;
import it.ixdevex.util.Logger;

import java.net.URL;

/**
 * Consent gates for analytics and crash reports, read from stored preferences and combined with
 * TrackingState overrides.
 */
public class UserConsent {
    private static final String TAG = UserConsent.class.getSimpleName();

    // --- Debug and Log-Level Queries ---

    private static boolean hasVerbosityAtLeast(int level) {
        // A call passes when the configured verbosity is at or above the requested level. For
        // example, configured 3 allows level 2 and blocks level 4.
        return AppDetails.getVerbosityLevel() >= level;
    }

    // --- Collection and Processing Decisions ---

    /**
     * Returns true when basic analytics data may be gathered.
     */
    public static boolean isAnalyticsEnabled() {
        // Implicit logging must be on before the stored consent is even read.
        if (!TrackingState.isImplicitLog()) return false;
        return isAnalyticsAllowed();
    }

    /**
     * Returns true when the app's own records (user log) may be gathered.
     */
    public static boolean isUserLogEnabled() {
        // User logging must be on. After that, the same analytics consent as
        // isAnalyticsEnabled decides.
        if (!TrackingState.isUserLog()) return false;
        return isAnalyticsAllowed();
    }

    /**
     * Analytics may be accumulated when the tracking state forces it,
     * OR when the user has granted consent.
     */
    private static boolean isAnalyticsAllowed() {
        // The forced flag short-circuits, so the stored preference is only read when nothing
        // forces the choice. Only 0 counts as consent; -1 (unanswered) and 1 (denied) both return
        // false.
        return TrackingState.isSilentLog() ||
                readAnalyticsPreference() == 0;
    }

    /**
     * @return true when crash logging is on and either the tracking state
     *         forces crash reporting, or the user has granted it or has not
     *         answered yet.
     */
    private static boolean isCrashReportOptInOrUnset() {
        // Crash logging off wins over every other setting, including the forced flag.
        if (!TrackingState.isCrashLog()) return false;

        if (TrackingState.isSilentLog()) return true;

        final int preference = readCrashReportPreference();
        // Unlike the analytics check, "not answered yet" (-1) counts here as allowed. Only an
        // explicit 1 blocks.
        if (preference == 0 || preference == -1) return true;

        return false;
    }

    /**
     * Returns true when analytics operations are allowed at the given log level.
     * Requires that the basic analytics gate is open AND the log-level passes.
     *
     * @param level log verbosity (DEBUG, INFO, ...)
     */
    public static boolean isAnalyticsAllowedAtLevel(int level) {
        if (!isAnalyticsEnabled()) return false;
        return hasVerbosityAtLeast(level);
    }

    /**
     * Returns true when user-log records are allowed at the given log level.
     *
     * @param level log verbosity (DEBUG, INFO, ...)
     */
    public static boolean isUserLogEnabledAtLevel(int level) {
        if (!isUserLogEnabled()) return false;
        return hasVerbosityAtLeast(level);
    }

    /**
     * Returns true when crash reports may be uploaded at the given log level.
     *
     * @param level log verbosity (DEBUG, INFO, ...)
     */
    public static boolean isCrashReportAllowedAtLevel(int level) {
        if (!isCrashReportOptInOrUnset()) return false;
        return hasVerbosityAtLeast(level);
    }

    /**
     * Validates a server response and applies any configuration changes.
     *
     * @param response the server response object
     * @return the response code (0 when successful)
     */
    public static int applyServerResponse(ServerResponse response) {
        final Integer code = response.getCode();
        // Any non-zero code is returned at once and no configuration is applied. Callers then see
        // the server's code unchanged.
        if (code != 0) return code;

        // Both values are optional in the response; null means keep the current setting.
        final String newUrl = response.getLogServerAddress();
        final Integer newVerbosity = response.getForcedVerbosityLevel();

        if (newUrl != null) {
            try {
                // The URL is only parsed, not opened. A malformed address throws, is logged, and
                // leaves the stored URL untouched.
                new URL(newUrl); // validation
                final String currentUrl = AppDetails.getServerAddress();

                // Writes only on a real change, so repeated identical responses do not rewrite the
                // setting.
                if (currentUrl == null || !currentUrl.equals(newUrl)) {
                    Logger.verbose(TAG, "ElaborateResponse> Update server URL");
                    AppDetails.setServerAddress(newUrl);
                }
            } catch (Exception e) {
                Logger.errorException(TAG, e);
            }
        }

        // Comparing an int with the Integer unboxes it, which is why the null check must come
        // first.
        if (newVerbosity != null && AppDetails.getVerbosityLevel() != newVerbosity) {
            Logger.verbose(TAG, "ElaborateResponse> Update verbosity level");
            AppDetails.setVerbosityLevel(newVerbosity);
        }

        return code;
    }

    /**
     * Returns true when the user has already answered the analytics prompt,
     * or when the tracking state forces the choice.
     */
    public static boolean hasAnalyticsChoice() {
        // True when the preference holds either 0 or 1. Only the -1 default means the prompt is
        // still pending.
        return TrackingState.isSilentLog() ||
                readAnalyticsPreference() != -1;
    }

    /**
     * Returns the crash-reporting preference according to the current analytics status.
     *
     * - If crash reporting is forced or analytics consent was granted, returns granted (0).
     * - Otherwise returns the preference saved by the user.
     */
    public static int getEffectiveCrashReportPreference() {
        final int crashPref;

        // Analytics consent implies crash-report consent, so the crash preference is not read in
        // that case.
        if (TrackingState.isSilentLog() ||
                readAnalyticsPreference() == 0) {
            crashPref = 0;
        } else {
            // otherwise use what the dialog saved for crash-report
            crashPref = readCrashReportPreference();
        }

        return crashPref;
    }

    /**
     * Returns true when no override applies and neither the analytics nor
     * the crash-report preference is granted.
     */
    public static boolean isNothingGranted() {
        // All three conditions must hold: nothing is forced, and neither stored preference is 0.
        return !TrackingState.isSilentLog() &&
                readAnalyticsPreference() != 0 &&
                readCrashReportPreference() != 0;
    }

    // --- Preference Helpers ---
    // Stored values: 0 = granted, 1 = denied, -1 = not answered yet.

    private static int readAnalyticsPreference() {
        // The default of -1 is what marks the "not answered yet" state for a missing key.
        return PreferenceStore.getPreferences()
                .getInt("user_pref_analytics", -1);
    }

    private static int readCrashReportPreference() {
        return PreferenceStore.getPreferences()
                .getInt("user_pref_crashreport", -1);
    }

    public static void setAnalyticsPreference(boolean enabled) {
        final SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
        // Only 0 or 1 is ever written, so -1 can only come from a missing key.
        editor.putInt("user_pref_analytics", enabled ? 0 : 1);
        // commit() writes synchronously. The value is on disk before the dialog finishes and the
        // trigger reruns.
        editor.commit();
    }

    public static void setCrashReportPreference(boolean enabled) {
        final SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
        editor.putInt("user_pref_crashreport", enabled ? 0 : 1);
        editor.commit();
    }

}
