/*
 * Injects one field into an AppListActivity: each injectMembers call takes the preferences from
 * the provider.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets preferences on an AppListActivity; the provider must be non-null.
 */
public final class AppListActivityMembersInjector implements MembersInjector<AppListActivity> {
  private final Provider<SharedPreferences> preferencesProvider;

  public AppListActivityMembersInjector(Provider<SharedPreferences> preferencesProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at injection time.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<AppListActivity> create(Provider<SharedPreferences> preferencesProvider) {
    return new AppListActivityMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(AppListActivity instance) {
    if (instance == null) {
      // A null activity is refused before the provider is used.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
  }
}
