/*
 * Sets both injected fields of a PackageChangeReceiver, the app identity holder and
 * SharedPreferences, from two providers stored at construction, and create is a static factory
 * over the constructor. Each injectMembers call asks both providers again, and a null receiver is
 * rejected before either is queried.
 */
package it.ixdevex.timcheckapp.receiver;

import android.content.SharedPreferences;
import dagger.MembersInjector;
import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;

public final class PackageChangeReceiverMembersInjector implements MembersInjector<PackageChangeReceiver> {
  private final Provider<StringHolder> appIdentityProvider;
  private final Provider<SharedPreferences> preferencesProvider;

  public PackageChangeReceiverMembersInjector(Provider<StringHolder> appIdentityProvider, Provider<SharedPreferences> preferencesProvider) {  
    assert appIdentityProvider != null;
    this.appIdentityProvider = appIdentityProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<PackageChangeReceiver> create(Provider<StringHolder> appIdentityProvider, Provider<SharedPreferences> preferencesProvider) {
    return new PackageChangeReceiverMembersInjector(appIdentityProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(PackageChangeReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // appIdentity is set before preferences, so if the first provider throws, preferences stays
    // unset.
    instance.appIdentity = appIdentityProvider.get();
    instance.preferences = preferencesProvider.get();
  }
}
