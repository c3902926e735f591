/*
 * Maps a few Android system UIDs to display labels. The map is built on the first call, and that
 * same mutable instance is returned on every later call.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import java.util.HashMap;

public class SystemUidNames {

    private static HashMap<Integer, String> uidNames;

    public static HashMap<Integer, String> getUidNames() {
        if (uidNames == null) {
            uidNames = new HashMap<Integer, String>();
            uidNames.put(1002 , "Bluetooth");
            uidNames.put(1013,"Media Downloader");
            uidNames.put(1015,"External Storage");
            uidNames.put(1016,"VPN");
        }
        return uidNames;
    }

}
