/*
 * Dagger members injector that fills BundleGraphFragment's preferences field, asking its
 * SharedPreferences provider again on each injectMembers call.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BundleGraphFragmentMembersInjector implements MembersInjector<BundleGraphFragment> {
  private final Provider<SharedPreferences> preferencesProvider;

  public BundleGraphFragmentMembersInjector(Provider<SharedPreferences> preferencesProvider) {  
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BundleGraphFragment> create(Provider<SharedPreferences> preferencesProvider) {  
      return new BundleGraphFragmentMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(BundleGraphFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Sets only preferences; a null instance is rejected before the provider is asked.
    instance.preferences = preferencesProvider.get();
  }

}
