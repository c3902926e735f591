/*
 * Lists the launcher apps on the device through the package manager, and stores a list of names in
 * shared preferences as one joined string. saveInstalledApps and loadInstalledApps use the same
 * preference key and convert through StringUtils.join and split.
 */
package it.ixdevex.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.config.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledApps {
    // Maps the package name of each launcher app to whether it is a system app.
    public static Map<String, Boolean> getLauncherApps() {
        PackageManager pm=AppContext.getApplication().getPackageManager();
        Intent intent=new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps=pm.queryIntentActivities(intent, 0);
        Map<String, Boolean> installedPackages=new HashMap<String, Boolean>(apps.size());
        // A package with several launcher activities appears once, with the system flag of the
        // first activity returned.
        for(ResolveInfo app : apps) {
            String packageName=app.activityInfo.packageName;
            boolean system=((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0);
            if(!installedPackages.containsKey(packageName)) {
                installedPackages.put(packageName, system);
            }
        }
        return installedPackages;
    }

    public static List<String> loadInstalledApps() {
        SharedPreferences settings=PreferenceStore.getPreferences();
        // A missing preference gives an empty list. The split keeps empty items, and the list
        // returned for stored data has a fixed size.
        return StringUtils.split(settings.getString("list_installed_app", null));
    }

    public static void saveInstalledApps(List<String> installedApps) {
        SharedPreferences settings=PreferenceStore.getPreferences();
        SharedPreferences.Editor editor=settings.edit();
        // Null items are stored as empty strings. A stored empty list reads back as an empty list.
        editor.putString("list_installed_app", StringUtils.join(installedApps));
        editor.commit();
    }
}
