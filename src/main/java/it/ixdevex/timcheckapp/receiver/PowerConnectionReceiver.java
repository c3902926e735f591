package it.ixdevex.timcheckapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import javax.inject.Inject;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.DownloadService;

/**
 * Each power broadcast refreshes at most one dataset: the whitelist if stale, otherwise the apps
 * list if stale.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

	@Inject SharedPreferences preferences;

	public PowerConnectionReceiver() {
		TimCheckApp.getComponent().inject(this);  // Injection
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	log.timber.Logger.debug("PowerConnectionReceiver RECEIVED");

		// A default of 0 counts as never updated, so the first run always downloads. 86400000 ms
		// is 24 hours, and the refresh fires only when strictly more than that has passed.
		long last_whitelistDB_update_time = preferences.getLong("pref_wl_timestamp_last_update", 0);
     	
		// Whitelist older than one day
		if ( System.currentTimeMillis() > (last_whitelistDB_update_time + 86400000L) ) {
			log.timber.Logger.debug("Whitelist update needed");
			// An intent is made to start the service that downloads the Whitelist
			Intent localIntent = new Intent(context, DownloadService.class);
			localIntent.setAction("it.ixdevex.timcheckapp.DOWNLOAD_WHITELIST_ACTION_NET");
			context.startService(localIntent);
		} else {
			log.timber.Logger.debug("Whitelist: no update needed");

			// When a Whitelist update is started, the apps update check is skipped.
            
			long last_apps_update_time = preferences.getLong("pref_apps_timestamp_last_update", 0);

			if ( System.currentTimeMillis() > (last_apps_update_time + 86400000L) ) {
				log.timber.Logger.debug("apps update needed");
				// An intent is made to start the service related to the DB Handler
				Intent newIntent = new Intent(context, DBService.class);
				newIntent.setAction("it.ixdevex.timcheckapp.GET_APPS_ACTION_DB");
				context.startService(newIntent);
			} else {
				log.timber.Logger.debug("apps: no update needed");
			}

		}
	}
	
}
