package it.ixdevex.timcheckapp.bundle;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the prefs and typeface fields of a BundleFragment from the two providers; each call to
 * injectMembers asks the providers again.
 */
public final class BundleFragmentMembersInjector
    implements MembersInjector<BundleFragment> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Typeface> typefaceProvider;

  /**
   * The asserts run only with assertions enabled; without them a null provider is stored and fails
   * at the first injectMembers call.
   */
  public BundleFragmentMembersInjector(Provider<SharedPreferences> prefsProvider, Provider<Typeface> typefaceProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert typefaceProvider != null;
    this.typefaceProvider = typefaceProvider;
  }

  /**
   * Builds the same injector as the constructor, with the same null checks.
   */
  public static MembersInjector<BundleFragment> create(
      Provider<SharedPreferences> prefsProvider, Provider<Typeface> typefaceProvider) {
    return new BundleFragmentMembersInjector(prefsProvider, typefaceProvider);
  }

  @Override
  public void injectMembers(BundleFragment instance) {
    // A null target fails at once with a clear message instead of a bare dereference on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // prefs is written before typeface, so a failure in the typeface provider leaves prefs already
    // set.
    instance.prefs = prefsProvider.get();
    instance.typeface = typefaceProvider.get();
  }
}
