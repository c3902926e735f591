/*
 * Dagger members injection for AppTrafficData. It fills the snapshotter field with a
 * TrafficMonitor and the statusFlagsProvider field with the StatusFlags provider, so each read of
 * the flags goes through the provider when it is made.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.core.StatusFlags;

public final class AppTrafficDataMembersInjector implements MembersInjector<AppTrafficData> {

  /**
   * Supplies the TrafficMonitor that ends up in the instance's snapshotter field.
   */
  private final Provider<TrafficMonitor> snapshotterProvider;
  private final Provider<StatusFlags> statusFlagsProvider;

  public AppTrafficDataMembersInjector(Provider<TrafficMonitor> snapshotterProvider, Provider<StatusFlags> statusFlagsProvider) {
    assert snapshotterProvider != null;
    this.snapshotterProvider = snapshotterProvider;
    assert statusFlagsProvider != null;
    this.statusFlagsProvider = statusFlagsProvider;
  }

  public static MembersInjector<AppTrafficData> create(Provider<TrafficMonitor> snapshotterProvider, Provider<StatusFlags> statusFlagsProvider) {
    return new AppTrafficDataMembersInjector(snapshotterProvider, statusFlagsProvider);
  }

  /**
   * A null instance throws before either provider is touched, so nothing is set.
   */
  @Override public void injectMembers(AppTrafficData instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The snapshotter is resolved once here. The status flags are stored as the provider itself,
    // and its get() is called at each use.
    instance.snapshotter = snapshotterProvider.get();
    instance.statusFlagsProvider = statusFlagsProvider;
  }

}
