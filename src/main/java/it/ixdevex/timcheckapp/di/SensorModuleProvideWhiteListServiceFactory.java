package it.ixdevex.timcheckapp.di;

import it.ixdevex.timcheckapp.network.WhiteListService;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.google.gson.Gson;

/**
 * Builds a WhiteListService from the HTTP client provider on each call.
 */
public final class SensorModuleProvideWhiteListServiceFactory implements Factory<WhiteListService> {
    private final SensorModule module;

    private final Provider<Gson> okHttpClientProvider;

    public SensorModuleProvideWhiteListServiceFactory(SensorModule module, Provider<Gson> okHttpClientProvider) {  
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public WhiteListService get() {  
        return provideWhiteListService();
    }

    /**
     * The client is read from its provider at call time and the result goes through a check
     * labelled non-null.
     */
    public WhiteListService provideWhiteListService() {  
        return Preconditions.checkNotNull(
            module.provideWhiteListService(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WhiteListService> create(SensorModule module, Provider<Gson> okHttpClientProvider) {  
        return new SensorModuleProvideWhiteListServiceFactory(module, okHttpClientProvider);
    }
}
