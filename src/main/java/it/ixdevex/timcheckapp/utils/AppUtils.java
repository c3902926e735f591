/*
 * Static helpers shared by the app's screens and AppScoreCalculator. One group looks up array
 * resources by name in a given package and reads entries from them: arrays named by the caller for
 * a permission's group text, image and protection data, and numbered families (applev,
 * det_app_perm, notiflev) whose first two entries bound an inclusive score range, scanned in order
 * until one holds the score. Another group queries PackageManager for icons, labels and permission
 * protection levels, and two methods list launcher apps, as ContentValues, that are running or
 * were recently used. The resource lookups catch failures and return 0, null or an empty string
 * instead of throwing.
 */
package it.ixdevex.timcheckapp.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import log.timber.Logger;

import it.ixdevex.timcheckapp.core.UsageStatsHelper;
import it.ixdevex.timcheckapp.database.RunningAppValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities methods
 */
public class AppUtils {

  /**
   * Returns the app group name
   *
   * @return String - the application group name
   */
  public static String getGroupName(Context context, String packageName, String resourceName) {
    // Index 0 of the named array is the returned text; a missing array or any exception leaves the
    // empty string.
    String result = "";
    try {
      Resources mResources = context.getResources();
      int idRes = mResources.getIdentifier(resourceName, "array", packageName);

      if (idRes != 0) {
        TypedArray resTypedArray = mResources.obtainTypedArray(idRes);
        result = resTypedArray.getString(0);
        resTypedArray.recycle();
      } else {
        Logger.warn("getGroupNameFromString: no resource found");
      }
    } catch (Exception e) {
      Logger.error(e, " - getGroupNameFromString");
    }
    return result;
  }

  public static int getImageResId(Context context, String packageName, String resourceName) {
    int result = 0;
    try {
      Resources mResources = context.getResources();
      int idRes = mResources.getIdentifier(resourceName, "array", packageName);

      // Index 1 of the array holds a drawable name, resolved in the same package; 0 comes back if
      // either the array or the drawable is missing.
      if (idRes != 0) {
        TypedArray resTypedArray = mResources.obtainTypedArray(idRes);
        String name = resTypedArray.getString(1);
        idRes = mResources.getIdentifier(name, "drawable", packageName);
        resTypedArray.recycle();
        if (idRes != 0) {
          result = idRes;
        } else {
          Logger.warn("getImageResIdFromString: no resource found");
        }
      }
    } catch (Exception e) {
      Logger.error(e, " - getImageResIdFromString");
    }
    return result;
  }

  /**
   * The caller owns the returned array and must recycle it, as calculateFormula does; null means
   * no array has that name or the lookup failed.
   */
  public static TypedArray getResourceArray(Context context, String packageName, String resourceName) {
    TypedArray dataRes = null;
    try {
      Resources mResources = context.getResources();
      int idRes = mResources.getIdentifier(resourceName, "array", packageName);
      if (idRes != 0) {
        dataRes = mResources.obtainTypedArray(idRes);
      } else {
        Logger.warn("getResourceFromString: no resource found");
      }
    } catch (Exception e) {
      Logger.error(e.getMessage(), " - getResourceFromString ");
    }
    return dataRes;
  }

  public static int getAppLevResourceId(Context context, String packageName, int score) {
    int idRes;
    String resourceName;
    TypedArray dataRes;
    int result = 0;
    try {
      Resources mResources = context.getResources();
      // Checks applev0 through applev5 in order and returns on the first whose inclusive range
      // from index 0 to index 1 holds the score; e.g. min 20 and max 40 match 20 through 40.
      // Missing bounds default to -1, matching only -1. No match gives 0, and so does a matching
      // range whose drawable is missing.
      for (int i = 0; i <= 5; i++) {
        resourceName = "applev" + i;
        idRes = mResources.getIdentifier(resourceName, "array", packageName);
        Logger.debug("idRes %d", idRes);
        if (idRes != 0) {
          dataRes = mResources.obtainTypedArray(idRes);
          int min = dataRes.getInt(0, -1);
          int max = dataRes.getInt(1, -1);
          if (min <= score && max >= score) {
            String imageName = dataRes.getString(2);
            Logger.debug("image %s", imageName);
            idRes = mResources.getIdentifier(imageName, "drawable", packageName);
            dataRes.recycle();
            return idRes;
          } else {
            dataRes.recycle();
          }
        } else {
          Logger.warn("getAppLevResourceIdFromScore: no resource found");
        }
      }
    } catch (Exception e) {
      Logger.error(e, " - getAppLevResourceIdFromScore");
    }
    return result;
  }

  public static long getAppLevColor(Context context, String packageName, int score) {
    int idRes;
    String resourceName;
    TypedArray dataRes;
    try {
      Resources mResources = context.getResources();
      for (int i = 0; i <= 5; i++) {
        resourceName = "applev" + i;
        idRes = mResources.getIdentifier(resourceName, "array", packageName);

        if (idRes != 0) {
          dataRes = mResources.obtainTypedArray(idRes);
          int min = dataRes.getInt(0, -1);
          int max = dataRes.getInt(1, -1);
          if (min <= score && max >= score) {
            String colorHex = dataRes.getString(4);
            Logger.debug("Color %s", colorHex);
            dataRes.recycle();
            // Index 4 is read as hex digits without a prefix; parsing as long lets an eight-digit
            // value with a high first byte, such as FF336699, fit where an int parse would throw.
            // A leading # makes the parse throw, which the catch turns into a 0 result.
            return Long.parseLong(colorHex, 16);
          } else {
            dataRes.recycle();
          }
        } else {
          Logger.warn("getAppLevColorFromScore: no resource found");
        }
      }
    } catch (Exception e) {
      Logger.error(e, " - getAppLevColorFromScore");
    }
    return 0;
  }


  public static int getPermLevResourceId(Context context, String packageName, int score) {
    int idRes;
    String resourceName;
    TypedArray dataRes;
    int result = 0;
    try {
      Resources mResources = context.getResources();
      // Scans det_app_perm1 through det_app_perm9; the same arrays feed getDetPermResourceId,
      // which takes the image at index 4 instead of index 2.
      for (int i = 1; i < 10; i++) {
        resourceName = "det_app_perm" + i;
        idRes = mResources.getIdentifier(resourceName, "array", packageName);

        if (idRes != 0) {
          dataRes = mResources.obtainTypedArray(idRes);
          int min = dataRes.getInt(0, -1);
          int max = dataRes.getInt(1, -1);
          if (min <= score && max >= score) {
            String imageName = dataRes.getString(2);
            idRes = mResources.getIdentifier(imageName, "drawable", packageName);
            dataRes.recycle();
            if (idRes != 0) {
              result = idRes;
            }
            return result;
          } else {
            dataRes.recycle();
          }
        } else {
          Logger.warn("getPermLevResourceFromScore: no resource found");
        }
      }
    } catch (Exception e) {
      Logger.error(e, " - getPermLevResourceFromScore");
    }
    return result;
  }


  public static int getDetPermResourceId(Context context, String packageName, int score) {
    int idRes;
    String resourceName;
    TypedArray dataRes;
    int result = 0;
    try {
      Resources mResources = context.getResources();
      // Same range scan as getPermLevResourceId, but a missing array is skipped without a warning
      // and failures are logged only at debug level.
      for (int i = 1; i < 10; i++) {
        resourceName = "det_app_perm" + i;
        idRes = mResources.getIdentifier(resourceName, "array", packageName);

        if (idRes != 0) {
          dataRes = mResources.obtainTypedArray(idRes);
          int min = dataRes.getInt(0, -1);
          int max = dataRes.getInt(1, -1);
          if (min <= score && max >= score) {
            //image to use
            String img = dataRes.getString(4);
            idRes = mResources.getIdentifier(img, "drawable", packageName);
            dataRes.recycle();
            if (idRes != 0) {
              result = idRes;
            }
            return result;
          } else {
            dataRes.recycle();
          }
        }
      }
    } catch (Exception e) {
      Logger.debug("error %s", e.getMessage());
    }

    return result;
  }

  /**
   * Get the icon of the application
   *
   * @param packageName - the package name of the app
   * @return Drawable - icon is the icon of the app
   */
  public static Drawable getAppIcon(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    Drawable icon;
    try {
      icon = pm.getApplicationIcon(packageName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // An uninstalled package gets the platform's default activity icon instead.
      icon = pm.getDefaultActivityIcon();
    }
    return icon;
  }

  static int normalizeScore(String packageName, int score) {
    if (score >= 0) {
      // Integer division: 30 becomes 50 and 7 becomes 11; raw scores above 60 give counts above
      // 100, and negative scores are returned unchanged.
      int normalizedScore = score * 100 / 60;
      Logger.debug("AppName: %s score=%d scoreNorm=%d", packageName, score, normalizedScore);
      score = normalizedScore;
    }
    return score;
  }

  public static ArrayList<ContentValues> getRunningApps(Context context) {
    int i;
    ArrayList<ContentValues> appListRuns = new ArrayList<>();
    String packageName;
    Set<String> runningPackages = new HashSet<>();

    PackageManager pm = context.getPackageManager();
    ContentValues cv;

    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
    // Package names from running processes, tasks and services go into one set, so a package seen
    // by several sources counts once.
    for (final ActivityManager.RunningAppProcessInfo runningProcessInfo : procInfos) {
      for (final String pkgNameFromPkgList : runningProcessInfo.pkgList) {
        if (!runningPackages.contains(pkgNameFromPkgList)) {
          runningPackages.add(pkgNameFromPkgList);
        }
      }
    }

    for (final ActivityManager.RunningTaskInfo runningTaskInfo : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
      if (!runningPackages.contains(runningTaskInfo.baseActivity.getPackageName())) {
        runningPackages.add(runningTaskInfo.baseActivity.getPackageName());
      }
    }

    for (final ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
      if (!runningPackages.contains(runningServiceInfo.service.getPackageName())) {
        runningPackages.add(runningServiceInfo.service.getPackageName());
      }
    }

    Logger.debug("runningPackages=%d", runningPackages.size());

    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(intent, 0);

    // Only packages with a launcher activity are kept, in the order PackageManager returns them;
    // packages in the set without one are dropped.
    for (i = 0; i < pkgAppsList.size(); i++) {
      ResolveInfo app = pkgAppsList.get(i);
      if (runningPackages.contains(app.activityInfo.packageName)) {
        cv = new RunningAppValues.Builder().setPackageName(app.activityInfo.packageName)
                                           .build();
        // ContentValues compares by content, so a package with several launcher activities is
        // added only once.
        if (!appListRuns.contains(cv)) {
          appListRuns.add(cv);
          packageName = app.activityInfo.packageName;
          Logger.debug("RUNNING--> %s", packageName);
        }
      }
    }

    Logger.debug("appListRuns=%d", appListRuns.size());
    return appListRuns;
  }

  @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
  public static ArrayList<ContentValues> getRecentlyUsedApps(Context context) {
    int i;
    ArrayList<ContentValues> appListRuns = new ArrayList<>();
    String packageName;
    Set<String> runningPackages = new HashSet<>();
    UsageStatsHelper helper = new UsageStatsHelper();
    List<UsageStats> queryUsageStats = helper.queryRecentUsageStats(context);
    // Same launcher filtering as getRunningApps, but the candidate set comes from recent usage
    // stats instead of running processes, tasks and services.
    for (UsageStats usageStats : queryUsageStats) {
      if (!runningPackages.contains(usageStats.getPackageName())) {
        runningPackages.add(usageStats.getPackageName());
      }
    }


    PackageManager pm = context.getPackageManager();
    ContentValues cv;
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(intent, 0);

    for (i = 0; i < pkgAppsList.size(); i++) {
      ResolveInfo app = pkgAppsList.get(i);
      if (runningPackages.contains(app.activityInfo.packageName)) {
        cv = new RunningAppValues.Builder().setPackageName(app.activityInfo.packageName)
                                           .build();
        if (!appListRuns.contains(cv)) {
          appListRuns.add(cv);
          packageName = app.activityInfo.packageName;
          Logger.debug("RUNNING--> %s", packageName);
        }
      }
    }
    return appListRuns;
  }

  public static int getNotifLevResourceId(Context context, int score, String packageName) {

    int idRes;
    String resourceName;
    TypedArray dataRes;
    int result = 0;
    try {
      Resources mResources = context.getResources();
      // Note the argument order: score comes before packageName here, unlike the other level
      // lookups. Scans notiflev1 through notiflev5 and returns the drawable named at index 2 of
      // the first range holding the score, or 0.
      for (int i = 1; i <= 5; i++) {
        resourceName = "notiflev" + i;
        idRes = mResources.getIdentifier(resourceName, "array", packageName);

        if (idRes != 0) {
          dataRes = mResources.obtainTypedArray(idRes);
          int min = dataRes.getInt(0, -1);
          int max = dataRes.getInt(1, -1);
          if (min <= score && max >= score) {
            //image to use
            String img = dataRes.getString(2);
            idRes = mResources.getIdentifier(img, "drawable", packageName);
            dataRes.recycle();
            if (idRes != 0) {
              result = idRes;
            }
            return result;
          } else {
            dataRes.recycle();
          }
        }
      }
    } catch (Exception e) {
      Logger.debug("error %s", e.getMessage());
    }
    return result;
  }

  public static String getAppName(Context context, String packageName) {
    final PackageManager pm = context.getPackageManager();
    // Starts as the package name, so an uninstalled package returns its own name instead of a
    // label.
    String applicationName = packageName;
    try {
      applicationName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    } catch (final PackageManager.NameNotFoundException e) {
      Logger.debug("getNameFromPackg =====>No Name Found for %s", packageName);
      e.printStackTrace();
    }
    return applicationName;
  }

  static boolean isSignatureOrSystemPermission(Context context, String permission) {
    boolean out = false;
    final PackageManager pm = context.getPackageManager();
    PermissionInfo pInfo = null;
    try {
      pInfo = pm.getPermissionInfo(permission, 0);
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    // Passes only for a known permission whose name starts with android.permission or com.android,
    // whose base protection is signature and whose flags include the system bit; an unknown name
    // leaves pInfo null and gives false.
    if (pInfo != null && (pInfo.name.indexOf("android.permission") == 0 || pInfo.name.indexOf("com.android") == 0)
        && ((pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_SIGNATURE)
        && ((pInfo.protectionLevel & 0xff0 & PermissionInfo.PROTECTION_FLAG_SYSTEM) == PermissionInfo.PROTECTION_FLAG_SYSTEM)) {
      out = true;
    }
    return out;
  }

  static boolean isSignaturePermission(Context context, String permission) {
    PermissionInfo pInfo = null;
    try {
      pInfo = context.getPackageManager().getPermissionInfo(permission, 0);
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    // Checks the same name prefixes and base level but ignores flags, so any permission accepted
    // by isSignatureOrSystemPermission passes here too; callers needing the distinction test that
    // method first.
    return pInfo != null
           && (pInfo.name.indexOf("android.permission") == 0 || pInfo.name.indexOf("com.android") == 0)
           && ((pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_SIGNATURE);
  }

  /**
   * Waits for the given thread, if any, to end; a loader callback calls it so that the thread still
   * reading the previous cursor is done before that cursor is closed.
   */
  public static void awaitThread(Thread thread) {
    if (thread == null) return;
    try {
      thread.join();
    } catch (InterruptedException e) {
      // On interruption the method returns before the thread has ended, and join has already
      // cleared the caller's interrupted status.
      e.printStackTrace();
    }
  }

}
