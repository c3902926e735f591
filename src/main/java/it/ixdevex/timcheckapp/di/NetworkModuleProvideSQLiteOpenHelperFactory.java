/*
 * Supplies an SQLiteOpenHelper by passing the provided Context to NetworkModule, which returns a
 * new DatabaseHelper on every get(). AppComponentBuilder's DoubleCheck wrapper reduces that to one
 * helper per component.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import android.database.sqlite.SQLiteOpenHelper;

public final class NetworkModuleProvideSQLiteOpenHelperFactory implements Factory<SQLiteOpenHelper> {
    private final NetworkModule module;

    private final Provider<Context> contextProvider;

    public NetworkModuleProvideSQLiteOpenHelperFactory(NetworkModule module, Provider<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public SQLiteOpenHelper get() {  
        return provideSQLiteOpenHelper();
    }

    public SQLiteOpenHelper provideSQLiteOpenHelper() {  
        // The Context is read when this is called, not at construction. A null module result
        // throws NullPointerException with this message.
        return Preconditions.checkNotNull(
            module.provideSQLiteOpenHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SQLiteOpenHelper> create(NetworkModule module, Provider<Context> contextProvider) {  
        return new NetworkModuleProvideSQLiteOpenHelperFactory(module, contextProvider);
    }
}
