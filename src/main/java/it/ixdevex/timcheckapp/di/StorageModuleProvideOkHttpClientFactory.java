package it.ixdevex.timcheckapp.di;

/**
 * Delegates to StorageModule.provideOkHttpClient on each call.
 */
public final class StorageModuleProvideOkHttpClientFactory implements a.a.b_2<com.b.a.f_2> {
    private final StorageModule module;

    public StorageModuleProvideOkHttpClientFactory(StorageModule module) {  
        assert module != null;
        this.module = module;
    }

    @Override
    public com.b.a.f_2 a() {  
        return provideOkHttpClient();
    }

    /**
     * The module result goes through a check labelled non-null.
     */
    public com.b.a.f_2 provideOkHttpClient() {  
        return a.a.d_2.a(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<com.b.a.f_2> create(StorageModule module) {  
        return new StorageModuleProvideOkHttpClientFactory(module);
    }
}
