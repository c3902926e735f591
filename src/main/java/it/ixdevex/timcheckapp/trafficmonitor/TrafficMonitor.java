/*
 * Turns periodic traffic readings into daily per-package totals. takeSnapshot loads the previous
 * readings through TrafficDataCache and captures a fresh TrafficSnapshot. It adds the difference
 * between the two to the day-table rows of the device and of each UID. It then replaces the LAST
 * table contents with the fresh readings, so the next call has a baseline. The static snapshot,
 * lastSnapshot and day fields carry state between these steps and across instances. While writing
 * the LAST table it also checks for a device that shows traffic while no app does, and sets
 * preferences that switch per-UID reads to the /proc/uid_stat files.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.trafficmonitor.util.TrafficDay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class TrafficMonitor {

  private Context context;
  /**
   * Injected by TrafficMonitorMembersInjector; holds the two fallback flags.
   */
  SharedPreferences prefs;

    /**
     * Static and shared by all instances: insertLastTable reads the snapshot stored by the latest
     * takeSnapshot call.
     */
    static TrafficSnapshot snapshot = null;
    static TrafficDataCache lastSnapshot = null;

    /**
     * Day key taken from the cache in takeSnapshot; updateDayTable uses it for both the lookup and
     * the written rows, so it must be set before any day-table update.
     */
    static String day;
    static String enableKey = "enable";
    static String alarmKey = "alarm";

    public TrafficMonitor(Context context) {

        TimCheckApp.getComponent().inject(this);

        this.context = context;

    }


    /**
     * When true, AppTrafficData reads per-UID counters from /proc/uid_stat instead of
     * TrafficStats.
     */
    public boolean isFallbackEnabled() {
      return prefs.getBoolean("key_enabled_fallback", false);
    }


    private boolean isFallbackStepDeviceEnabled(Context ctx) {
      return prefs.getBoolean("key_enabled_fallbackStepDevice", false);
    }


    public synchronized void takeSnapshot() {

      ArrayList<String> collector = new ArrayList<String>();

      try {
        // The cached readings from the previous run are the baseline for the deltas; when the
        // cache reports no loaded data it is built again with the flag set to true.
        lastSnapshot = new TrafficDataCache(context,false);

        if ( lastSnapshot==null || !lastSnapshot.isLastDataLoaded() ) {
           log.timber.Logger.debug("takeSnapshot initialize LASTTABLE");
           lastSnapshot = new TrafficDataCache(context,true);

        }

        snapshot = new TrafficSnapshot(context);


        // Nothing is added to the day table unless the snapshot is ready, meaning it has a device
        // record and at least one UID record.
        if (lastSnapshot!=null && snapshot!=null && snapshot.isReady()) {

          // The keys are copied into a new set, and the loop then looks each record up in the
          // snapshot map.
          HashSet<Integer> storedKeys = new HashSet<Integer>( snapshot.getUidRecords().keySet() );
          day = lastSnapshot.getCurrentDay();

          AppTrafficData currentRecord = snapshot.getDeviceRecord();

          AppTrafficData previousDeviceData = null;
          if (lastSnapshot!=null) previousDeviceData = lastSnapshot.getDeviceTraffic();

          // Only the device row's result triggers a change notification on the day URI; the UID
          // updates in the loop below send none.
          if ( updateDayTable(currentRecord.getPackageName(), currentRecord, previousDeviceData, true) ) {
              context.getContentResolver().notifyChange(TrafficProviderNew.dayUri, null);
          }

          for (Integer key : storedKeys) {

            currentRecord = snapshot.getUidRecords().get(key);

            AppTrafficData previousData = null;
            // A UID missing from the previous run gets a null baseline, so updateDayTable writes
            // nothing for it on this pass; its reading becomes the baseline next time.
            if (lastSnapshot!=null) previousData = lastSnapshot.getAppTraffic().get(key);

            appendLog(currentRecord.getPackageName(), currentRecord, previousData, collector);

             updateDayTable(currentRecord.getPackageName(), currentRecord, previousData, false);
          }

          // Each entry starts with the same separator line followed by the name, so sorting orders
          // the log by package name.
          Collections.sort(collector);
          for (String line : collector) log.timber.Logger.debug(line);

        }

        if ( snapshot!=null && snapshot.isReady() ) {

            // Old baseline rows are removed before inserting, so the next run compares against
            // this snapshot.
            if (lastSnapshot != null) {
                Uri uri = TrafficProviderNew.lastUri;
                int deleted = context.getContentResolver().delete(uri, null, null);
                log.timber.Logger.debug("Cancelled %d record from TABLE LAST", deleted);
            }

            //Inserisci nuovo record in LASTTABLE
            int recInsTOT = insertLastTable(context);
            log.timber.Logger.debug("Inserted %d record in TABLE LAST", recInsTOT);

        }

      } catch (Exception ex) {
         ex.printStackTrace();
         log.timber.Logger.error( ex, "takeSnapshot Error data " );
      }

    }

    /**
     * Deletes every LAST table row; the static snapshot fields keep their values.
     */
    public synchronized void clearLastTable() {
          Uri uri = TrafficProviderNew.lastUri;
          int deleted = context.getContentResolver().delete(uri, null, null);
          log.timber.Logger.debug("Cancelled %d record from TABLE LAST", deleted);
        }


    private  int insertLastTable(Context ctx) {

      // Writes one LAST row for the device and one per UID, dated with TrafficDay.getToday(), and
      // counts only the inserts that returned a URI.
      int actualInsertionsCount = 0;
      int checkZeroTraffic = 0;

      Uri uri = TrafficProviderNew.lastUri;
      ContentResolver cr = ctx.getContentResolver();
      String today = TrafficDay.getToday();

      // Insert traffic Device(0) in database
      AppTrafficData devRecord = snapshot.getDeviceRecord();
      String packName = devRecord.getPackageName();
      int uid = devRecord.getUid();
      long sent = devRecord.getSent();
      long rec = devRecord.getReceived();

      int networkType = devRecord.getNetworkType();
      // A reading taken while no network was connected takes the type stored with the previous
      // device reading, if there is one, and keeps -1 otherwise.
      if (networkType == -1){
        if ( lastSnapshot!=null && lastSnapshot.getDeviceTraffic()!=null ) {
              networkType = lastSnapshot.getDeviceTraffic().getNetworkType();
        }
      }

      // Values are in KiB, so this fires once the device shows more than 500 KiB while neither
      // flag is set, e.g. 300 sent plus 250 received. The step flag then stays set until
      // clearFallback, so later runs skip this check and the full fallback below can only be
      // decided in this same run.
      if ( !isFallbackEnabled() && !isFallbackStepDeviceEnabled(ctx) && (sent+rec)>500 ) {
        checkZeroTraffic=1;
        activateFallbackStep();
      }

      ContentValues contentValues = new ContentValues(7);
      contentValues.put("day", today);
      contentValues.put("packName", packName);
      // The device row also uses its package name, "device", as its display name.
      contentValues.put("name", packName);
      contentValues.put("uid", uid);
      contentValues.put("traffTx", sent);
      contentValues.put("traffRx", rec);
      contentValues.put("networkType", networkType);

      Uri resultDevice = cr.insert(uri, contentValues);

      if (resultDevice != null) {
        actualInsertionsCount++;
      }


      // Insert traffic for each Uid(x) in database
      HashSet<Integer> storedKeys = new HashSet<Integer>( snapshot.getUidRecords().keySet() );
      boolean traffOkTrovato = false;

      for (Integer key : storedKeys) {

           AppTrafficData appRecord = snapshot.getUidRecords().get(key);

          packName = appRecord.getPackageName();
          String descr = appRecord.getLabel();
          sent = appRecord.getSent();
          rec = appRecord.getReceived();

          networkType = appRecord.getNetworkType();
          // Same inheritance as for the device row, looked up by UID.
          if (networkType == -1){
            if ( lastSnapshot!=null && lastSnapshot.getAppTraffic().get(key)!=null ) {
              networkType = lastSnapshot.getAppTraffic().get(key).getNetworkType();
            }
          }

          // Records whether any app row has non-zero traffic; this feeds only the fallback
          // decision below.
          if ( traffOkTrovato==false && (sent+rec)>0  ) {
            traffOkTrovato=true;
            log.timber.Logger.debug("TROVATO APP > 0!!!!!!");
          }

          ContentValues appValues = new ContentValues(7);
          appValues.put("day", today);
          appValues.put("packName", packName);
          appValues.put("name", descr);
          appValues.put("uid", key.intValue());
          appValues.put("traffTx", sent);
          appValues.put("traffRx", rec);
          appValues.put("networkType", networkType);

          Uri resultApp = cr.insert(uri, appValues);
          if (resultApp != null)
            actualInsertionsCount++;

        }

        // Full fallback is switched on only when this run set the step flag and every UID reading
        // was zero, e.g. a device at 600 KiB with all apps at 0; the flag is read again from
        // preferences.
        if ( !isFallbackEnabled() && checkZeroTraffic==1 && traffOkTrovato==false ) {
            activateFallback();
        }

        return actualInsertionsCount;

    }


//    return true if the day table record is updated (inserted OR modified)
    private boolean updateDayTable(String packageName, AppTrafficData fromMonitor, AppTrafficData fromLast, boolean isDevice) {

        // Adds the growth between the previous and current reading of one package to its row for
        // the stored day, matched on day and package name.
        log.timber.Logger.debug("##updateDayTable: %s", packageName);
        boolean result = false;


        // Records built by the two reading constructors are clamped to 0 or more, so for them this
        // test always passes.
        if (fromMonitor.getReceived() > -1 || fromMonitor.getSent() > -1) {



              log.timber.Logger.debug("##updateDayTable %s has traffic", packageName);

              long dRx = 0;
              long dTx = 0;
              // Without a previous reading both deltas stay 0 and nothing is written; this also
              // means fromLast is non-null inside the write block below.
              if (fromLast != null) {

                  dRx = fromMonitor.getReceived() - fromLast.getReceived();
                  dTx = fromMonitor.getSent() - fromLast.getSent();

                   log.timber.Logger.debug("##updateDayTable (1) dRx=%d dTx=%d", dRx, dTx);

                  // A drop is treated as a counter restart: if both readings are positive, the
                  // whole current value counts as new traffic, e.g. previous 500 and current 120
                  // give dRx 120; a current or previous value of 0 gives 0.
                  if (dRx < 0) {
                    if ( !(fromMonitor.getReceived()>0 && fromLast.getReceived()>0) ){
                      dRx = 0;
                    } else {
                      dRx = fromMonitor.getReceived();
                    }
                  }
                  if (dTx < 0) {
                    if ( !(fromMonitor.getSent()>0 && fromLast.getSent()>0) ){
                      dTx = 0;
                    } else {
                      dTx = fromMonitor.getSent();
                    }
                  }

                  log.timber.Logger.debug("##updateDayTable (2) dRx=%d dTx=%d", dRx, dTx);

                   }

              if (dRx > 0 || dTx > 0) {

                  //get type of traffic (MOBILE or WiFi) to save in the proper field in DB
                  int typeNet = -1;
                  // The type comes from the previous reading, so traffic since then is booked to
                  // the network active at the last snapshot; values other than 0 and 1 write no
                  // counter columns.
                  typeNet = fromLast.getNetworkType();

                  int uidAdd = fromMonitor.getUid();
                  //searching if there is already a record in the day table
                  String dayToSearch=day;
                  log.timber.Logger.debug("REFERRING DAY=" + dayToSearch);

                  Uri uri = TrafficProviderNew.dayUri;
                  ContentResolver cr = context.getContentResolver();

                  String[] proj = new String[] {"_id", "day", "packName", "name", "uid", "mobileRx", "mobileTx", "wifiRx", "wifiTx"};
                  // Only the first matching row is used.
                  Cursor cur = cr.query(uri, proj,
                          "day = ? AND packName = ?", new String[]{dayToSearch,packageName},
                          null);

                  if (cur != null && cur.getCount() > 0) {

                      cur.moveToFirst();

                      int idOfDay = cur.getInt(0);
                      String name = cur.getString(3);
                      int uidRetrieved = cur.getInt(4);
                      long mRx = cur.getLong(5);
                      long mTx = cur.getLong(6);
                      long wRx = cur.getLong(7);
                      long wTx = cur.getLong(8);

                      log.timber.Logger.debug("##updateDayTable fromDB: MobRx=%d  mobTx=%d wifiRx=%d wifiTx=%d", mRx, mTx, wRx, wTx);

                      cur.close();

                      // The row is updated by its id appended to the day URI, keeping the stored
                      // name and UID rather than the current ones.
                      Uri updateUri = Uri.withAppendedPath(TrafficProviderNew.dayUri, String.valueOf(idOfDay));

                      ContentValues values = new ContentValues(8);
                      values.put("day", day);
                      values.put("packName", packageName);
                      values.put("name", name);
                      values.put("uid", uidRetrieved);

                      // With a type of -1 only day, package, name and uid are written, so the
                      // counters keep their stored values.
                      if (typeNet == 0) {
                            values.put("mobileRx", checkOverflow(mRx + dRx,dRx));
                            values.put("mobileTx", checkOverflow(mTx + dTx,dTx));
                            values.put("wifiRx", wRx);
                            values.put("wifiTx", wTx);
                      } else if (typeNet == 1) {
                            values.put("mobileRx", mRx);
                            values.put("mobileTx", mTx);
                            values.put("wifiRx", checkOverflow(wRx + dRx,dRx));
                            values.put("wifiTx", checkOverflow(wTx + dTx,dTx));
                      }

                      int updateQueryResult = cr.update(updateUri, values, null, null);
                      if (updateQueryResult > 0) {

                        log.timber.Logger.debug("##updateDayTable Record UPDATED successfully");
                        if (typeNet == 0) {
                            log.timber.Logger.debug(String.format("%s %s %s, %s %s %s %s %s", dayToSearch, packageName, name, uidRetrieved, mRx + dRx, mTx + dTx, wRx, wTx));
                        } else {
                            log.timber.Logger.debug(String.format("%s %s %s, %s %s %s %s %s", dayToSearch, packageName, name, uidRetrieved, mRx, mTx, wRx + dRx, wTx + dTx));
                        }
                        result = true;

                      } else {
                        result = false;
                        log.timber.Logger.debug("##updateDayTable Error Updating record!");
                      }

                  } else {

                      if (cur != null) {
                        cur.close();
                      }

                      uri = TrafficProviderNew.dayUri;

                      ContentValues newValues = new ContentValues(8);
                      newValues.put("day", day);
                      newValues.put("packName", packageName);
                      String label = fromMonitor.getLabel();
                      newValues.put("name", label);
                      newValues.put("uid", uidAdd);

                      // For a new row the deltas are the day's first counts; with a type of -1 the
                      // counter columns are left out of the insert.
                      if (typeNet == 0) {
                        newValues.put("mobileRx", dRx);
                        newValues.put("mobileTx", dTx);
                        newValues.put("wifiRx",  0);
                        newValues.put("wifiTx", 0);
                      } else if (typeNet == 1) {
                        newValues.put("mobileRx", 0);
                        newValues.put("mobileTx", 0);
                        newValues.put("wifiRx",  dRx);
                        newValues.put("wifiTx",  dTx);
                      }

                      Uri sqlResult = cr.insert(uri, newValues);
                      if (sqlResult != null) {

                        log.timber.Logger.debug("##updateDayTable New record INSERTED successfully");
                        result = true;
                        if (typeNet == 0) {
                          log.timber.Logger.debug( String.format( "%s %s %s, %s %s %s %s %s", day, packageName, label, uidAdd, dRx, dTx, 0, 0 ) );
                        } else {
                          log.timber.Logger.debug( String.format( "%s %s %s, %s %s %s %s %s", day, packageName, label, uidAdd, 0, 0, dRx, dTx ) );
                        }

                        } else {
                        log.timber.Logger.debug("##updateDayTable Error Inserting New record!");
                        }
                  }

              }
        }

        return result;
    }

    /**
     * Returns the new total as an int, but once the total reaches Integer.MAX_VALUE the delta
     * alone is stored, e.g. a total of 2,147,483,700 with delta 300 stores 300.
     */
    private int checkOverflow(long value,long delta){
      log.timber.Logger.debug("##checkOverflow value=%d  delta=%d",value,delta);
      return (value >= Integer.MAX_VALUE)? (int) delta : (int) value;
    }


    /**
     * Adds one readable block per package to collector: current KiB received and sent, deltas
     * against the previous reading and the previous network type; the delta parts are left out
     * when there is no previous reading.
     */
    private void appendLog(CharSequence name, AppTrafficData traffic, AppTrafficData oldTraffic, ArrayList<String> collector) {
      //if some traffic detected I append it to a log
      if (traffic.getReceived() > -1 ||  traffic.getSent()>-1){

        StringBuilder sb=new StringBuilder("\n" + "----------------------------------------" + "\n" + name);
        sb.append(":\n");
        sb.append(String.valueOf(traffic.getReceived()));

        sb.append(" received");
        if (oldTraffic!=null){
          sb.append(" (delta=");
          sb.append(String.valueOf(traffic.getReceived() - oldTraffic.getReceived()));
          sb.append(")");
        }

        sb.append(", ");
        sb.append(String.valueOf(traffic.getSent()));
        sb.append(" sent");
        if (oldTraffic!=null){
          sb.append(" (delta=");
          sb.append(String.valueOf(traffic.getSent() - oldTraffic.getSent()));
          sb.append(")");

          sb.append(" TraffType=");

          sb.append( oldTraffic.getNetworkType() );
        }


        collector.add(sb.toString());
      }

    }


    /**
     * Removes both flags, so TrafficStats is used again and the device-traffic check in
     * insertLastTable can run again.
     */
    public void clearFallback() {
      prefs.edit().remove("key_enabled_fallback").apply();
      prefs.edit().remove("key_enabled_fallbackStepDevice").apply();

    }

    /**
     * Makes later UID constructions read from /proc/uid_stat.
     */
    private void activateFallback() {
      prefs.edit().putBoolean("key_enabled_fallback", true).apply();
      log.timber.Logger.debug("Fallback activated");
    }

    /**
     * Marks that the device-traffic check has fired, which stops insertLastTable from repeating
     * it.
     */
    private void activateFallbackStep() {
      prefs.edit().putBoolean("key_enabled_fallbackStepDevice", true).apply();
      log.timber.Logger.debug("Fallback STEP Device activated");
    }

}
