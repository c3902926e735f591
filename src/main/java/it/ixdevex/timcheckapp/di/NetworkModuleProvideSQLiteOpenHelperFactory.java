package it.ixdevex.timcheckapp.di;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates a DatabaseHelper for the context read from the provider on each call.
 */
public final class NetworkModuleProvideSQLiteOpenHelperFactory implements a.a.b_2<SQLiteOpenHelper> {
    private final NetworkModule module;

    private final b.a.a_2<Context> contextProvider;

    public NetworkModuleProvideSQLiteOpenHelperFactory(NetworkModule module, b.a.a_2<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SQLiteOpenHelper a() {  
        return provideSQLiteOpenHelper();
    }

    /**
     * The context is fetched at call time, not stored at construction.
     */
    public SQLiteOpenHelper provideSQLiteOpenHelper() {  
        return a.a.d_2.a(
            module.provideSQLiteOpenHelper(contextProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<SQLiteOpenHelper> create(NetworkModule module, b.a.a_2<Context> contextProvider) {  
        return new NetworkModuleProvideSQLiteOpenHelperFactory(module, contextProvider);
    }
}
