/*
 * Dependency injection for ActiveAppsFragment: each injectMembers call asks every provider for a
 * value and stores it straight into the fragment's package-private fields.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.bean.StringHolder;

/**
 * Sets database, textHolder and prefs on a ActiveAppsFragment; the providers must be non-null.
 */
public final class ActiveAppsFragmentMembersInjector implements MembersInjector<ActiveAppsFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<StringHolder> textHolderProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public ActiveAppsFragmentMembersInjector(Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, Provider<SharedPreferences> prefsProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, in injectMembers.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert textHolderProvider != null;
    this.textHolderProvider = textHolderProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Static factory, equivalent to calling the constructor.
   */
  public static MembersInjector<ActiveAppsFragment> create(Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, Provider<SharedPreferences> prefsProvider) {
    return new ActiveAppsFragmentMembersInjector(databaseProvider, textHolderProvider, prefsProvider);
  }

  @Override
  public void injectMembers(ActiveAppsFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injection; whether it returns a shared or a new
    // object is up to the provider.
    instance.database = databaseProvider.get();
    instance.textHolder = textHolderProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
