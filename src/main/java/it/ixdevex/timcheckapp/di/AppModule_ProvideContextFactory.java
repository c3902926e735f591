/*
 * Hands the module's application context to injection through the Factory interface; get delegates
 * to provideContext, which rejects a null result with an exception.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  @Override
  public Context get() {  
    return provideContext();
  }

  
  public AppModule_ProvideContextFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  
  public Context provideContext() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {    
    return new AppModule_ProvideContextFactory(module);
  }
}
