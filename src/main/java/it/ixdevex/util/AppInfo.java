/*
 * Static helpers for app identity: the version name from the package manager, a per-install
 * identifier kept in shared preferences, paths inside the app's files directory, and the version
 * split into base and revision. getCachedVersion parses the version through parseVersion and keeps
 * the result in a static field, which LogEntry reads for its version fields. Both methods that
 * write shared state are synchronized, so concurrent first calls do not race.
 */
package it.ixdevex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Pair;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.config.PreferenceStore;

import java.io.File;
import java.util.regex.Pattern;

public class AppInfo {
    private static final String tag=AppInfo.class.getSimpleName();
    private static Pair<String, Integer> cachedVersion=null;

    /**
     * Falls back to unknown when the package info or its version name is missing or the lookup
     * throws, so the result is never null.
     */
    public static String getVersionName(Context context) {
        String version;
        try {
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(packageInfo!=null) {
                if(packageInfo.versionName!=null) {
                    version=packageInfo.versionName;
                } else {
                    version="unknown";
                }
            } else {
                version="unknown";
            }
        } catch(Exception e) {
            Logger.errorException(tag, e);
            version="unknown";
        }
        return version;
    }

    public static synchronized String getUdid() {
        SharedPreferences settings=PreferenceStore.getPreferences();
        String udid=settings.getString("app_udid", null);
        // The first call generates and stores the identifier, and every later call, including
        // after a restart, reads the stored value. commit writes synchronously, so the value is
        // saved before the method returns.
        if(udid==null) {
            udid=IdGenerator.generateUdid();
            SharedPreferences.Editor editor=settings.edit();
            editor.putString("app_udid", udid);
            editor.commit();
        }
        return udid;
    }

    public static File getInternalFile(String filename) {
        File filesDir=AppContext.getApplication().getFilesDir();
        return new File(filesDir, filename);
    }

    public static synchronized Pair<String, Integer> getCachedVersion() {
        Pair<String, Integer> cachedValue;
        // A null parse result is not cached, so an unparseable version is parsed again on every
        // call.
        if(cachedVersion!=null) {
            cachedValue=cachedVersion;
        } else {
            cachedVersion=AppInfo.parseVersion(AppContext.getApplication());
            cachedValue=cachedVersion;
        }
        return cachedValue;
    }

    // Splits a "major.minor.revision" version name into ("major.minor", revision); null for other formats.
    public static Pair<String, Integer> parseVersion(Application application) {
        Pair<String, Integer> extractedVersion;
        try {
            String foundVersion=AppInfo.getVersionName(application);
            if(Pattern.matches("^[0-9]+\\.[0-9]+\\.[0-9]+$", foundVersion)) {
                String[] splitted=foundVersion.split("\\.");
                String major=splitted[0];
                String minor=splitted[1];
                String baseVersion=major+"."+minor;
                // For example, 2.5.13 gives (2.5, 13); a revision too large for an int makes
                // parseInt throw, and the result is then null.
                Integer revisionNumber=Integer.parseInt(splitted[2]);
                extractedVersion=new Pair<String, Integer>(baseVersion, revisionNumber);
            } else {
                extractedVersion=null;
            }
        } catch(Exception e) {
            extractedVersion=null;
        }
        return extractedVersion;
    }
}
