package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;
import dagger.MembersInjector;
import com.squareup.sqlbrite.BriteDatabase;

/**
 * Sets database and repo on the fragment; both providers must be non-null.
 */
public final class PermissionDetailFragmentMembersInjector implements MembersInjector<PermissionDetailFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<StringHolder> repositoryProvider;

  public PermissionDetailFragmentMembersInjector(
      Provider<BriteDatabase> databaseProvider, Provider<StringHolder> repositoryProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PermissionDetailFragment> create(
      Provider<BriteDatabase> databaseProvider, Provider<StringHolder> repositoryProvider) {
    return new PermissionDetailFragmentMembersInjector(databaseProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(PermissionDetailFragment instance) {
    // A null instance fails fast instead of leaving fields unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are filled before the fragment reads them during creation.
    instance.database = databaseProvider.get();
    instance.repo = repositoryProvider.get();
  }
}
