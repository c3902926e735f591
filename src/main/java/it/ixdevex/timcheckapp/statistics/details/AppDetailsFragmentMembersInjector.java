/*
 * Dagger member injector that sets an AppDetailsFragment's context field from a provider; onAttach
 * requests it through the app component, and a null fragment throws NullPointerException.
 */
package it.ixdevex.timcheckapp.statistics.details;

import dagger.MembersInjector;
import android.content.Context;
import javax.inject.Provider;

public final class AppDetailsFragmentMembersInjector
        implements MembersInjector<AppDetailsFragment> {
    private final Provider<Context> contextProvider;

    public AppDetailsFragmentMembersInjector(Provider<Context> contextProvider) {
        // Checked only when Java assertions are enabled.
        assert (contextProvider != null);
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<AppDetailsFragment> create(Provider<Context> contextProvider) {
        return new AppDetailsFragmentMembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(AppDetailsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.context = contextProvider.get();
        }
    }
}
