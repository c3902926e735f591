/*
 * A Dagger factory that returns the Gson built by StorageModule.provideGson. It keeps no instance
 * of its own, so each get() asks the module again.
 */
package it.ixdevex.timcheckapp.di;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Delegates to StorageModule.provideGson on each call.
 */
public final class StorageModuleProvideGsonFactory implements Factory<Gson> {
    private final StorageModule module;

    public StorageModuleProvideGsonFactory(StorageModule module) {  
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {  
        return provideGson();
    }

    public Gson provideGson() {  
        // If the module returns null, this throws a NullPointerException instead of handing null
        // to the injected field.
        return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(StorageModule module) {  
        return new StorageModuleProvideGsonFactory(module);
    }
}
