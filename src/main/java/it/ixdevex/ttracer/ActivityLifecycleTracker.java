package it.ixdevex.ttracer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import it.ixdevex.lifecycle.LifecycleListener;
import it.ixdevex.tracking.ActivityTracker;
import it.ixdevex.tracking.TrackingState;

public class ActivityLifecycleTracker implements LifecycleListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only start and stop are forwarded; the other callbacks do nothing.
        if (isOtherActivity(activity))
            ActivityTracker.INSTANCE.handleEvent(activity, ActivityTracker.EventSource.ACTIVITYLIFECYCLE, ActivityTracker.LifecycleEvent.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isOtherActivity(activity)) {
            ActivityTracker.INSTANCE.handleEvent(activity, ActivityTracker.EventSource.ACTIVITYLIFECYCLE, ActivityTracker.LifecycleEvent.STOP);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * True when no name is stored or the stored name differs. The stored value comes from
     * AppContext.ignoreActivity and is compared with the fully qualified class name, so only that
     * exact class is skipped.
     */
    private boolean isOtherActivity(Activity activity) {
        String ignoredActivity = TrackingState.getIgnoredActivity();
        return TextUtils.isEmpty(ignoredActivity) || !ignoredActivity.equals(activity.getClass().getName());

    }
}
