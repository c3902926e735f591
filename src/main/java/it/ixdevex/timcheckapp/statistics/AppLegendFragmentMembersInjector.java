/*
 * Dagger members injection for AppLegendFragment. injectMembers reads one Context from the
 * provider and stores it in the fragment's context field, which is set only once the component has
 * injected the fragment.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings("all")
/**
 * A members injector for {@link AppLegendFragment}.
 */
public final class AppLegendFragmentMembersInjector implements MembersInjector<AppLegendFragment> {
  private final Provider<Context> contextProvider;

  public AppLegendFragmentMembersInjector(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<AppLegendFragment> create(Provider<Context> contextProvider) {  
      return new AppLegendFragmentMembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(AppLegendFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    // The Context comes from the provider, not from the fragment's host activity.
    instance.context = contextProvider.get();
  }
}
