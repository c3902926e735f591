package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;

/**
 * Sets database and repo on the fragment; both providers must be non-null.
 */
public final class PermissionDetailFragmentMembersInjector implements a.a_2<PermissionDetailFragment> {
  private final b.a.a_2<com.c.a.a_2> databaseProvider;
  private final b.a.a_2<StringHolder> repositoryProvider;

  public PermissionDetailFragmentMembersInjector(
      b.a.a_2<com.c.a.a_2> databaseProvider, b.a.a_2<StringHolder> repositoryProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static a.a_2<PermissionDetailFragment> create(
      b.a.a_2<com.c.a.a_2> databaseProvider, b.a.a_2<StringHolder> repositoryProvider) {
    return new PermissionDetailFragmentMembersInjector(databaseProvider, repositoryProvider);
  }

  @Override
  public void a(PermissionDetailFragment instance) {
    // A null instance fails fast instead of leaving fields unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are filled before the fragment reads them during creation.
    instance.database = databaseProvider.a();
    instance.repo = repositoryProvider.a();
  }
}
