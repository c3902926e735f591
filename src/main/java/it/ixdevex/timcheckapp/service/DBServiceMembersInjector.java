/*
 * Copies a database handle, a SharedPreferences instance and a StringHolder into the matching
 * fields of an existing DBService. The constructor and the static create factory only store the
 * three providers. Each injectMembers call asks every provider for a value, so whether services
 * share one instance depends on how each provider is scoped.
 */
package it.ixdevex.timcheckapp.service;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.bean.StringHolder;

public final class DBServiceMembersInjector implements MembersInjector<DBService> {
  private final Provider<com.squareup.sqlbrite.BriteDatabase> databaseProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<StringHolder> appIdentityProvider;

  public DBServiceMembersInjector(Provider<com.squareup.sqlbrite.BriteDatabase> databaseProvider, 
      Provider<SharedPreferences> prefsProvider, Provider<StringHolder> appIdentityProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later with a NullPointerException when injectMembers calls get on it.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert appIdentityProvider != null;
    this.appIdentityProvider = appIdentityProvider;  
  }

  public static MembersInjector<DBService> create(Provider<com.squareup.sqlbrite.BriteDatabase> databaseProvider, 
      Provider<SharedPreferences> prefsProvider, Provider<StringHolder> appIdentityProvider) {  
    return new DBServiceMembersInjector(databaseProvider, prefsProvider, appIdentityProvider);
  }

  @Override
  public void injectMembers(DBService instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in this order, so if a provider throws, the fields before it stay set
    // and the later ones keep their old values.
    instance.database = databaseProvider.get();
    instance.preferences = prefsProvider.get();
    instance.appIdentity = appIdentityProvider.get();
  }
}
