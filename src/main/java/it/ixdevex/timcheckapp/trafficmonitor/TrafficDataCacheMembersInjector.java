package it.ixdevex.timcheckapp.trafficmonitor;

import dagger.MembersInjector;
import javax.inject.Provider;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Member injector that sets repositoryProvider on a TrafficDataCache.
 */
public final class TrafficDataCacheMembersInjector implements MembersInjector<TrafficDataCache> {
    private final Provider<StatusFlags> repositoryProvider;

    public TrafficDataCacheMembersInjector(Provider<StatusFlags> repositoryProvider) {
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<TrafficDataCache> create(Provider<StatusFlags> repositoryProvider) {
        return new TrafficDataCacheMembersInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(TrafficDataCache instance) {
        // Rejects null explicitly, since the assert in the constructor is usually disabled at
        // runtime.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.repositoryProvider = repositoryProvider;
    }
}
