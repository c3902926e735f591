/*
 * Injects prefs and then database into a HomeActivity, taking a value from each provider on every
 * injectMembers call.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets prefs and database on a HomeActivity; both providers must be non-null.
 */
public final class HomeActivityMembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<BriteDatabase> databaseProvider;

  public HomeActivityMembersInjector(
      Provider<SharedPreferences> prefsProvider, Provider<BriteDatabase> databaseProvider) {
    // These asserts act only when assertions are enabled; without them a null provider shows up as
    // a NullPointerException in injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<SharedPreferences> prefsProvider, Provider<BriteDatabase> databaseProvider) {
    return new HomeActivityMembersInjector(prefsProvider, databaseProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // Rejects a null activity before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
    instance.database = databaseProvider.get();
  }
}
