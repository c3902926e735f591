/*
 * Supplies the application-wide values for injection: the application context, the default shared
 * preferences, a StringHolder with the package name, a whitelist container built by
 * WhitelistLoader, and a typeface loaded from assets. Each method is reached through its own
 * factory class.
 */
package it.ixdevex.timcheckapp.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.core.WhitelistContainer;
import it.ixdevex.timcheckapp.core.WhitelistLoader;

public class AppModule {

    private Application application;

    public AppModule(TimCheckApp application) {
        this.application = application;
    }

    Context provideContext() {
        return application.getApplicationContext();
    }

    /**
     * Before returning the default preferences it moves one setting from the older PrivacyOWLPrefs
     * file: if show_discl there is false, pref_show_disclaimer is set to false and show_discl is
     * removed, so later calls read the default true and skip the copy.
     */
    SharedPreferences providePreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        /**
         * Migration code
         */
        SharedPreferences oldPrefs = context.getSharedPreferences("PrivacyOWLPrefs", 0);
        boolean showDisclaimer = oldPrefs.getBoolean("show_discl", true);
        if (!showDisclaimer){
            prefs.edit().putBoolean("pref_show_disclaimer", false).apply();
            SharedPreferences.Editor ed = oldPrefs.edit();
            ed.remove("show_discl");
            ed.commit();
        }
        /**
         * End migration code
         */
        return prefs;
    }

    StringHolder provideConfig() {
        StringHolder holder = new StringHolder();
        holder.setText(application.getPackageName());
        return holder;
    }

    WhitelistContainer provideRepository(Context context) {
       return (new WhitelistLoader(context)).buildContainer();
    }

    /**
     * The font file name is fixed, and createFromAsset throws if that asset is absent.
     */
    Typeface provideTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "century_gothic.ttf");
    }
}
