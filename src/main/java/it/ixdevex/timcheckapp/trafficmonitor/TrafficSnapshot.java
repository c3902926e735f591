/*
 * Captures one traffic reading for the device and for each UID that can be tied to a package or a
 * known system name. The constructor runs populate at once. It takes the device reading, lists the
 * entries under /proc/uid_stat and names each UID through PackageManager or SystemUidNames. When
 * no UID is found it falls back to apps that request INTERNET. It then builds a per-UID
 * AppTrafficData for every entry except this app's own package. isReady tells callers whether the
 * result has a device record and at least one UID record.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TrafficSnapshot {

  private final static String TAG = TrafficSnapshot.class.getSimpleName();

  private AppTrafficData deviceRecord=null;
  private HashMap<Integer, AppTrafficData> uidRecords=new HashMap<Integer, AppTrafficData>();
  private boolean ready = false;

  class AppEntry{
    private String packName;
    private String label;

    public AppEntry(String pkgName, String label){
      packName=pkgName;
      this.label=label;
    }

    public String getPackageName(){
      return packName;
    }
    public String getLabel(){
      return label;
    }
  }

  private String ownPackage;

  public TrafficSnapshot(Context c){
    ownPackage=c.getPackageName();
    log.timber.Logger.debug("bundleId=%s", ownPackage);
    populate(c);
  }

  private void populate(Context c){
    int i=0;
    boolean found=false;

    setDeviceRecord(new AppTrafficData(c));

    HashMap<Integer, AppEntry> apps = new HashMap<Integer,AppEntry>();
    String[] uidEntries;
    uidEntries=new File("/proc/uid_stat/").list();
    ArrayList<Integer> uids=new ArrayList<Integer>();

    if (uidEntries != null){
       for (i = 0; i < uidEntries.length; i++) {

           // Every entry name is parsed as an int, so a non-numeric name throws
           // NumberFormatException out of the constructor.
           int uid = Integer.parseInt(uidEntries[i]);

           //keep system UIDs (below 2000) and application UIDs (from 10000)
           if ((uid >= 0 && uid < 2000) || (uid >= 10000)) {
               uids.add(uid);
       }  }
    }

    log.timber.Logger.debug("UIDS trovati da /uid_stat=%d", uids.size());

    //match each UID with the installed applications, else with the known system UIDs
    final PackageManager pm = c.getPackageManager();
    for (i=0; i< uids.size();i++){
      found=false;
      // The installed list is fetched again for each UID; when several packages share a UID, the
      // last one seen is kept.
      for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
          if (info.uid == uids.get(i)) {
            String description = info.loadLabel(pm).toString();
            AppEntry entry = new AppEntry(info.packageName, description);
            apps.put(info.uid, entry);
            found = true;
          }  }
      if (!found){
        HashMap<Integer, String> systemUids = SystemUidNames.getUidNames();
        if ( systemUids.containsKey(uids.get(i)) ){
          String description = systemUids.get(uids.get(i));
          // A system UID uses its name as both package name and label.
          AppEntry entry = new AppEntry(description, description);
          apps.put(uids.get(i), entry);
    }  }  }

    // The INTERNET scan below runs whenever uids is empty, including when /proc/uid_stat is
    // missing or every entry fell outside the kept ranges.
    log.timber.Logger.debug("UIDS trovati da /uid_stat e PM=%d", apps.size());

    //no UIDs found in /proc/uid_stat: use the apps that request the INTERNET permission
    if ( uids.size() <= 0 ){
      //Scan all packages and save the UIDs with the INTERNET permission
      for (ApplicationInfo info : pm.getInstalledApplications(0)) {
          PackageInfo infoPack = null;
          try {
            infoPack = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = infoPack.requestedPermissions;
            if(requestedPermissions == null) continue;
            for (String permission : requestedPermissions) {
              // The containsKey check keeps the first package found for a shared UID.
              if (permission.equals("android.permission.INTERNET") && !apps.containsKey(info.uid)) {
              String description = info.loadLabel(pm).toString();
              AppEntry entry = new AppEntry(info.packageName, description);
              apps.put(info.uid, entry);
            }          }
          } catch (PackageManager.NameNotFoundException e) {
          }
      }
    }


    for (Integer key : apps.keySet()) {
      // The own-package comparison ignores case.
      if ( !( apps.get(key).getPackageName() ).equalsIgnoreCase(ownPackage) ) {
          //skip my package
          uidRecords.put(key, new AppTrafficData(c, key.intValue(), apps.get(key).getPackageName(), apps.get(key).getLabel()) );
      }
    }

    // Ready needs at least one UID record besides this app; the device record alone is not enough.
    if (deviceRecord!=null && deviceRecord.getPackageName()!=null
          && uidRecords!=null && uidRecords.size()>0){
      setReady(true);
    }

  }

  public AppTrafficData getDeviceRecord() {
      return deviceRecord;
  }

  public void setDeviceRecord(AppTrafficData deviceRecord) {
      this.deviceRecord = deviceRecord;
  }

  public HashMap<Integer,AppTrafficData> getUidRecords() {
      return uidRecords;
  }

  public boolean isReady() {
      return ready;
  }

  public void setReady(boolean ready) {
      this.ready = ready;
  }
}
