/*
 * Adapts Android's Application.ActivityLifecycleCallbacks to a LifecycleListener by forwarding
 * every callback unchanged, with the same arguments. Equality and hash code follow the wrapped
 * listener, so two adapters around the same listener object compare equal.
 */
package it.ixdevex.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class LifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    private LifecycleListener listener;

    public LifecycleCallbacksAdapter(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Forwarding is direct, so an exception from the listener propagates into the framework's
        // dispatch.
        listener.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        listener.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        listener.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        listener.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        listener.onActivityDestroyed(activity);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same adapter or wraps the very same listener reference.
        // listener.equals is never consulted, so two equal but distinct listeners give unequal
        // adapters.
        boolean result = true;
        if (this != o) {
            if (!(o instanceof LifecycleCallbacksAdapter)) {
                result = false;
            } else {
                LifecycleCallbacksAdapter other = (LifecycleCallbacksAdapter) o;
                if (other.listener != listener) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal adapters hold the same listener object and so
        // share its hash.
        return this.listener.hashCode();
    }
}
