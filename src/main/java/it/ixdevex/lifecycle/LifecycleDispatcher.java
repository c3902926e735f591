/*
 * Singleton fan-out that ActivityLifecycleRegistrar uses below API 14. It keeps a list of
 * LifecycleListeners. For each lifecycle call it receives, it copies the list under a lock and
 * then calls every listener outside that lock. The copy lets listeners be added during a dispatch
 * without disturbing the loop; a listener added mid-dispatch only sees later events. The class
 * offers no way to remove a listener.
 */
package it.ixdevex.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class LifecycleDispatcher implements LifecycleListener {

    private static final LifecycleDispatcher INSTANCE = new LifecycleDispatcher();

    public static LifecycleDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach the shared list.
     */
    private LifecycleDispatcher() {
    }

    /**
     * Guarded by its own monitor; every access in this class synchronizes on it.
     */
    private ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    void addListener(LifecycleListener toAdd) {
        synchronized (listeners) {
            listeners.add(toAdd);
        }
    }

    /**
     * Returns null rather than an empty array when nothing is registered, which is why every
     * callback checks for null.
     */
    private Object[] snapshotListeners() {

        Object[] snapshot = null;

        synchronized (listeners) {
            if (listeners.size() > 0) {
                snapshot = listeners.toArray();
            }
        }

        return snapshot;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Listeners run in registration order, and an exception from one stops the rest for that
        // event.
        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityStarted(activity);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        Object[] snapshot = this.snapshotListeners();
        if (snapshot != null) {
            for (Object object : snapshot) {
                ((LifecycleListener) object).onActivityDestroyed(activity);
            }
        }
    }
}
