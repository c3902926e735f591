package it.ixdevex.timcheckapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import javax.inject.Inject;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;

/**
 * Starts the traffic service's fallback reset after boot, but only once the disclaimer has been
 * accepted.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

	@Inject SharedPreferences preferences;

	/**
	 * Injection runs in the constructor, so preferences is set before onReceive reads it.
	 */
	public BootCompleteReceiver() {
		TimCheckApp.getComponent().inject(this);  // Injection
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		log.timber.Logger.debug(intent.getAction());

		// If the Disclaimer has not been accepted yet
		if (this.preferences.getBoolean("pref_show_disclaimer", true)){
			log.timber.Logger.debug("Nothing to do before accepting Terms And Conditions ");
		} else {
			// Perform different operations based on the received action within the intent
			if(	action.equals("android.intent.action.BOOT_COMPLETED") ){
				log.timber.Logger.debug("BOOT_COMPLETED");

				// The flag is cleared on every boot, before the service start is requested.
				this.preferences.edit().putBoolean("pref_resetFallbackExecuted", false).apply();

				// An intent is made to start the service related to traffic analysis
				Intent localIntent = new Intent(context, TrafficMonitorService.class);
				localIntent.setAction("it.ixdevex.timcheckapp.RESET_FALLBACK_ACTION_TRAF");

				// Service start
				context.startService(localIntent);


			} else {
				log.timber.Logger.debug("NO CORRECT ACTION FIRED!");
			}
		}
	}

}
