package it.ixdevex.config;

import android.content.Context;
import android.content.SharedPreferences;

import it.ixdevex.ttracer.AppContext;

/**
 * Preferences store
 */
public class PreferenceStore {

    // If it is not defined it will be used the default value
    public static String preferenceName = null;

    /**
     * Get an object to access the preferences storage
     *
     * @return SharedPreferences object
     */
    public static SharedPreferences getPreferences() {
        // Falls back to "ttracer.TTSharedPreference" when no name is set; changing either value
        // reads a different preference file.
        String prefName = preferenceName == null ? "ttracer.TTSharedPreference" : preferenceName;
        return AppContext.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
