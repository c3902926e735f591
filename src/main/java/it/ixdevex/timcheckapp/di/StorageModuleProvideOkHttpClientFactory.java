package it.ixdevex.timcheckapp.di;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Delegates to StorageModule.provideOkHttpClient on each call.
 */
public final class StorageModuleProvideOkHttpClientFactory implements Factory<Gson> {
    private final StorageModule module;

    public StorageModuleProvideOkHttpClientFactory(StorageModule module) {  
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {  
        return provideOkHttpClient();
    }

    /**
     * The module result goes through a check labelled non-null.
     */
    public Gson provideOkHttpClient() {  
        return Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(StorageModule module) {  
        return new StorageModuleProvideOkHttpClientFactory(module);
    }
}
