/*
 * Dagger members injector that sets HomeAppsFragment's database and prefs fields from two
 * providers; it is built through create, and injectMembers rejects a null fragment with
 * NullPointerException.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;
import javax.inject.Provider;
import dagger.MembersInjector;
import com.squareup.sqlbrite.BriteDatabase;

public final class HomeAppsFragmentMembersInjector implements MembersInjector<HomeAppsFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public HomeAppsFragmentMembersInjector(
      Provider<BriteDatabase> databaseProvider, Provider<SharedPreferences> prefsProvider) {
    // These are Java assert statements, so the null checks run only when assertions are enabled.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<HomeAppsFragment> create(
      Provider<BriteDatabase> databaseProvider, Provider<SharedPreferences> prefsProvider) {
    return new HomeAppsFragmentMembersInjector(databaseProvider, prefsProvider);
  }

  @Override
  public void injectMembers(HomeAppsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on both providers; whether the same database or preferences
    // object comes back is up to the provider.
    instance.database = databaseProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
