/*
 * Sends log calls to android.util.Log, and each level method checks TrackingState's debug flag
 * before printing. Every message goes through printChunked, so long texts such as stack traces are
 * printed in pieces of at most 4000 characters.
 */
package it.ixdevex.util;

import android.util.Log;

import it.ixdevex.tracking.TrackingState;

/**
 * Logs only in debug mode, and silently ignores null messages or exceptions.
 */
public class Logger {
    private static int maxChunkSize=4000;

    // Prints the message in pieces of at most maxChunkSize characters.
    private static void printChunked(int priority, String tag, String msg) {
        int msgLen=msg.length();
        // Full chunks are printed in the loop and any remainder after it: 9000 characters print as
        // 0-4000, 4000-8000, then 8000-9000. An exact multiple such as 8000 leaves no remainder,
        // and an empty message prints nothing.
        int chunksCount=msgLen/maxChunkSize;
        int processed=0;
        // processed is updated after i advances, so when the loop ends it marks the start of the
        // remainder.
        for(int i=0, size=maxChunkSize*chunksCount; i<size; i+=maxChunkSize, processed=i) {
            Log.println(priority, tag, msg.substring(i, i+maxChunkSize));
        }
        if(processed<msgLen) Log.println(priority, tag, msg.substring(processed, msgLen));
    }

    public static void debug(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.ERROR, tag, msg);
    }

    public static void errorException(String tag, Exception e) {
        if(TrackingState.isDebugMode() && e!=null) {
            // Exceptions are logged as their full stack trace.
            printChunked(Log.ERROR, tag, Log.getStackTraceString(e));
        }
    }

    public static void info(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.INFO, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.VERBOSE, tag, msg);
    }

    public static void warn(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.WARN, tag, msg);
    }

    public static void warnException(String tag, Exception e) {
        if(TrackingState.isDebugMode() && e!=null) {
            printChunked(Log.WARN, tag, Log.getStackTraceString(e));
        }
    }

    public static void wtf(String tag, String msg) {
        if(TrackingState.isDebugMode() && msg!=null) printChunked(Log.ASSERT, tag, msg);
    }
}
