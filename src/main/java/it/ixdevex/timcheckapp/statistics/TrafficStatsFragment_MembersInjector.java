package it.ixdevex.timcheckapp.statistics;

import android.content.SharedPreferences;

@SuppressWarnings("all")
/**
 * A members injector for {@link TrafficStatsFragment}.
 */
public final class TrafficStatsFragment_MembersInjector implements a.a_2<TrafficStatsFragment> {
  private final b.a.a_2<SharedPreferences> prefsProvider;

  public TrafficStatsFragment_MembersInjector(b.a.a_2<SharedPreferences> prefsProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static a.a_2<TrafficStatsFragment> create(b.a.a_2<SharedPreferences> prefsProvider) {  
      return new TrafficStatsFragment_MembersInjector(prefsProvider);
  }

  @Override
  public void a(TrafficStatsFragment instance) {  
    // Null instances are rejected before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.prefs = prefsProvider.a();
  }
}
