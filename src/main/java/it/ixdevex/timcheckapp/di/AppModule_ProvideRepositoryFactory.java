/*
 * Supplies the WhitelistContainer: each get fetches a Context from contextProvider and calls
 * AppModule.provideRepository, which builds a new container with WhitelistLoader, so this factory
 * caches nothing; a null container throws with the given message.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import it.ixdevex.timcheckapp.core.WhitelistContainer;

public final class AppModule_ProvideRepositoryFactory
    implements Factory<WhitelistContainer> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  @Override
  public WhitelistContainer get() {  
    return provideRepository();
  }

  
  public AppModule_ProvideRepositoryFactory(
      AppModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  
  /**
   * The Context comes from contextProvider at call time, not at construction.
   */
  public WhitelistContainer provideRepository() {
    return Preconditions.checkNotNull(
        module.provideRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WhitelistContainer> create(
      AppModule module, Provider<Context> contextProvider) {    
    return new AppModule_ProvideRepositoryFactory(module, contextProvider);
  }
}
