/*
 * Builds a new TrafficMonitor from the given Context on every call, with no caching.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;

import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

public final class ReceiverModule {

    TrafficMonitor provideTrafficMonitor(Context context) {
        return new TrafficMonitor(context);
    }
}
