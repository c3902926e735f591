/*
 * Static helpers behind TTracer start-up and settings. The enabled flag, server address and
 * verbosity level live in PreferenceStore's shared preferences; each is read with a default and
 * written with a synchronous commit. AppContext.start calls the check methods before anything
 * starts. Each check logs a Log.wtf hint and returns false instead of throwing, and several also
 * turn their own exceptions into false. getServerUrl chooses between a stored address and a built
 * default that depends on AppContext's debug flag and the manifest's application id.
 */
package it.ixdevex.ttracer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

import it.ixdevex.config.AppConfig;
import it.ixdevex.config.PreferenceStore;
import it.ixdevex.config2.PermissionDialogActivity;
import it.ixdevex.config2.UserConsent;
import it.ixdevex.tracking.ActivityTracker;
import it.ixdevex.util.AppInfo;
import it.ixdevex.util.IdGenerator;
import it.ixdevex.util.Logger;

public class AppDetails {
    /**
     * Log tag passed to Logger.errorException when a caught exception is reported.
     */
    private static final String tag = AppDetails.class.getSimpleName();

    /**
     * Joins the tracker's session key and a random hex string with a dot; each call gets a new
     * random part.
     */
    public static String getReleaseId() {
        return ActivityTracker.INSTANCE.getSessionKey() + "." + IdGenerator.generateRandomHex();
    }

    /**
     * Defaults to true, so TTracer stays enabled until disable() writes false. AppContext.start
     * skips all set-up while this is false.
     */
    public static boolean isEnabled() {
        return PreferenceStore.getPreferences().getBoolean("ttracer_enabled", true);
    }

    public static void disable() {
        SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
        editor.putBoolean("ttracer_enabled", false);
        // commit writes synchronously, so a following isEnabled already sees false; its success
        // result is not checked.
        editor.commit();
    }

    public static String getApplicationId(Context context) {
        String id = AppDetails.readMetaData(context, String.class, "ttracer.applicationId");
        // readMetaData gives null for a missing key, a missing bundle or a failed read, and all of
        // these are reported here as unknown.
        return id != null ? id : "unknown";
    }

    public static String getAppName() {
        String appName = "unknown";
        // AppContext.start must have stored the application first, or this is null.
        Application application = AppContext.getApplication();
        // labelRes is 0 when the manifest gives no label resource, so the name stays unknown.
        int label = application.getApplicationInfo().labelRes;
        if (label != 0) {
            appName = application.getString(label);
        } else {
            Log.e(AppConfig.TAG, "Your application hasn't a name. Please set \"android:label\" of <application> tag in your application manifest!");
        }
        return appName;
    }

    public static URL getServerUrl(boolean useDefault) throws URISyntaxException, MalformedURLException {
        URL url;
        String locationUrl = getServerAddress();
        // A stored address is used unless the caller forces the default, and a null or empty one
        // also falls back. For example, useDefault false with a stored address returns that
        // address unchanged.
        if (useDefault || TextUtils.isEmpty(locationUrl)) {
            boolean isInDebug = AppContext.isDebug();
            String path = isInDebug ? "/mscoll/mspub/put" : "/msprod/mspub/put";
            // A JVM setting (tests, stand-in) may point the default host elsewhere; a device keeps it.
            String host = System.getProperty("ttracer.collector.host", "collector.example");
            if (!isInDebug) {
                // The production host may depend on the application id
                String id = AppDetails.readMetaData(AppContext.getApplication(), String.class, "ttracer.applicationId");
                // An id with no entry in the map keeps the default host.
                if (AppConfig.HOSTS_BY_ID.containsKey(id)) {
                    // There is a particular server for the client
                    host = AppConfig.HOSTS_BY_ID.get(id);
                }
            }
            url = new URI("https", host, path, "urln=ttrace", null).toURL();
        } else {
            // A stored address without a known protocol throws MalformedURLException to the
            // caller.
            url = new URL(locationUrl);
        }
        return url;
    }

    public static boolean hasServerAddress() {
        // Null and empty both count as no address, the same test getServerUrl uses.
        return !TextUtils.isEmpty(getServerAddress());
    }

    /**
     * After the user denies crash reports, TTracer switches itself off unless some consent is
     * still granted or forced.
     */
    public static void onCrashReportDenied() {
        if (UserConsent.isNothingGranted()) {
            disable();
        }
    }

    public static String getServerAddress() {
        // Null until setServerAddress stores a value.
        return PreferenceStore.getPreferences().getString("server_logserveraddress", null);
    }

    public static void setServerAddress(String address) {
        SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
        editor.putString("server_logserveraddress", address);
        editor.commit();
    }

    public static int getVerbosityLevel() {
        // Returns 5 until setVerbosityLevel stores a value.
        return PreferenceStore.getPreferences().getInt("server_forcedverbositylevel", 5);
    }

    public static void setVerbosityLevel(int verbosityLevel) {
        SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
        editor.putInt("server_forcedverbositylevel", verbosityLevel);
        editor.commit();
    }

    /**
     * Check the permissions needed by TTracer.
     *
     * @param application the host application
     * @return true if all permission has been setted, false otherwise.
     */
    public static boolean checkPermissions(Application application) {
        try {
            PackageManager pm = application.getPackageManager();
            String pkgName = application.getPackageName();
            boolean check = true;

            // Every required permission is checked and each missing one is logged, instead of
            // stopping at the first, so a single run shows the full list to add.
            for (String requiredPermission : AppConfig.REQUIRED_PERMISSIONS) {
                if (pm.checkPermission(requiredPermission, pkgName) != PackageManager.PERMISSION_GRANTED) {
                    Log.wtf(AppConfig.TAG, "Warning - TTracer initialization fail!\n"
                            + "Please grant \"" + requiredPermission + "\" permission in the application manifest.\n"
                            + "<uses-permission android:name=\"" + requiredPermission + "\" />");
                    check = false;
                }
            }

            return check;
        } catch (Exception e) {
            // Any failure while querying the package manager counts as a failed check.
            Logger.errorException(tag, e);
            return false;
        }
    }

    /**
     * Check the permissions "GET_TASKS"
     *
     * @param application the host application
     * @return true if all permission has been setted, false otherwise.
     */
    public static boolean hasTaskPermission(Application application) {
        // Unlike the other checks this one catches nothing, so a package manager failure reaches
        // the caller.
        return application.getPackageManager().checkPermission(android.Manifest.permission.GET_TASKS, application.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check the metadata "ttracer.applicationId" and its format.
     *
     * @param application the host application
     * @return true if the metadata has been setted and is formally correct, false otherwise.
     */
    public static boolean checkApplicationId(Application application) {
        try {
            boolean check = true;
            // A non-string value fails the cast inside readMetaData and also reads as null. A
            // purely numeric android:value is stored in the bundle as an integer, so it lands in
            // the missing-id branch.
            String id = AppDetails.readMetaData(application, String.class, "ttracer.applicationId");
            if (id != null) {
                // Pattern.matches needs the whole id to match ID_PATTERN, not just part of it.
                if (!Pattern.matches(AppConfig.ID_PATTERN, id)) {
                    // ID wrong!
                    Log.wtf(AppConfig.TAG, "Warning - TTracer initialization fail!\n"
                            + "Your application id \"" + id + "\" isn't formally correct. Please check the value.");
                    check = false;
                }
            } else {
                Log.wtf(AppConfig.TAG, "Warning - TTracer initialization fail!\n"
                        + "Please add metadata \"ttracer.applicationId\" in the application manifest (under <application> tag) with your ID.\n"
                        + "<meta-data android:name=\"ttracer.applicationId\" android:value=\"IDXXXXX\" />");
                check = false;
            }
            return check;
        } catch (Exception e) {
            Logger.errorException(tag, e);
            return false;
        }
    }

    /**
     * Checks that the permission dialog activity is declared in the manifest,
     * unless {@link TTracerFeature#SILENT_LOG} has been requested.
     *
     * @param application The application that hosts TTracer.
     * @return true if the check is passed, false otherwise.
     */
    public static boolean checkFeatures(Application application, TTracerFeature... logFeatures) {
        try {
            boolean result = true;
            boolean hasSilentFeature = false;
            // Scanning stops at the first SILENT_LOG. An empty array leaves the flag false, so the
            // dialog activity is then required.
            for (TTracerFeature logFeature : logFeatures) {
                if (logFeature == TTracerFeature.SILENT_LOG) {
                    hasSilentFeature = true;
                    break;
                }
            }
            if (!hasSilentFeature) {
                // hasActivity returns null when the lookup failed, and that is treated the same as
                // an undeclared activity, so the check fails.
                Boolean hasDialogActivity = hasActivity(application, PermissionDialogActivity.class.getName());
                if (hasDialogActivity == null || !hasDialogActivity) {
                    Log.wtf(AppConfig.TAG, "Warning - TTracer initialization fail!\n"
                            + "Please add it.ixdevex.config2.PermissionDialogActivity activity in the application manifest (under <application> tag).\n"
                            + "<activity android:name=\"it.ixdevex.config2.PermissionDialogActivity\"\n"
                            + "android:excludeFromRecents=\"true\"\n"
                            + "android:finishOnTaskLaunch=\"true\"\n"
                            + "android:launchMode=\"singleInstance\"" + "android:theme=\"@style/TTracer.Dialog\" />");
                    result = false;
                }
            }

            return result;
        } catch (Exception e) {
            Logger.errorException(tag, e);
            return false;
        }
    }

    private static <T> T readMetaData(Context context, Class<T> type, String metaName) {
        // Stays null when the bundle is absent, the key is absent, or the value is not of the
        // requested type.
        T value = null;
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // Bundle.get returns null for an absent key, and casting null succeeds. A value of
                // another type makes cast throw ClassCastException, which is caught below, so the
                // caller sees null.
                value = type.cast(metaData.get(metaName));
            }
        } catch (Exception e) {
            Logger.errorException(tag, e);
        }

        return value;
    }

    /**
     * Check if in the application is present the {@code activityClassName}.
     *
     * @param context           The context of application
     * @param activityClassName The fully qualified class name of the activity
     * @return true if the Activity is present, false otherwise, or null if the check failed.
     */
    private static Boolean hasActivity(Context context, String activityClassName) {
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // GET_ACTIVITIES fills packageInfo.activities. When the package declares no activities
            // the array can be null; the loop's exception then lands in the catch, which returns
            // null.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo activity : activities) {
                // ActivityInfo.name holds the fully qualified class name, so the caller passes
                // Class.getName().
                if (activity.name.equals(activityClassName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Logger.errorException(tag, e);
            return null;
        }
    }

    public static boolean checkSupportLibrary() {
        boolean hasLib = true;
        // Constructing FragmentActivity forces its class to load. If the support library is
        // absent, the NoClassDefFoundError is an Error and lands in the catch below; exceptions
        // are not caught.
        try {
            // Do nothing - just to check if the lib is present
            new FragmentActivity();
        } catch (Error e) {
            Log.wtf(AppConfig.TAG, "Android support library not found!\n"
                    + "Please check your project!\n"
                    + "https://developer.android.com/tools/support-library/setup.html");
            hasLib = false;
        }
        return hasLib;
    }

    public static boolean checkLogFeatures(TTracerFeature[] logFeatures) {
        boolean check = false;
        for (TTracerFeature logFeature : logFeatures) {
            // Passes when any one of CRASH_LOG, IMPLICIT_LOG or USER_LOG appears. For example,
            // {WIFI_ONLY, SILENT_LOG} or an empty array fails, while {WIFI_ONLY, USER_LOG} passes.
            if (logFeature == TTracerFeature.CRASH_LOG || logFeature == TTracerFeature.IMPLICIT_LOG || logFeature == TTracerFeature.USER_LOG) {
                check = true;
                break;
            }
        }

        if (!check) {
            Log.wtf(AppConfig.TAG, "Wrong configuration!\n"
                    + "Select at least one of this features: TTFeature.CRASH LOG,  TTFeature.IMPLICIT_LOG or TTFeature.USER_LOG.");
        }
        return check;
    }

    public static boolean checkVersionName(Application application) {
        // Any non-null parse result counts as a valid version name.
        boolean check = AppInfo.parseVersion(application) != null;
        if (!check) {
            Log.wtf(AppConfig.TAG, "Wrong application version name!\n"
                    + "Check if versionName field, in the manifest.xml, has the follow format (RegEx): \"^[0-9]+\\.[0-9]+\\.[0-9]+$\".");
        }
        return check;
    }

    public static boolean checkSdkVersion() {
        // Passes on FROYO and every later API level.
        boolean check = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
        if (!check) {
            Log.wtf(AppConfig.TAG, "Wrong SDK version. SDK version must be greater than FROYO!");
        }
        return check;
    }

}
