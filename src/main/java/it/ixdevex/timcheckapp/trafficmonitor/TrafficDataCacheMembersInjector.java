/*
 * Dagger member injector that assigns one shared Provider of StatusFlags to the
 * statusFlagsProvider field of each TrafficDataCache passed to injectMembers; create wraps the
 * given provider in a new injector.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Member injector that sets statusFlagsProvider on a TrafficDataCache.
 */
public final class TrafficDataCacheMembersInjector implements MembersInjector<TrafficDataCache> {
    private final Provider<StatusFlags> statusFlagsProvider;

    public TrafficDataCacheMembersInjector(Provider<StatusFlags> statusFlagsProvider) {
        // The assert runs only when assertions are enabled; otherwise a null provider is stored as
        // it is.
        assert statusFlagsProvider != null;
        this.statusFlagsProvider = statusFlagsProvider;
    }

    public static MembersInjector<TrafficDataCache> create(Provider<StatusFlags> statusFlagsProvider) {
        return new TrafficDataCacheMembersInjector(statusFlagsProvider);
    }

    @Override
    public void injectMembers(TrafficDataCache instance) {
        // A null instance is rejected before any assignment takes place.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.statusFlagsProvider = statusFlagsProvider;
    }
}
