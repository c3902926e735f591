/*
 * Holds an in-memory set of per-app traffic records keyed by UID, plus one device-wide record, all
 * built during construction. The constructor first has statusFlagsProvider injected. It then takes
 * one of two paths. The fresh path creates a zero-traffic record for every installed app and
 * writes a zero snapshot of the apps and the device to the provider's last table. The other path
 * rebuilds the records from rows already in that table and adds any installed app not yet present.
 * The day of the loaded or written snapshot goes into currentDay, a static field shared by all
 * instances.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.StatusFlags;
import it.ixdevex.timcheckapp.trafficmonitor.util.TrafficDay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TrafficDataCache {


    /**
     * True only after a load from the last table found at least one row and finished without an
     * exception.
     */
    private boolean lastDataLoaded = false;
    /**
     * Static, so a setCurrentDay call on any instance changes the value that every instance
     * returns.
     */
    private static String currentDay;
    private AppTrafficData deviceTraffic = null;
    private HashMap<Integer, AppTrafficData> appTraffic = new HashMap<Integer, AppTrafficData>();


    public TrafficDataCache(Context mContext, boolean iniLast) {

        // Injection runs before loading because insertDailySnapshot needs statusFlagsProvider.
        TimCheckApp.getComponent().inject(this);

        if(iniLast) {
            log.timber.Logger.debug("GetPrevTrafficData initializing LASTTABLE");
            initializeTraffic(mContext);
        }else{
            refreshFromLast(mContext);
        }

    }

    private void refreshFromLast(Context context) {
        fetchAllFromLast(context);
    }

    /**
     * Package-private so that the member injector can assign it. It stays null until inject runs,
     * and insertDailySnapshot dereferences it.
     */
    javax.inject.Provider<StatusFlags> statusFlagsProvider;



    /**
     * Pairs the package name of one installed package with its display label.
     */
    class AppInfo {

        private String packageName;
        private String appLabel;

        public AppInfo(String packageName, String label) {
            this.packageName = packageName;

            this.appLabel = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppLabel() {
            return appLabel;
        }
    }

    /**
     * Packages that share a UID overwrite one another, so for each UID only the last package
     * returned by the package manager is kept. For example, two packages on UID 1000 leave a
     * single entry.
     */
    private HashMap<Integer, AppInfo> loadInstalledApps(Context context) {

        HashMap<Integer, AppInfo> installedApps = new HashMap<Integer, AppInfo>();

        PackageManager manager = context.getPackageManager();

        List<PackageInfo> packs = manager.getInstalledPackages(PackageManager.GET_META_DATA);

        for (PackageInfo p : packs) {

            int appUid = p.applicationInfo.uid;
            String appName = "";

            appName = p.applicationInfo.loadLabel(manager).toString();

            AppInfo app = new AppInfo(p.packageName, appName);

            installedApps.put(appUid, app);
        }

        return installedApps;

    }

    private void fetchAllFromLast(Context context) {
        // Query from last table all last saved traff
        Uri tableUri = TrafficProviderNew.lastUri;
        // The rows are read back by position below, so the order of these columns must match
        // indexes 0 to 6 used by the getters.
        String[] projection = {"day",
                "packName",
                "name",
                "uid",
                "traffTx",
                "traffRx",
                "networkType"};

        Cursor c = null;
        String day = null;
        try {
            c = context.getContentResolver().query(tableUri, projection, null, null, null);

            if (c != null) {
                int totRecords = c.getCount();
                log.timber.Logger.debug("Elements from LAST:%d", totRecords);

                if (totRecords > 0) {
                    setLastDataLoaded(true);

                    c.moveToFirst();

                    // Each row whose packName is "device" replaces the device record, so only the
                    // last such row counts. Every other row is stored under its UID, and a later
                    // row for the same UID replaces an earlier one.
                    for (int i = 0; i < totRecords; i++) {

                        day = c.getString(0);
                        String packName = c.getString(1);
                        String appName = c.getString(2);
                        int uid = c.getInt(3);
                        long txTraff = c.getLong(4);
                        long rxTraff = c.getLong(5);
                        int networkType = c.getInt(6);


                        log.timber.Logger.debug(String.format("%s %s %s, %s %s %s %s",day,packName,appName,uid,txTraff,rxTraff,networkType));

                        if (packName.equals("device")) {

                            if (deviceTraffic == null) {

                                deviceTraffic = new AppTrafficData(context, txTraff, rxTraff, packName, appName, uid, networkType);

                            } else {

                                synchronized (deviceTraffic) {

                                    deviceTraffic =  new AppTrafficData(context, txTraff, rxTraff, packName, appName, uid, networkType);

                                }

                            }

                        } else {

                            synchronized (appTraffic) {
                                appTraffic.put(uid,new AppTrafficData(context, txTraff, rxTraff, packName, appName, uid, networkType));
                            }

                        }
                        c.moveToNext();
                    }
                    // currentDay takes the day of the last row read.
                    setCurrentDay(day);
                }
            }

            //We scan installed apps and add the new ones

            HashMap<Integer, AppInfo> apps = loadInstalledApps(context);

            // Installed apps without a row in the table get a fresh record. This also runs when
            // the table is empty or the query returned null, but it is skipped if reading the rows
            // threw.
            for (Integer key : apps.keySet())
            {
                synchronized (appTraffic) {
                    if(!appTraffic.containsKey(key)) appTraffic.put(key,new AppTrafficData(context, key, apps.get(key).getPackageName(), apps.get(key).getAppLabel()));
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            log.timber.Logger.error(e, "fetchAllFromLast Error!");
            setLastDataLoaded(false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    private void initializeTraffic(Context context) {

        //GET ALL APPS
        HashMap<Integer, AppInfo> apps = loadInstalledApps(context);

        //INITIALIZE
        for (Integer key : apps.keySet())
        {

            synchronized (appTraffic) {
                appTraffic.put(key,new AppTrafficData(context, key, apps.get(key).getPackageName(), apps.get(key).getAppLabel()));
            }

        }

        setDeviceTraffic(new AppTrafficData(context)); //INITIALIZE THE DEVICE

        // The snapshot is written only after the app map and the device record are both filled,
        // and its return value is not used here.
        insertDailySnapshot(context, appTraffic);



    }

    /**
     * Writes one zero-traffic row for the device and one per app to the last table, all dated
     * today, and returns how many inserts the provider accepted, for example 4 for three apps plus
     * the device. When neither mobile nor Wi-Fi is connected, it writes nothing, leaves currentDay
     * unchanged and returns -2.
     */
    private int insertDailySnapshot(Context context, HashMap<Integer, AppTrafficData> appTraffic) {

        Uri tableUri = TrafficProviderNew.lastUri;
        ContentResolver resolver = context.getContentResolver();
        int row = 0;

        // Mobile is checked first and gives 0, Wi-Fi gives 1, and neither gives -2. The value is
        // used only for the device row; each app row takes its own record's network type.
        int networkType = statusFlagsProvider.get().isMobileConnected() ? 0 : statusFlagsProvider.get().isWifiConnected() ? 1 : -2;

        if (networkType == -2) {
            return -2;
        }

        String todayDate = TrafficDay.getTodayDate();

        setCurrentDay(todayDate);

        ContentValues contentValues = new ContentValues(7);
        contentValues.put("day", todayDate);
        contentValues.put("packName", "device");
        contentValues.put("name", "device");
        contentValues.put("uid", 0);
        contentValues.put("traffTx", 0L);
        contentValues.put("traffRx", 0L);
        contentValues.put("networkType", networkType);

        if (resolver.insert(tableUri, contentValues) != null) row++;

        // The loop walks a copy of the keys rather than the map's live key set.
        HashSet<Integer> appsUid = new HashSet<Integer>(appTraffic.keySet());

        for (int uid : appsUid) {
            AppTrafficData data = appTraffic.get(uid);

            String packName = data.getPackageName();
            String appName = data.getLabel();
            int uidApp = uid;
            int nType = data.getNetworkType();

            ContentValues values = new ContentValues(7);

            values.put("day", todayDate);
            values.put("packName", packName);
            values.put("name", appName);
            values.put("uid", uidApp);
            values.put("traffTx", 0L);
            values.put("traffRx", 0L);
            values.put("networkType", nType);

            if (resolver.insert(tableUri, values) != null) row++;
        }

        return row;
    }

    /**
     * Returns null until a device record has been set.
     */
    public AppTrafficData getDeviceTraffic() {
        if (deviceTraffic == null) {
            return null;
        } else {

            synchronized (deviceTraffic) {

                return deviceTraffic;
            }

        }
    }

    public void setDeviceTraffic(AppTrafficData traffic) {
        if (deviceTraffic == null) {
            this.deviceTraffic = traffic;
        } else {
            synchronized (deviceTraffic) {
                this.deviceTraffic = traffic;
            }
        }
    }

    /**
     * Returns the live map itself, not a copy; the lock is released as soon as the method returns.
     */
    public HashMap<Integer, AppTrafficData> getAppTraffic() {

        synchronized (appTraffic) {
            return appTraffic;
        }
    }

    public boolean isLastDataLoaded() {
        return lastDataLoaded;
    }

    public void setLastDataLoaded(boolean lastDataLoaded) {
        this.lastDataLoaded = lastDataLoaded;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        TrafficDataCache.currentDay = currentDay;
    }
}
