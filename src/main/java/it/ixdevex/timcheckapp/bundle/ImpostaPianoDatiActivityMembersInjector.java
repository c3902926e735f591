package it.ixdevex.timcheckapp.bundle;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the prefs field of an ImpostaPianoDatiActivity from its provider each time injectMembers
 * runs.
 */
public final class ImpostaPianoDatiActivityMembersInjector
    implements MembersInjector<ImpostaPianoDatiActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  public ImpostaPianoDatiActivityMembersInjector(Provider<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<ImpostaPianoDatiActivity> create(
      Provider<SharedPreferences> prefsProvider) {
    return new ImpostaPianoDatiActivityMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(ImpostaPianoDatiActivity instance) {
    // A null target fails at once with a clear message instead of a bare dereference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
