/*
 * Adapts NetworkModule.provideBriteDatabase to Dagger's Factory. Each get() pulls the current
 * SqlBrite and SQLiteOpenHelper from their providers, calls the module and rejects a null result.
 * This factory does not cache; AppComponentBuilder wraps it in DoubleCheck.
 */
package it.ixdevex.timcheckapp.di;

import android.database.sqlite.SQLiteOpenHelper;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;

public final class NetworkModuleProvideBriteDatabaseFactory implements Factory<BriteDatabase> {
    private final NetworkModule module;

    private final Provider<SqlBrite> sqlBriteProvider;

    private final Provider<SQLiteOpenHelper> sqliteOpenHelperProvider;

    public NetworkModuleProvideBriteDatabaseFactory(NetworkModule module, Provider<SqlBrite> sqlBriteProvider, Provider<SQLiteOpenHelper> sqliteOpenHelperProvider) {  
        // These asserts run only with assertions enabled. Otherwise a null argument surfaces later
        // as a NullPointerException inside get().
        assert module != null;
        this.module = module;
        assert sqlBriteProvider != null;
        this.sqlBriteProvider = sqlBriteProvider;
        assert sqliteOpenHelperProvider != null;
        this.sqliteOpenHelperProvider = sqliteOpenHelperProvider;
    }

    @Override
    public BriteDatabase get() {  
        return provideBriteDatabase();
    }

    public BriteDatabase provideBriteDatabase() {  
        // Throws NullPointerException with this message if the module returns null, so null never
        // reaches an injected field.
        return Preconditions.checkNotNull(
            module.provideBriteDatabase(sqlBriteProvider.get(), sqliteOpenHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static constructor called from AppComponentBuilder.initialize.
     */
    public static Factory<BriteDatabase> create(NetworkModule module, Provider<SqlBrite> sqlBriteProvider, Provider<SQLiteOpenHelper> sqliteOpenHelperProvider) {  
        return new NetworkModuleProvideBriteDatabaseFactory(module, sqlBriteProvider, sqliteOpenHelperProvider);
    }
}
