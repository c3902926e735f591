/*
 * Singleton that answers questions about the current network through a ConnectivityManager taken
 * once from AppContext. Each check reads the active network again, so it reflects that moment, and
 * every check returns false when there is no active network.
 */
package it.ixdevex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.ixdevex.ttracer.AppContext;

public enum NetworkStatus {
    INSTANCE;

    private ConnectivityManager connectivityManager;

    NetworkStatus() {
        // Runs on first access to INSTANCE, so AppContext must already hold a context by then.
        connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike isWifi, this also needs the Wi-Fi link to report connected.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobile() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
