package it.ixdevex.timcheckapp.di;

import it.ixdevex.timcheckapp.network.WhiteListService;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.google.gson.Gson;

/**
 * Builds a WhiteListService from the Gson provider on each call.
 */
public final class SensorModuleProvideWhiteListServiceFactory implements Factory<WhiteListService> {
    private final SensorModule module;

    private final Provider<Gson> gsonProvider;

    public SensorModuleProvideWhiteListServiceFactory(SensorModule module, Provider<Gson> gsonProvider) {  
        assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public WhiteListService get() {  
        return provideWhiteListService();
    }

    /**
     * The Gson is read from its provider at call time and the result goes through a check
     * labelled non-null.
     */
    public WhiteListService provideWhiteListService() {  
        return Preconditions.checkNotNull(
            module.provideWhiteListService(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WhiteListService> create(SensorModule module, Provider<Gson> gsonProvider) {  
        return new SensorModuleProvideWhiteListServiceFactory(module, gsonProvider);
    }
}
