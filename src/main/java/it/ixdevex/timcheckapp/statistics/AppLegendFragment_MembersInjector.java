package it.ixdevex.timcheckapp.statistics;

import android.content.Context;

@SuppressWarnings("all")
/**
 * A members injector for {@link AppLegendFragment}.
 */
public final class AppLegendFragment_MembersInjector implements a.a_2<AppLegendFragment> {
  private final b.a.a_2<Context> contextProvider;

  public AppLegendFragment_MembersInjector(b.a.a_2<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static a.a_2<AppLegendFragment> create(b.a.a_2<Context> contextProvider) {  
      return new AppLegendFragment_MembersInjector(contextProvider);
  }

  @Override
  public void a(AppLegendFragment instance) {  
    // Null instances are rejected before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.context = contextProvider.a();
  }
}
