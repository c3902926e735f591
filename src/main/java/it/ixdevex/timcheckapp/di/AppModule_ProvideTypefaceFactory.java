/*
 * Supplies the Typeface: each get fetches a Context and calls AppModule.provideTypeface, which
 * loads the font from assets again, since this factory keeps no result; a null result throws with
 * the given message.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import android.graphics.Typeface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppModule_ProvideTypefaceFactory implements Factory<Typeface> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  @Override
  public Typeface get() {  
    return provideTypeface();
  }

  
  /**
   * The asserts only run with assertions enabled, so a null module or provider otherwise fails at
   * the first get.
   */
  public AppModule_ProvideTypefaceFactory(
      AppModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  
  public Typeface provideTypeface() {
    return Preconditions.checkNotNull(
        module.provideTypeface(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Typeface> create(
      AppModule module, Provider<Context> contextProvider) {    
    return new AppModule_ProvideTypefaceFactory(module, contextProvider);
  }
}
