/*
 * Fills the preferences field of a PowerConnectionReceiver from a SharedPreferences provider kept
 * since construction, and asks it again on each injectMembers call.
 */
package it.ixdevex.timcheckapp.receiver;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PowerConnectionReceiverMembersInjector implements MembersInjector<PowerConnectionReceiver> {
  private final Provider<SharedPreferences> preferencesProvider;

  public PowerConnectionReceiverMembersInjector(Provider<SharedPreferences> preferencesProvider) {  
    // The assert checks for a null provider only when assertions are enabled at run time.
    // Otherwise null is stored, and the get call in injectMembers throws a NullPointerException.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<PowerConnectionReceiver> create(Provider<SharedPreferences> preferencesProvider) {
    return new PowerConnectionReceiverMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(PowerConnectionReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
  }
}
