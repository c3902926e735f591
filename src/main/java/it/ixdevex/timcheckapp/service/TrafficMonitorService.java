/*
 * Background worker that handles two traffic actions, one intent at a time, off the main thread.
 * The reset action clears the monitor's last table, also clears its fallback data when the OS API
 * level has changed, and then marks the reset as done in preferences. The snapshot action checks
 * that mark, then takes a snapshot and recomputes two mobile totals. The first total runs from the
 * start of the month and the second from the bundle reset date, and both are stored in preferences
 * before all home screen widgets are redrawn. Every step catches its own exceptions, so one
 * failing step does not stop the ones after it.
 */
package it.ixdevex.timcheckapp.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;
import it.ixdevex.timcheckapp.widget.VerticalAppWidget;

public class TrafficMonitorService extends IntentService{
	
	private static final String TAG = TrafficMonitorService.class.getSimpleName();

	SharedPreferences prefs;
	Context context;

	TrafficMonitor trafficMonitor;


	public TrafficMonitorService(){
		super(TAG);
		// Fields are filled here in the constructor, so prefs and trafficMonitor are set before
		// onHandleIntent can run.
		TimCheckApp.getComponent().inject(this);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) return;

		switch (intent.getAction()) {
		case "it.ixdevex.timcheckapp.RESET_FALLBACK_ACTION_TRAF": 
			log.timber.Logger.debug("RESET_FALLBACK_ACTION_TRAF received");
			resetTrafficAtBoot();
			// The flag is written even if the reset failed, because resetTrafficAtBoot swallows
			// all exceptions.
			prefs.edit().putBoolean("pref_resetFallbackExecuted", true).apply();

			break;	
		case "it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF":
			log.timber.Logger.debug("GET_SNAPSHOT_ACTION_TRAF received");
			// aggiorna lo stato solo se il reset fallback è stato fatto
			if(prefs.getBoolean("pref_resetFallbackExecuted", true )){
				updateTraffic();
				// Widgets are redrawn after the traffic values are written, so they read the new
				// preferences.
				updateAllWidgets();
			}


			break;	
		default: log.timber.Logger.debug("NOT IMPLEMENTED ACTION called");
		}


	}
	
	
	private void resetTrafficAtBoot(){
		try {
			log.timber.Logger.debug("resetTrafficAtBoot");
			trafficMonitor.clearLastTable();

			// With no stored value the default 0 never equals SDK_INT, so the first reset always
			// clears the fallback data.
			int osBuildNumLast = prefs.getInt("pref_osBuildNum", 0);
			int osBuildnumNew = Build.VERSION.SDK_INT;
			if (osBuildNumLast != osBuildnumNew) {
				log.timber.Logger.debug("resetFallback");
				trafficMonitor.clearFallback();
				// Written only after clearFallback returns, so a throw there retries on the next
				// reset action.
				prefs.edit().putInt("pref_osBuildNum", osBuildnumNew).apply();
			}
		}catch(Exception e){ e.printStackTrace();}
	}

	/**
	 * Aggiorna lo snapshot del traffico e i valori nelle preferences
	 */
	private void updateTraffic() {
		try {
			log.timber.Logger.debug("updateTraffic");
			// The initialized flag is set before takeSnapshot, so it stays true even if the
			// snapshot throws.
			prefs.edit().putBoolean("pref_trafficSnapshotInitialized", true).apply();
			trafficMonitor.takeSnapshot();

		}catch(Exception e){ e.printStackTrace();}
		// Both totals are recomputed even when the snapshot failed, from whatever the provider
		// already holds.
		updateMobileTraffic();
		initBundle();
	}


	/**
	 * Aggiorna il mobile traffic nelle preferences
	 */
	private void updateMobileTraffic() {
		String firstDayOfMonth = FormatUtils.getFirstDayOfMonth();

		Cursor cursor = null;
		try{
			// LIKE with no wildcard in "device" matches only rows whose packName is that value,
			// that is, the whole-device row and not individual apps.
			final String whereClause = "day >= ? AND packName LIKE ?";
			final String[] selectionArgs = new String[] {
					firstDayOfMonth, "device"};

			final String sortOrder = "MOBILE_TOT DESC";
			final Uri timeSliceByCategory = TrafficProviderNew.dayUri;
			cursor = getApplicationContext().getContentResolver().query(timeSliceByCategory, new String[] {
					"day",
					"packName",
					"SUM (mobileRx+mobileTx) AS MOBILE_TOT"
			},
					whereClause,
					selectionArgs,
					sortOrder
					);
			if(cursor != null && cursor.getCount() >0 ){
				int mobTotIndex = cursor.getColumnIndexOrThrow("MOBILE_TOT");
				long totMobile = 0;
				long currMob;
				while (cursor.moveToNext()) {
					currMob = cursor.getLong(mobTotIndex);
					// The loop keeps the last positive value in cursor order; rows 500, 200, 0
					// sorted descending give 200.
					if(currMob > 0)totMobile = currMob;
				}

				// Written only when the query returns rows; otherwise the previous traffCurrMob
				// value is kept.
				prefs.edit().putLong("traffCurrMob", totMobile).apply();
			}
		}
		catch(Exception e){ e.printStackTrace();}
		finally{
			if(cursor != null)cursor.close();
		}
	}



	private void initBundle() {
		log.timber.Logger.debug("initBundle");
		// Bundle totals are computed only after a bundle has been configured.
		if(prefs.getBoolean("bundleConfigured", false)){
			Cursor cursor = null;
			String resetDate = prefs.getString("bundleDate", null);
			// A missing or unknown period leaves typeInMilli at 0, and that value is still passed
			// to adjustDate.
			int resetType = prefs.getInt("bundlePeriod", -1);
			long typeInMilli = 0;

			if (resetType == 0) {
				// 86400000 ms is one day, 604800000 is seven days, and 2419200000 is 28 days; the
				// last needs the long suffix because it exceeds the int maximum 2147483647.
				typeInMilli = 86400000;
			} else if (resetType == 1) {
				typeInMilli = 604800000;
			} else if (resetType == 2) {
				typeInMilli =  2419200000l;
			}

			// The threshold is read only to be written back unchanged, so a missing key becomes
			// Long.MAX_VALUE once any rows are found.
			long th = prefs.getLong("bundleTh", Long.MAX_VALUE);

			try{

				final Uri timeSliceByCategory = TrafficProviderNew.appListUri;
				// se la data non si può calcolare resta quella salvata
				try {
					resetDate = FormatUtils.adjustDate(resetDate, typeInMilli);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor = getApplicationContext().getContentResolver().query(
						timeSliceByCategory, 
						new String[] {
								"day",
								"packName",
								"SUM (mobileRx+mobileTx) AS MOBILE_TOT"
						},

						"day >= ? AND packName LIKE ?",
								new String[] {
								resetDate, "device"
								},
								null);
				if(cursor != null && cursor.getCount() >0 ){
					int mobTotIndex = cursor.getColumnIndexOrThrow("MOBILE_TOT");
					long totMobile = 0;
					long currMob;
					while (cursor.moveToNext()) {
						currMob = cursor.getLong(mobTotIndex);
						if(currMob > 0)totMobile = currMob;
					}
					// Like traffCurrMob, this keeps the last positive row value and is left
					// untouched when the query returns no rows.
					prefs.edit().putLong("bundleTrMob", totMobile).apply();
					prefs.edit().putLong("bundleTh", th).apply();
				}
			}
			catch(Exception e){ e.printStackTrace();}
			finally{
				if(cursor != null)cursor.close();
			}
		}
	}

	private void updateAllWidgets() {
		try {
			log.timber.Logger.debug("updateAllWidgets");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), VerticalAppWidget.class));
			// onUpdate is called directly on a new provider instance, and only when at least one
			// vertical widget is placed.
			if(allWidgetIds.length > 0)
				new VerticalAppWidget().onUpdate(getApplicationContext(), appWidgetManager, allWidgetIds);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
