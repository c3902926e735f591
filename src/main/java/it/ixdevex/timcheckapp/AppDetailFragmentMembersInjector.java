/*
 * Fills AppDetailFragment's package-private fields database, textHolder and prefs from three
 * providers. The providers are checked only by assertions at construction. Each injectMembers call
 * takes one value from each provider and writes it into the given fragment.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;
import com.squareup.sqlbrite.BriteDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.bean.StringHolder;

public final class AppDetailFragmentMembersInjector implements MembersInjector<AppDetailFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<StringHolder> textHolderProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public AppDetailFragmentMembersInjector(
      Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, 
      Provider<SharedPreferences> prefsProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // in injectMembers.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert textHolderProvider != null;
    this.textHolderProvider = textHolderProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AppDetailFragment> create(
      Provider<BriteDatabase> databaseProvider,
      Provider<StringHolder> textHolderProvider, 
      Provider<SharedPreferences> prefsProvider) {
    return new AppDetailFragmentMembersInjector(
        databaseProvider,
        textHolderProvider,
        prefsProvider);
  }

  @Override
  public void injectMembers(AppDetailFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
    instance.textHolder = textHolderProvider.get();
    instance.prefs = prefsProvider.get();
  }
}
