/*
 * Static settings: a host lookup by id, the required Android permissions, and the pattern ids must
 * match.
 */
package it.ixdevex.config;

import it.ixdevex.ttracer.AppContext;

import java.util.HashMap;

/**
 * It stores the application configs
 */
public class AppConfig {

    public static final String TAG = AppContext.class.getSimpleName();

    public static final HashMap<String, String> HOSTS_BY_ID =
            new HashMap<String, String>() {{
                put("ID00013", "backend.service.example");
            }};

    public static String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET",
    };

    /**
     * Exactly "ID" followed by five digits, anchored at both ends: ID00013 matches, ID0013 does
     * not.
     */
    public static String ID_PATTERN = "^ID[0-9]{5}$";
}
