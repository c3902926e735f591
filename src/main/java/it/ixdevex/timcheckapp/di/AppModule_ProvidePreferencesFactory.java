/*
 * Supplies SharedPreferences by asking contextProvider for a Context and passing it to
 * AppModule.providePreferences on every get, so the module's migration check runs on each call; a
 * null result throws with the given message.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppModule_ProvidePreferencesFactory
    implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  @Override
  public SharedPreferences get() {  
    return providePreferences();
  }

  
  /**
   * Both asserts are active only with assertions enabled; otherwise a null argument surfaces at
   * the first get.
   */
  public AppModule_ProvidePreferencesFactory(
      AppModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  
  public SharedPreferences providePreferences() {
    return Preconditions.checkNotNull(
        module.providePreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      AppModule module, Provider<Context> contextProvider) {    
    return new AppModule_ProvidePreferencesFactory(module, contextProvider);
  }
}
