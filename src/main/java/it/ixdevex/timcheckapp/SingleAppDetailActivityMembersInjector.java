/*
 * Fills SingleAppDetailActivity's prefs field from one provider. injectMembers rejects a null
 * instance, then assigns a fresh value from the provider on each call.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SingleAppDetailActivityMembersInjector implements MembersInjector<SingleAppDetailActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  public SingleAppDetailActivityMembersInjector(Provider<SharedPreferences> prefsProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails on the first
    // injection.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SingleAppDetailActivity> create(
      Provider<SharedPreferences> prefsProvider) {
    return new SingleAppDetailActivityMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(SingleAppDetailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
