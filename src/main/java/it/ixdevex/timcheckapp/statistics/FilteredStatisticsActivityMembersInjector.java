/*
 * Fills the prefs and trafficMonitor fields of a FilteredStatisticsActivity, taking one value from
 * each of two providers on every injectMembers call. The constructor asserts that both providers
 * are non-null, which is checked only when assertions are enabled. The static create method is a
 * plain factory for the same constructor.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;
import javax.inject.Provider;

public final class FilteredStatisticsActivityMembersInjector implements MembersInjector<FilteredStatisticsActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<TrafficMonitor> trafficMonitorProvider;

  public FilteredStatisticsActivityMembersInjector(Provider<SharedPreferences> prefsProvider, Provider<TrafficMonitor> trafficMonitorProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert trafficMonitorProvider != null;
    this.trafficMonitorProvider = trafficMonitorProvider;
  }

  public static MembersInjector<FilteredStatisticsActivity> create(Provider<SharedPreferences> prefsProvider, Provider<TrafficMonitor> trafficMonitorProvider) {  
      return new FilteredStatisticsActivityMembersInjector(prefsProvider, trafficMonitorProvider);
  }

  @Override
  public void injectMembers(FilteredStatisticsActivity instance) {  
    // A null activity fails at once with NullPointerException, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.trafficMonitor = trafficMonitorProvider.get();
  }
}
