package it.ixdevex.timcheckapp.di;

import android.content.Context;

import it.ixdevex.timcheckapp.core.StatusFlags;

/**
 * Each call re-reads the network state through StorageModule and returns its shared flags.
 */
public final class StorageModuleProvideStatusFlagsFactory implements a.a.b_2<StatusFlags> {
    private final StorageModule module;

    private final b.a.a_2<Context> contextProvider;

    public StorageModuleProvideStatusFlagsFactory(StorageModule module, b.a.a_2<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public StatusFlags a() {  
        return provideStatusFlags();
    }

    /**
     * Refresh happens here, so callers wanting current state must request again.
     */
    public StatusFlags provideStatusFlags() {  
        return a.a.d_2.a(
            module.provideStatusFlags(contextProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<StatusFlags> create(StorageModule module, b.a.a_2<Context> contextProvider) {  
        return new StorageModuleProvideStatusFlagsFactory(module, contextProvider);
    }
}
