package it.ixdevex.timcheckapp.service;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.bean.StringHolder;

/**
 * Fills DBService's injected fields from the given providers.
 */
public final class DBServiceMembersInjector implements MembersInjector<DBService> {
  private final Provider<com.squareup.sqlbrite.BriteDatabase> dbHelperProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<StringHolder> settingsProvider;

  public DBServiceMembersInjector(Provider<com.squareup.sqlbrite.BriteDatabase> dbHelperProvider, 
      Provider<SharedPreferences> prefsProvider, Provider<StringHolder> settingsProvider) {  
    // These asserts only run with assertions enabled; otherwise a null provider fails later in
    // injectMembers.
    assert dbHelperProvider != null;
    this.dbHelperProvider = dbHelperProvider;  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;  
  }

  public static MembersInjector<DBService> create(Provider<com.squareup.sqlbrite.BriteDatabase> dbHelperProvider, 
      Provider<SharedPreferences> prefsProvider, Provider<StringHolder> settingsProvider) {  
    return new DBServiceMembersInjector(dbHelperProvider, prefsProvider, settingsProvider);
  }

  @Override
  public void injectMembers(DBService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh get() from every provider, so the providers' scope decides whether
    // instances are shared.
    instance.database = dbHelperProvider.get();
    instance.preferences = prefsProvider.get();
    instance.appStatusHelper = settingsProvider.get();
  }
}
