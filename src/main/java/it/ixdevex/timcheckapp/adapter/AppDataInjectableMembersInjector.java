/*
 * Supplies AppDataInjectable with its StringHolder from a Provider. The adapter's constructor
 * triggers this through the app component, so holder is set before any row view is built.
 */
package it.ixdevex.timcheckapp.adapter;

import it.ixdevex.timcheckapp.bean.StringHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppDataInjectableMembersInjector implements MembersInjector<AppDataInjectable> {

	private final Provider<StringHolder> holderProvider;

	public AppDataInjectableMembersInjector(Provider<StringHolder> holderProvider) {
		assert holderProvider != null;
		this.holderProvider = holderProvider;
	}

	public static MembersInjector<AppDataInjectable> create(Provider<StringHolder> holderProvider) {
		return new AppDataInjectableMembersInjector(holderProvider);
	}

	@Override
	public void injectMembers(AppDataInjectable instance) {
		// Fails fast on a null target rather than writing to a null reference.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// One get() per injection; the Provider decides whether adapters share a single
		// StringHolder.
		instance.holder = holderProvider.get();
	}
}
