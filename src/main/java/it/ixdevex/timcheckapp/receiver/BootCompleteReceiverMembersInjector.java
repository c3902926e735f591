/*
 * Fills the preferences field of a BootCompleteReceiver from a SharedPreferences provider kept
 * since construction, and create is a static factory around the constructor. Each injectMembers
 * call asks the provider again.
 */
package it.ixdevex.timcheckapp.receiver;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class BootCompleteReceiverMembersInjector implements MembersInjector<BootCompleteReceiver> {
  private final Provider<SharedPreferences> preferencesProvider;

  public BootCompleteReceiverMembersInjector(Provider<SharedPreferences> preferencesProvider) {  
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<BootCompleteReceiver> create(Provider<SharedPreferences> preferencesProvider) {
    return new BootCompleteReceiverMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(BootCompleteReceiver instance) {
    // A null receiver is rejected with a NullPointerException before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
  }
}
