package it.ixdevex.timcheckapp.bundle;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the prefs field of a BundleSettingsFragment from its provider each time injectMembers runs.
 */
public final class BundleSettingsFragmentMembersInjector
    implements MembersInjector<BundleSettingsFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  public BundleSettingsFragmentMembersInjector(Provider<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BundleSettingsFragment> create(
      Provider<SharedPreferences> prefsProvider) {
    return new BundleSettingsFragmentMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(BundleSettingsFragment instance) {
    // A null target fails at once with a clear message instead of a bare dereference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
