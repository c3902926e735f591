/*
 * Fills the prefs and context fields of an ActivityListener from two Providers. ActivityListener's
 * constructor reaches it through the app component, so both fields are set before any row binds.
 */
package it.ixdevex.timcheckapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityListenerMembersInjector implements MembersInjector<ActivityListener> {
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Context> contextProvider;

  public ActivityListenerMembersInjector(Provider<SharedPreferences> prefsProvider, Provider<Context> contextProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider fails later in
    // injectMembers.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ActivityListener> create(Provider<SharedPreferences> prefsProvider, Provider<Context> contextProvider) {  
      return new ActivityListenerMembersInjector(prefsProvider, contextProvider);
  }

  @Override
  public void injectMembers(ActivityListener instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per field on each injection, so the Provider decides whether the
    // instances are shared.
    instance.prefs = prefsProvider.get();
    instance.context = contextProvider.get();
  }
}
