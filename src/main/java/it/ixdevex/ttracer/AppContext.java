package it.ixdevex.ttracer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import it.ixdevex.config.AppConfig;
import it.ixdevex.crash.CrashHandler;
import it.ixdevex.crash.CrashListener;
import it.ixdevex.exception.ReportException;
import it.ixdevex.lifecycle.ActivityLifecycleRegistrar;
import it.ixdevex.network.NetworkChangeReceiver;
import it.ixdevex.report.SystemInfoTracker;
import it.ixdevex.tracking.TrackingState;

public class AppContext {
    private static Application application = null;
    private static boolean debug = true;

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void start(Application application, boolean debug, TTracerFeature... logFeatures) throws ReportException {
        start(application, debug, null, logFeatures);
    }

    public static void start(Application application, boolean debug, CrashListener crashListener, TTracerFeature... logFeatures) throws ReportException {

        // Init application
        AppContext.application = application;
        // Both are stored before any check. They stay set even when TTracer is disabled or a check
        // fails. The debug flag also picks the debug or release server path in
        // AppDetails.getServerUrl.
        AppContext.debug = debug;

        // Check to enable or disable TTracer
        if (AppDetails.isEnabled()) {
            Log.i(AppConfig.TAG, (debug ? "Degub" : "Release") + " application.");

            // Check all features and permissions
            boolean featureCheck = AppDetails.checkLogFeatures(logFeatures);
            boolean sdkCheck = AppDetails.checkSdkVersion();
            boolean versionCheck = AppDetails.checkVersionName(application);
            boolean permissionCheck = AppDetails.checkPermissions(application);
            boolean applicationIdCheck = AppDetails.checkApplicationId(application);
            boolean featuresCheck = AppDetails.checkFeatures(application, logFeatures);
            boolean supportLibCheck = AppDetails.checkSupportLibrary();
            
            if (!sdkCheck || !featureCheck || !versionCheck || !permissionCheck || !applicationIdCheck || !featuresCheck || !supportLibCheck) {
                Log.w(AppConfig.TAG, "TTracer not running!");
                // Thrown before anything is registered, so after a failed start no receiver, crash
                // handler or lifecycle callbacks are in place.
                throw new ReportException();
            }

            // Start TTracer
            configureFeatures(logFeatures, crashListener);
            registerConnectivityReceiver();
            installCrashHandler();
            registerLifecycleCallbacks();

            SystemInfoTracker.trackStart();
        } else {
            Log.w(AppConfig.TAG, "TTracer is disabled!");
        }
    }

    /**
     * Enables the tracking state flags for each requested feature and stores the crash listener.
     *
     * @param logFeatures to set up with TTracer
     */
    private static void configureFeatures(TTracerFeature[] logFeatures, CrashListener crashListener) {
        // A repeated feature just sets the same flag again. IMPLICIT_LOG and USER_LOG both set the
        // user-log flag.
        for (TTracerFeature feature : logFeatures) {
            switch (feature) {
                case CRASH_LOG:
                    TrackingState.setCrashLog(true);
                    break;
                case IMPLICIT_LOG:
                    TrackingState.setImplicitLog(true);
                    TrackingState.setUserLog(true);
                    break;
                case USER_LOG:
                    TrackingState.setUserLog(true);
                    break;
                case SILENT_LOG:
                    TrackingState.setSilentLog(true);
                    break;
                case WIFI_ONLY:
                    TrackingState.setWifiOnly(true);
                    break;
                case DEBUG_MODE:
                    TrackingState.setDebugMode(true);
                    break;
                default:
                    break;
            }
        }

        // Stored even when null, as happens through the shorter start overload.
        TrackingState.setCrashListener(crashListener);
    }

    private static void registerConnectivityReceiver() {
        NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application, and this class never unregisters it.
        application.registerReceiver(connectivityReceiver, filter);
    }

    private static void installCrashHandler() {
        // Start the new Crash handler
        new CrashHandler();
    }

    private static void registerLifecycleCallbacks() {
        ActivityLifecycleRegistrar.register(application, new ActivityLifecycleTracker());
    }

    /**
     * Stores the class name of the given activity; the lifecycle tracker skips
     * start and stop events of the activity with this name.
     *
     * @param activity the activity class to store
     */
    public static void ignoreActivity(Class<? extends Activity> activity) {
        // Matched against each activity's getClass().getName(), so passing a superclass does not
        // cover its subclasses.
        TrackingState.setIgnoredActivity(activity.getName());
    }
}
