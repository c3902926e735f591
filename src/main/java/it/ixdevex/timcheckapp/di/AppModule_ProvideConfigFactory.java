/*
 * Wraps AppModule.provideConfig as a Factory for the component: get calls the module each time,
 * and checkNotNull turns a null result into an exception carrying the given message.
 */
package it.ixdevex.timcheckapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import it.ixdevex.timcheckapp.bean.StringHolder;

public final class AppModule_ProvideConfigFactory implements Factory<StringHolder> {
  private final AppModule module;

  @Override
  public StringHolder get() {  
    return provideConfig();
  }

  
  /**
   * The assert only runs with assertions enabled, so a null module otherwise fails at the first
   * get.
   */
  public AppModule_ProvideConfigFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  
  public StringHolder provideConfig() {
    return Preconditions.checkNotNull(
        module.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StringHolder> create(final AppModule module) {    
    return new AppModule_ProvideConfigFactory(module);
  }
}
