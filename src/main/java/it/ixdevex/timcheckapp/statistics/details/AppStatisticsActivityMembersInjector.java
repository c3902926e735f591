/*
 * Dagger member injector that gives an AppStatisticsActivity its SharedPreferences and
 * TrafficMonitor from two providers; onCreate requests it through the app component before
 * showStatsAlertOnce reads both fields.
 */
package it.ixdevex.timcheckapp.statistics.details;

import dagger.MembersInjector;
import android.content.SharedPreferences;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

public final class AppStatisticsActivityMembersInjector
        implements MembersInjector<AppStatisticsActivity> {
    private final Provider<SharedPreferences> prefsProvider;
    private final Provider<TrafficMonitor> trafficMonitorProvider;

    public AppStatisticsActivityMembersInjector(Provider<SharedPreferences> prefsProvider,
                                                Provider<TrafficMonitor> trafficMonitorProvider) {
        // The asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and surfaces later as a NullPointerException in injectMembers.
        assert (prefsProvider != null);
        this.prefsProvider = prefsProvider;
        assert (trafficMonitorProvider != null);
        this.trafficMonitorProvider = trafficMonitorProvider;
    }

    public static MembersInjector<AppStatisticsActivity> create(Provider<SharedPreferences> prefsProvider,
                                                                Provider<TrafficMonitor> trafficMonitorProvider) {
        return new AppStatisticsActivityMembersInjector(prefsProvider, trafficMonitorProvider);
    }

    @Override
    public void injectMembers(AppStatisticsActivity instance) {
        // A null activity is rejected before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.prefs = prefsProvider.get();
            instance.trafficMonitor = trafficMonitorProvider.get();
        }
    }
}
