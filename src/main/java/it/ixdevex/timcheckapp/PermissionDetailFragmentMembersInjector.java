/*
 * Dagger members injector built through create; injectMembers throws NullPointerException for a
 * null fragment and otherwise assigns both fields, which the fragment later reads in loadApps and
 * refreshHeader.
 */
package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;
import dagger.MembersInjector;
import com.squareup.sqlbrite.BriteDatabase;

/**
 * Sets database and textHolder on the fragment; both providers must be non-null.
 */
public final class PermissionDetailFragmentMembersInjector implements MembersInjector<PermissionDetailFragment> {
  private final Provider<BriteDatabase> databaseProvider;
  private final Provider<StringHolder> textHolderProvider;

  public PermissionDetailFragmentMembersInjector(
      Provider<BriteDatabase> databaseProvider, Provider<StringHolder> textHolderProvider) {
    // These are Java assert statements, so the non-null rule holds only when assertions are
    // enabled.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert textHolderProvider != null;
    this.textHolderProvider = textHolderProvider;
  }

  public static MembersInjector<PermissionDetailFragment> create(
      Provider<BriteDatabase> databaseProvider, Provider<StringHolder> textHolderProvider) {
    return new PermissionDetailFragmentMembersInjector(databaseProvider, textHolderProvider);
  }

  @Override
  public void injectMembers(PermissionDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection draws from the providers again, so a fragment that is injected again receives
    // whatever they return then.
    instance.database = databaseProvider.get();
    instance.textHolder = textHolderProvider.get();
  }
}
