/*
 * Dagger members injection for UsageStatsHelper. Its constructor calls the app component's inject,
 * which reaches injectMembers and sets the package-private prefs field from the provider. Until
 * that runs, prefs is null and enableUsageStatsIfAvailable cannot use it.
 */
package it.ixdevex.timcheckapp.core;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets prefs on a UsageStatsHelper; the provider must be non-null.
 */
public final class UsageStatsHelperMembersInjector implements MembersInjector<UsageStatsHelper> {
  private final Provider<SharedPreferences> prefsProvider;

  public UsageStatsHelperMembersInjector(Provider<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<UsageStatsHelper> create(Provider<SharedPreferences> prefsProvider) {
    return new UsageStatsHelperMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(UsageStatsHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether helpers share one SharedPreferences depends on
    // the provider.
    instance.prefs = prefsProvider.get();
  }
}
