/*
 * Fills the one injected field of BundleDetailFragment: each injectMembers call takes a
 * SharedPreferences from the provider and assigns it to preferences, which is package-private for
 * that reason.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BundleDetailFragmentMembersInjector
    implements MembersInjector<BundleDetailFragment> {
  private final Provider<SharedPreferences> preferencesProvider;

  public BundleDetailFragmentMembersInjector(Provider<SharedPreferences> preferencesProvider) {  
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BundleDetailFragment> create(
      Provider<SharedPreferences> preferencesProvider) {    
    return new BundleDetailFragmentMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(BundleDetailFragment instance) {
    // A null target fails fast with a NullPointerException instead of failing later inside the
    // fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
  }

}
