package it.ixdevex.timcheckapp.di;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Builds the database from the SqlBrite and helper providers each time a is called.
 */
public final class NetworkModuleProvideBriteDatabaseFactory implements a.a.b_2<com.c.a.a_2> {
    private final NetworkModule module;

    private final b.a.a_2<com.c.a.d_2> sqlBriteProvider;

    private final b.a.a_2<SQLiteOpenHelper> sqliteOpenHelperProvider;

    public NetworkModuleProvideBriteDatabaseFactory(NetworkModule module, b.a.a_2<com.c.a.d_2> sqlBriteProvider, b.a.a_2<SQLiteOpenHelper> sqliteOpenHelperProvider) {  
        assert module != null;
        this.module = module;
        assert sqlBriteProvider != null;
        this.sqlBriteProvider = sqlBriteProvider;
        assert sqliteOpenHelperProvider != null;
        this.sqliteOpenHelperProvider = sqliteOpenHelperProvider;
    }

    @Override
    public com.c.a.a_2 a() {  
        return provideBriteDatabase();
    }

    /**
     * Reads both providers at call time, then passes the module's result through a check labelled
     * non-null.
     */
    public com.c.a.a_2 provideBriteDatabase() {  
        return a.a.d_2.a(
            module.provideBriteDatabase(sqlBriteProvider.a(), sqliteOpenHelperProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<com.c.a.a_2> create(NetworkModule module, b.a.a_2<com.c.a.d_2> sqlBriteProvider, b.a.a_2<SQLiteOpenHelper> sqliteOpenHelperProvider) {  
        return new NetworkModuleProvideBriteDatabaseFactory(module, sqlBriteProvider, sqliteOpenHelperProvider);
    }
}
