/*
 * Dagger members injection for UpdateWidgetService, called from the service constructor through
 * the app component. It sets preferences and database from their providers; onHandleIntent then
 * uses them for the traffic value and the two count queries.
 */
package it.ixdevex.timcheckapp.widget;

import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills UpdateWidgetService's preferences and database fields.
 */
public final class UpdateWidgetServiceMembersInjector implements MembersInjector<UpdateWidgetService> {
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<BriteDatabase> databaseProvider;

  public UpdateWidgetServiceMembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<BriteDatabase> databaseProvider) {
    this.preferencesProvider = preferencesProvider;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<UpdateWidgetService> create(Provider<SharedPreferences> preferencesProvider,
      Provider<BriteDatabase> databaseProvider) {
    return new UpdateWidgetServiceMembersInjector(preferencesProvider, databaseProvider);
  }

  @Override
  public void injectMembers(UpdateWidgetService instance) {
    // A null service is refused before either provider is asked for a value, so nothing is left
    // half-set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferencesProvider.get();
    instance.database = databaseProvider.get();
  }
}
