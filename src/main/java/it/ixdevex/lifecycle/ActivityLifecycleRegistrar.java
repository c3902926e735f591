/*
 * Routes a LifecycleListener to a source of activity events chosen by API level. Below 14 it joins
 * the LifecycleDispatcher singleton, which only delivers events when its methods are called
 * directly. From 14 on it is wrapped and registered on the Application.
 */
package it.ixdevex.lifecycle;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

public class ActivityLifecycleRegistrar {

    /**
     * Parsed once from the SDK string when the class loads.
     */
    public static final boolean SDK_BELOW_14 = (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH);

    public static void register(Application app, LifecycleListener listener) {
        if (SDK_BELOW_14) {
            registerLegacy(listener);
        } else {
            registerWithApplication(app, listener);
        }
    }

    private static void registerLegacy(LifecycleListener listener) {
        LifecycleDispatcher.getInstance().addListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void registerWithApplication(Application app, LifecycleListener listener) {
        app.registerActivityLifecycleCallbacks(new LifecycleCallbacksAdapter(listener));
    }
}
