package it.ixdevex.timcheckapp.di;

import it.ixdevex.timcheckapp.network.WhiteListService;

/**
 * Builds a WhiteListService from the HTTP client provider on each call.
 */
public final class SensorModuleProvideWhiteListServiceFactory implements a.a.b_2<WhiteListService> {
    private final SensorModule module;

    private final b.a.a_2<com.b.a.f_2> okHttpClientProvider;

    public SensorModuleProvideWhiteListServiceFactory(SensorModule module, b.a.a_2<com.b.a.f_2> okHttpClientProvider) {  
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public WhiteListService a() {  
        return provideWhiteListService();
    }

    /**
     * The client is read from its provider at call time and the result goes through a check
     * labelled non-null.
     */
    public WhiteListService provideWhiteListService() {  
        return a.a.d_2.a(
            module.provideWhiteListService(okHttpClientProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<WhiteListService> create(SensorModule module, b.a.a_2<com.b.a.f_2> okHttpClientProvider) {  
        return new SensorModuleProvideWhiteListServiceFactory(module, okHttpClientProvider);
    }
}
