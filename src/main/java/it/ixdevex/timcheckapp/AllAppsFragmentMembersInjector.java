/*
 * Fills the injected fields of AllAppsFragment: each injectMembers call takes one value from each
 * provider and assigns it to the fragment's package-private fields.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.bean.StringHolder;

/**
 * Sets database, textHolder and prefs on a AllAppsFragment; the providers must be non-null.
 */
public final class AllAppsFragmentMembersInjector implements MembersInjector<AllAppsFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<StringHolder> textHolderProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public AllAppsFragmentMembersInjector(Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, Provider<SharedPreferences> prefsProvider) {
    // Assertions are off unless enabled for the runtime, so a null provider can pass here and fail
    // only at injection.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert textHolderProvider != null;
    this.textHolderProvider = textHolderProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Same as the constructor, offered as a static factory.
   */
  public static MembersInjector<AllAppsFragment> create(Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, Provider<SharedPreferences> prefsProvider) {
    return new AllAppsFragmentMembersInjector(databaseProvider, textHolderProvider, prefsProvider);
  }

  @Override
  public void injectMembers(AllAppsFragment instance) {
    // Fails fast on a null fragment before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // prefs must be set here, because AllAppsFragment.onAttach reads the saved category from it
    // right after injection.
    instance.database = databaseProvider.get();
    instance.textHolder = textHolderProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
