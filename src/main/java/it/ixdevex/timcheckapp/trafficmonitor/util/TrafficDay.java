package it.ixdevex.timcheckapp.trafficmonitor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as the traffic tables store it (yyyyMMdd, local time).
 */
public final class TrafficDay {

    private TrafficDay() {
    }

    public static String getToday() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Same value as getToday().
     */
    public static String getTodayDate() {
        return getToday();
    }
}
