/*
 * Dagger members injection for TrafficStatsFragment. injectMembers stores the SharedPreferences
 * from the provider in the fragment's prefs field, which stays null until the component injects
 * the fragment.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings("all")
/**
 * A members injector for {@link TrafficStatsFragment}.
 */
public final class TrafficStatsFragmentMembersInjector implements MembersInjector<TrafficStatsFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  public TrafficStatsFragmentMembersInjector(Provider<SharedPreferences> prefsProvider) {  
    // The assert runs only when JVM assertions are enabled; without them, a null provider shows up
    // later as a NullPointerException at injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<TrafficStatsFragment> create(Provider<SharedPreferences> prefsProvider) {  
      return new TrafficStatsFragmentMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(TrafficStatsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.prefs = prefsProvider.get();
  }
}
