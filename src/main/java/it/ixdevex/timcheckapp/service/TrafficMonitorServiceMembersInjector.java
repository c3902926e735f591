/*
 * Copies a SharedPreferences instance, a Context and a TrafficMonitor into an existing
 * TrafficMonitorService. TrafficMonitorService's constructor reaches this through the application
 * component, so the fields are filled as soon as the service object exists. The providers are
 * stored once, and each injectMembers call takes one value from each provider.
 */
package it.ixdevex.timcheckapp.service;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

public final class TrafficMonitorServiceMembersInjector implements MembersInjector<TrafficMonitorService> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Context> contextProvider;
  private final Provider<TrafficMonitor> trafficMonitorProvider;

  public TrafficMonitorServiceMembersInjector(Provider<SharedPreferences> prefsProvider, 
      Provider<Context> contextProvider, Provider<TrafficMonitor> trafficMonitorProvider) {  
    // These checks run only when assertions are enabled; a null provider otherwise fails at
    // injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
    assert trafficMonitorProvider != null;
    this.trafficMonitorProvider = trafficMonitorProvider;  
  }

  public static MembersInjector<TrafficMonitorService> create(Provider<SharedPreferences> prefsProvider, 
      Provider<Context> contextProvider, Provider<TrafficMonitor> trafficMonitorProvider) {  
    return new TrafficMonitorServiceMembersInjector(prefsProvider, contextProvider, trafficMonitorProvider);
  }

  @Override
  public void injectMembers(TrafficMonitorService instance) {
    // A null service throws before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignment order matters only on failure: if a provider throws, the fields assigned
    // before it keep their new values.
    instance.prefs = prefsProvider.get();
    instance.context = contextProvider.get();
    instance.trafficMonitor = trafficMonitorProvider.get();
  }
}
