package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;
import dagger.MembersInjector;

/**
 * Sets permissionBean on the activity from the StringHolder provider, which must be non-null.
 */
public final class PermissionDetailActivityMembersInjector implements MembersInjector<PermissionDetailActivity> {
  private final Provider<StringHolder> repositoryProvider;

  public PermissionDetailActivityMembersInjector(Provider<StringHolder> repositoryProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PermissionDetailActivity> create(
      Provider<StringHolder> repositoryProvider) {
    return new PermissionDetailActivityMembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(PermissionDetailActivity instance) {
    // A null instance fails fast with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.permissionBean = repositoryProvider.get();
  }
}
