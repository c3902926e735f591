/*
 * Turns every broadcast it receives, whatever its action, into a start request for
 * TrafficMonitorService carrying the snapshot action string, so the receiver only logs and
 * forwards.
 */
package it.ixdevex.timcheckapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.ixdevex.timcheckapp.service.TrafficMonitorService;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	log.timber.Logger.debug("NetworkChangeReceiver FIRED!");

    	log.timber.Logger.debug("RECEIVED %s", intent.getAction());

    	// Communicate to the TrafficMonitorService the need for an update
		// of the Data Consumption over time
		requestTrafficSnapshot(context);
    }
    
    /**
     * Builds an explicit intent that names the service class, so only TrafficMonitorService
     * receives it, and the action string is the only data sent because no extras are attached.
     */
    private void requestTrafficSnapshot(Context context) {
        log.timber.Logger.debug("updateTrafficJob");

        Intent localIntent = new Intent(context, TrafficMonitorService.class);
        localIntent.setAction("it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF");
        context.startService(localIntent);
	}

}
