package it.ixdevex.timcheckapp.trafficmonitor;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Member injector that sets repositoryProvider on a TrafficDataCache.
 */
public final class TrafficDataCacheInjector implements a.a<TrafficDataCache> {
    private final b.a.a<StatusFlags> repositoryProvider;

    public TrafficDataCacheInjector(b.a.a<StatusFlags> repositoryProvider) {
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    public static a.a<TrafficDataCache> create(b.a.a<StatusFlags> repositoryProvider) {
        return new TrafficDataCacheInjector(repositoryProvider);
    }

    @Override
    public void a(TrafficDataCache instance) {
        // Rejects null explicitly, since the assert in the constructor is usually disabled at
        // runtime.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.repositoryProvider = repositoryProvider;
    }
}
