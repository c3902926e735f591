package it.ixdevex.timcheckapp.di;

import android.content.Context;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Supplies the Gson instance and one shared StatusFlags object.
 */
public final class StorageModule {

    /**
     * Created lazily on the first call and then reused, so every caller holds the same object.
     */
    private StatusFlags statusFlags;

    Gson provideGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    // Refreshes the cached flags: connected, on mobile data, on Wi-Fi
    StatusFlags provideStatusFlags(Context context) {

        NetworkInfo activeNetwork = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The object is kept; the network type flags are cleared and set again below.
        if(statusFlags == null) statusFlags = new StatusFlags();
        statusFlags.setMobile(false);
        statusFlags.setWifi(false);
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            statusFlags.setConnected(true);
        }
        else {
            statusFlags.setConnected(false);
        }
        // Mobile and Wi-Fi set the two type flags oppositely; when disconnected or on another
        // network type both stay false.
        if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                && statusFlags.isConnected()) {
            statusFlags.setMobile(true);
            statusFlags.setWifi(false);

        }
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && statusFlags.isConnected()) {
            statusFlags.setMobile(false);
            statusFlags.setWifi(true);
        }

        return statusFlags;

    }
}
