/*
 * Wraps the system clock and tests whether a timestamp has aged past a timeout.
 */
package it.ixdevex.util;

public class Clock {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
    
    /**
     * Timestamp and timeout are in milliseconds. Age is absolute, so a timestamp more than timeout
     * in the future also counts as expired.
     */
    public static boolean isExpired(long timestamp, long timeout) {
        long age=Math.abs(currentTimeMillis()-timestamp);
        return (age>timeout);
    }
}
