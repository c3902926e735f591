/*
 * Reads the SIM operator code (MCC plus MNC) from the telephony service, and keeps a value in
 * shared preferences. getMccMnc queries the device on every call, while loadMccMnc and storeMccMnc
 * read and write a single preference key.
 */
package it.ixdevex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.config.PreferenceStore;

public class SimInfo {
    private static final String tag=SimInfo.class.getSimpleName();

    public static String getMccMnc() {
        String mccmnc;
        try {
            Application application=AppContext.getApplication();
            PackageManager packageManager=application.getPackageManager();
            boolean hasTelephony=packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            // Possible results: the operator code when the SIM is ready, undefined when it is
            // absent, unknown for any other SIM state, none without telephony hardware, and null
            // if the query throws.
            if(hasTelephony) {
                TelephonyManager manager=(TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
                int simState=manager.getSimState();
                if(simState==TelephonyManager.SIM_STATE_READY) {
                    mccmnc=manager.getSimOperator();
                } else if(simState==TelephonyManager.SIM_STATE_ABSENT) {
                    mccmnc="undefined";
                } else {
                    mccmnc="unknown";
                }
                Logger.info(tag, "GetMccMnc> "+mccmnc);
            } else {
                Logger.info(tag, "GetMccMnc> NO FEATURE_TELEPHONY");
                mccmnc="none";
            }
        } catch(Exception e) {
            Logger.errorException(tag, e);
            mccmnc=null;
        }
        return mccmnc;
    }

    public static String loadMccMnc() {
        SharedPreferences settings=PreferenceStore.getPreferences();
        // Null until a value has been stored.
        String mccmnc=settings.getString("state_sim_mccmnc", null);
        Logger.verbose(tag, "LoadMccMnc> "+mccmnc);
        return mccmnc;
    }

    public static void storeMccMnc(String mccmnc) {
        Logger.verbose(tag, "StoreMccMnc> "+mccmnc);
        SharedPreferences settings=PreferenceStore.getPreferences();
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("state_sim_mccmnc", mccmnc);
        // commit writes synchronously, so a load that follows sees the new value.
        editor.commit();
    }
}
