package it.ixdevex.timcheckapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import javax.inject.Inject;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.service.DBService;

/**
 * Forwards package added, removed and replaced events to DBService, passing the bare package name.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

	@Inject StringHolder appIdentity;
	@Inject SharedPreferences preferences;

	public PackageChangeReceiver() {
		TimCheckApp.getComponent().inject(this);  // Injection
	}

	@Override
	public void onReceive(final Context context, final Intent startIntent) {
		// Any exception, such as missing data or extras, is printed, and the broadcast ends with
		// no service started.
		try {
			Uri package_uri = startIntent.getData();
			String action = startIntent.getAction();
			Bundle extras = startIntent.getExtras();

			log.timber.Logger.debug(startIntent.getAction());
			log.timber.Logger.debug(startIntent.getExtras().toString());
			
			log.timber.Logger.debug(package_uri.toString());

			boolean isReplacing = extras.getBoolean(Intent.EXTRA_REPLACING);
			log.timber.Logger.debug("IS_REPLACING=%b", isReplacing);

			// The data URI has the form "package:name", so "package:com.example.app" yields
			// "com.example.app".
			String packageSplit = package_uri.toString().split(":")[1];
			log.timber.Logger.debug("package-split %s", packageSplit);
			
			// If self updating ignore..
			if (packageSplit.equals(appIdentity.getText())	) {
				log.timber.Logger.debug("Discard on pckg %s", packageSplit);
				return;
			}

			if (preferences.getBoolean("pref_show_disclaimer", true)) {
				log.timber.Logger.warn("Nothing to do before accepting Terms And Conditions ");

			} else {

				// On an update the system also sends REMOVED and ADDED with EXTRA_REPLACING true;
				// skipping those leaves REPLACED as the only update path.
				if(	action.equals(Intent.ACTION_PACKAGE_ADDED) ){
					log.timber.Logger.debug("PACKAGE_ADDED");
					// If the app was updated, we do not need to call the appsUpdate service
					if (isReplacing) {
						log.timber.Logger.debug("Package updating...");
					} else {
						// An intent is made to start the service related to the DB Handler
						Intent localIntent = new Intent(context, DBService.class);
						localIntent.setAction("it.ixdevex.timcheckapp.ADD_APP_ACTION_DB");
						localIntent.putExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB", packageSplit);
						context.startService(localIntent);
					}
				} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
					log.timber.Logger.debug("PACKAGE_REMOVED");
					// If the app was updated, we do not need to call the appsUpdate service
					if (isReplacing) {
						log.timber.Logger.debug("Package updating...");
					} else {
						// An intent is made to start the service related to the DB Handler
						Intent localIntent = new Intent(context, DBService.class);
						localIntent.setAction("it.ixdevex.timcheckapp.REMOVE_APP_ACTION_DB");
						localIntent.putExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB", packageSplit);
						context.startService(localIntent);
					}
				} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
					log.timber.Logger.debug("PACKAGE_REPLACED");
					// An intent is made to start the service related to the DB Handler
					Intent localIntent = new Intent(context, DBService.class);
					localIntent.setAction("it.ixdevex.timcheckapp.UPDATE_APP_ACTION_DB");
					localIntent.putExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB", packageSplit);
					context.startService(localIntent);
				} else {
					log.timber.Logger.error("UNKNOWN ACTION on PACKAGE FIRED!");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


}
