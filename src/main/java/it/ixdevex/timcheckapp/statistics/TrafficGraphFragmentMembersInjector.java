/*
 * Fills the prefs, deviceInfo and context fields of a TrafficGraphFragment, taking one value from
 * each of three providers on every injectMembers call. The constructor asserts that each provider
 * is non-null, which is checked only when assertions are enabled. The static create method is a
 * plain factory for the same constructor.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;
import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;

public final class TrafficGraphFragmentMembersInjector implements MembersInjector<TrafficGraphFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<StringHolder> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  public TrafficGraphFragmentMembersInjector(Provider<SharedPreferences> prefsProvider, Provider<StringHolder> deviceInfoProvider, Provider<Context> contextProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<TrafficGraphFragment> create(Provider<SharedPreferences> prefsProvider, Provider<StringHolder> deviceInfoProvider, Provider<Context> contextProvider) {  
      return new TrafficGraphFragmentMembersInjector(prefsProvider, deviceInfoProvider, contextProvider);
  }

  @Override
  public void injectMembers(TrafficGraphFragment instance) {  
    // A null fragment fails at once with NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    // This Context is the one the fragment's launcher-app checks pass to the package manager,
    // separate from the host activity.
    instance.context = contextProvider.get();
  }
}
