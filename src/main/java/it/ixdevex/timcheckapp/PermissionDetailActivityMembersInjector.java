/*
 * Dagger members injector for PermissionDetailActivity, built through create and applied by
 * injectMembers, which throws NullPointerException for a null activity.
 */
package it.ixdevex.timcheckapp;

import it.ixdevex.timcheckapp.bean.StringHolder;
import javax.inject.Provider;
import dagger.MembersInjector;

/**
 * Sets textHolder on the activity from the StringHolder provider, which must be non-null.
 */
public final class PermissionDetailActivityMembersInjector implements MembersInjector<PermissionDetailActivity> {
  private final Provider<StringHolder> textHolderProvider;

  public PermissionDetailActivityMembersInjector(Provider<StringHolder> textHolderProvider) {
    // The non-null rule is a Java assert, so it is enforced only when assertions are enabled.
    assert textHolderProvider != null;
    this.textHolderProvider = textHolderProvider;
  }

  public static MembersInjector<PermissionDetailActivity> create(
      Provider<StringHolder> textHolderProvider) {
    return new PermissionDetailActivityMembersInjector(textHolderProvider);
  }

  @Override
  public void injectMembers(PermissionDetailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so each activity receives whatever the provider returns
    // at that moment.
    instance.textHolder = textHolderProvider.get();
  }
}
