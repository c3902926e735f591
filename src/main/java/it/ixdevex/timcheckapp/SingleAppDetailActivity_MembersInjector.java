package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects only the SharedPreferences field of SingleAppDetailActivity.
 */
public final class SingleAppDetailActivity_MembersInjector implements MembersInjector<SingleAppDetailActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  public SingleAppDetailActivity_MembersInjector(Provider<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SingleAppDetailActivity> create(
      Provider<SharedPreferences> prefsProvider) {
    return new SingleAppDetailActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SingleAppDetailActivity instance) {
    // Failing fast on null gives a clear message instead of an NPE on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
