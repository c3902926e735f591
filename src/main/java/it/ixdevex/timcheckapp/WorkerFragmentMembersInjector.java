/*
 * Dagger members injector that sets WorkerFragment's prefs field from one provider, built through
 * create; injectMembers throws NullPointerException for a null fragment.
 */
package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;
import javax.inject.Provider;
import dagger.MembersInjector;

public final class WorkerFragmentMembersInjector implements MembersInjector<WorkerFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  public WorkerFragmentMembersInjector(Provider<SharedPreferences> prefsProvider) {
    // This is a Java assert, so it is checked only when assertions are enabled.
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<WorkerFragment> create(Provider<SharedPreferences> prefsProvider) {
    return new WorkerFragmentMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(WorkerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }
}
