package it.ixdevex.timcheckapp.trafficmonitor;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Member injector for AppTrafficData.
 */
public final class TrafficMonitorProvider implements a.a_2<AppTrafficData> {

  private final b.a.a_2<TrafficMonitor> snapshotterProvider;
  private final b.a.a_2<StatusFlags> settingsProvider;

  public TrafficMonitorProvider(b.a.a_2<TrafficMonitor> snapshotterProvider, b.a.a_2<StatusFlags> settingsProvider) {
    assert snapshotterProvider != null;
    this.snapshotterProvider = snapshotterProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static a.a_2<AppTrafficData> create(b.a.a_2<TrafficMonitor> snapshotterProvider, b.a.a_2<StatusFlags> settingsProvider) {
    return new TrafficMonitorProvider(snapshotterProvider, settingsProvider);
  }

  @Override public void a(AppTrafficData instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The snapshotter is resolved once here. Settings is stored as the provider itself, and its
    // a() is called at each use.
    instance.snapshotter = snapshotterProvider.a();
    instance.settings = settingsProvider;
  }

}
