/*
 * Writes DatabaseHelper's whitelistContainer field when DatabaseHelper.onCreate asks for
 * injection, and create is a static factory for the same constructor. It sits in DatabaseHelper's
 * package because the field it writes is package-private.
 */
package it.ixdevex.timcheckapp.database;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.core.WhitelistContainer;

/**
 * Sets DatabaseHelper.whitelistContainer from a Provider, fetching a new instance from it on each
 * injection.
 */
public final class DatabaseHelperMembersInjector implements MembersInjector<DatabaseHelper> {
  private final Provider<WhitelistContainer> whitelistProvider;

  public DatabaseHelperMembersInjector(Provider<WhitelistContainer> whitelistProvider) {
    // The assert fires only when assertions are enabled; otherwise a null provider is stored and
    // injectMembers throws NullPointerException at get.
    assert whitelistProvider != null;
    this.whitelistProvider = whitelistProvider;
  }

  @Override
  public void injectMembers(DatabaseHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.whitelistContainer = whitelistProvider.get();
  }

  public static MembersInjector<DatabaseHelper> create(Provider<WhitelistContainer> whitelistProvider) {
    return new DatabaseHelperMembersInjector(whitelistProvider);
  }
}
