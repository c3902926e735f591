package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.SharedPreferences;

/**
 * Member injector for TrafficMonitor.
 */
public final class TrafficMonitorModule implements a.a_2<TrafficMonitor> {
  private final b.a.a_2<SharedPreferences> prefsProvider;

  public TrafficMonitorModule(b.a.a_2<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static a.a_2<TrafficMonitor> create(b.a.a_2<SharedPreferences> prefsProvider) {
    return new TrafficMonitorModule(prefsProvider);
  }

  @Override public void a(TrafficMonitor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Preferences are resolved once here and must be set before any fallback check or setter runs.
    instance.prefs = prefsProvider.a();
  }
}
