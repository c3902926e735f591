/*
 * Dagger member injector that fills a ResetDialogFragment's prefs and context fields from two
 * providers. create wraps the same providers in a new injector, and injectMembers rejects a null
 * fragment with NullPointerException.
 */
package it.ixdevex.timcheckapp.statistics;

import dagger.MembersInjector;
import android.content.Context;
import android.content.SharedPreferences;
import javax.inject.Provider;

public final class ResetDialogFragmentMembersInjector
        implements MembersInjector<ResetDialogFragment> {
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<Context> contextProvider;

    public ResetDialogFragmentMembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
                                                   Provider<Context> contextProvider) {
        // The asserts check the providers only when Java assertions are enabled; otherwise a null
        // provider is stored and fails later, inside injectMembers.
        assert (sharedPreferencesProvider != null);
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        assert (contextProvider != null);
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<ResetDialogFragment> create(Provider<SharedPreferences> sharedPreferencesProvider,
                                                              Provider<Context> contextProvider) {
        return new ResetDialogFragmentMembersInjector(sharedPreferencesProvider, contextProvider);
    }

    @Override
    public void injectMembers(ResetDialogFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each call asks both providers again, so whether the fragment gets a shared or a
            // fresh instance depends on how they are bound.
            instance.prefs = sharedPreferencesProvider.get();
            instance.context = contextProvider.get();
        }
    }
}
