package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;

/**
 * Sets permissionBean on the activity from the StringHolder provider, which must be non-null.
 */
public final class PermissionDetailActivityMembersInjector implements a.a_2<PermissionDetailActivity> {
  private final b.a.a_2<StringHolder> repositoryProvider;

  public PermissionDetailActivityMembersInjector(b.a.a_2<StringHolder> repositoryProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static a.a_2<PermissionDetailActivity> create(
      b.a.a_2<StringHolder> repositoryProvider) {
    return new PermissionDetailActivityMembersInjector(repositoryProvider);
  }

  @Override
  public void a(PermissionDetailActivity instance) {
    // A null instance fails fast with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.permissionBean = repositoryProvider.a();
  }
}
