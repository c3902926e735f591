package it.ixdevex.timcheckapp;

import android.content.SharedPreferences;

/**
 * Sets prefs on a WorkerFragment; the provider must be non-null.
 */
public final class WorkerFragmentMembersInjector implements a.a_2<WorkerFragment> {
  private final b.a.a_2<SharedPreferences> prefsProvider;

  public WorkerFragmentMembersInjector(b.a.a_2<SharedPreferences> prefsProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static a.a_2<WorkerFragment> create(b.a.a_2<SharedPreferences> prefsProvider) {
    return new WorkerFragmentMembersInjector(prefsProvider);
  }

  @Override
  public void a(WorkerFragment instance) {
    // A null instance fails fast with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.a();
  }
}
