package it.ixdevex.timcheckapp.di;

import android.content.Context;

import a.a.Factory;
import a.a.Preconditions;

/**
 * Factory that supplies the application context from AppModule.
 */
public final class AppModuleProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  @Override
  public Context get() {  
    return provideContext();
  }

  
  public AppModuleProvideContextFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  
  public Context provideContext() {
    // A null context is rejected here, not at the point of use.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {    
    return new AppModuleProvideContextFactory(module);
  }
}
