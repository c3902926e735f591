/*
 * Hands out SqlBrite instances from NetworkModule, one new instance per get(), and throws
 * NullPointerException if the module returns null. It needs no other provider, so it can be
 * created before anything else in the graph.
 */
package it.ixdevex.timcheckapp.di;

import com.squareup.sqlbrite.SqlBrite;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class NetworkModuleProvideSqlBriteFactory implements Factory<SqlBrite> {
    private final NetworkModule module;

    public NetworkModuleProvideSqlBriteFactory(NetworkModule module) {  
        assert module != null;
        this.module = module;
    }

    @Override
    public SqlBrite get() {  
        return provideSqlBrite();
    }

    public SqlBrite provideSqlBrite() {  
        return Preconditions.checkNotNull(module.provideSqlBrite(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SqlBrite> create(NetworkModule module) {  
        return new NetworkModuleProvideSqlBriteFactory(module);
    }
}
