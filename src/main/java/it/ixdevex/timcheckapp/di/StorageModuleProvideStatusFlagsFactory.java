/*
 * Supplies StatusFlags by calling StorageModule.provideStatusFlags with the provided Context on
 * each get(). Because it is used without caching, every call re-queries ConnectivityManager and
 * returns the module's single StatusFlags updated in place. For example, a connected Wi-Fi network
 * leaves connected and wifi true and mobile false. No active network leaves all three false, and a
 * network still connecting counts as connected.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

import it.ixdevex.timcheckapp.core.StatusFlags;

public final class StorageModuleProvideStatusFlagsFactory implements Factory<StatusFlags> {
    private final StorageModule module;

    private final Provider<Context> contextProvider;

    public StorageModuleProvideStatusFlagsFactory(StorageModule module, Provider<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public StatusFlags get() {  
        return provideStatusFlags();
    }

    public StatusFlags provideStatusFlags() {  
        // A null module result throws NullPointerException with this message.
        return Preconditions.checkNotNull(
            module.provideStatusFlags(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StatusFlags> create(StorageModule module, Provider<Context> contextProvider) {  
        return new StorageModuleProvideStatusFlagsFactory(module, contextProvider);
    }
}
