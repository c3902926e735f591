package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

/**
 * Sets the database and prefs fields on a fragment; both providers must be non-null.
 */
public final class HomeAppsFragmentMembersInjector implements a.a_2<HomeAppsFragment> {
  private final b.a.a_2<com.c.a.a_2> databaseProvider;
  private final b.a.a_2<SharedPreferences> prefsProvider;

  public HomeAppsFragmentMembersInjector(
      b.a.a_2<com.c.a.a_2> databaseProvider, b.a.a_2<SharedPreferences> prefsProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static a.a_2<HomeAppsFragment> create(
      b.a.a_2<com.c.a.a_2> databaseProvider, b.a.a_2<SharedPreferences> prefsProvider) {
    return new HomeAppsFragmentMembersInjector(databaseProvider, prefsProvider);
  }

  @Override
  public void a(HomeAppsFragment instance) {
    // A null instance fails fast instead of leaving the fragment half injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.a();
    instance.prefs = prefsProvider.a();
  }
}
