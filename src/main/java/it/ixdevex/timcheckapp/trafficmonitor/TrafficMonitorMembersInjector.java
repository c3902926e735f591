/*
 * Dagger members injector that sets the prefs field of a TrafficMonitor from a SharedPreferences
 * provider, fetching from the provider on every injection and rejecting a null target with
 * NullPointerException.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TrafficMonitorMembersInjector implements MembersInjector<TrafficMonitor> {
  private final Provider<SharedPreferences> prefsProvider;

  public TrafficMonitorMembersInjector(Provider<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<TrafficMonitor> create(Provider<SharedPreferences> prefsProvider) {
    return new TrafficMonitorMembersInjector(prefsProvider);
  }

  @Override public void injectMembers(TrafficMonitor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
