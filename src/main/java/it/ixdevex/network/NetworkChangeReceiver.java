/*
 * Forwards each connectivity broadcast to ActivityTracker as a network event, with a null activity
 * because handleEvent ignores the activity and params for NETWORKSTATUSRECEIVER.
 */
package it.ixdevex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.ixdevex.tracking.ActivityTracker;
import it.ixdevex.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "OnReceive\\NetworkChanged>");
        ActivityTracker.INSTANCE.handleEvent(null, ActivityTracker.EventSource.NETWORKSTATUSRECEIVER);
    }
}
