package it.ixdevex.timcheckapp.di;

/**
 * Delegates to NetworkModule.provideSqlBrite on each call.
 */
public final class NetworkModuleProvideSqlBriteFactory implements a.a.b_2<com.c.a.d_2> {
    private final NetworkModule module;

    public NetworkModuleProvideSqlBriteFactory(NetworkModule module) {  
        assert module != null;
        this.module = module;
    }

    @Override
    public com.c.a.d_2 a() {  
        return provideSqlBrite();
    }

    public com.c.a.d_2 provideSqlBrite() {  
        return a.a.d_2.a(module.provideSqlBrite(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<com.c.a.d_2> create(NetworkModule module) {  
        return new NetworkModuleProvideSqlBriteFactory(module);
    }
}
