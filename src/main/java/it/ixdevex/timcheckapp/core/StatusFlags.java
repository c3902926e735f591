package it.ixdevex.timcheckapp.core;

/**
 * Network state as di/StorageModule last read it: connected, on mobile data, on Wi-Fi. Both
 * getters also require the connection.
 */
public class StatusFlags {

    /**
     * All flags are false until set, so a fresh instance reports no connection.
     */
    private boolean connected;
    private boolean mobile;
    private boolean wifi;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * A stale mobile or wifi flag is ignored once connected is cleared.
     */
    public boolean isMobileConnected() {
        return connected && mobile;
    }

    public boolean isWifiConnected() {
        return connected && wifi;
    }
}
