package it.ixdevex.timcheckapp.core;

/**
 * Network state as di/StorageModule last read it: first = connected, second = on mobile data,
 * third = on Wi-Fi. Both getters also require the connection.
 */
public class StatusFlags {

    private boolean flagFirst;
    private boolean flagSecond;
    private boolean flagThird;

    public boolean getFlagFirst() {
        return flagFirst;
    }

    public void setFlagFirst(boolean flagFirst) {
        this.flagFirst = flagFirst;
    }

    public void setFlagSecond(boolean flagSecond) {
        this.flagSecond = flagSecond;
    }

    public void setFlagThird(boolean flagThird) {
        this.flagThird = flagThird;
    }

    public boolean isMobileConnected() {
        return flagFirst && flagSecond;
    }

    public boolean isWifiConnected() {
        return flagFirst && flagThird;
    }
}
