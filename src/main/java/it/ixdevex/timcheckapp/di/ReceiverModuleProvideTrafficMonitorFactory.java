package it.ixdevex.timcheckapp.di;

import android.content.Context;

import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

/**
 * Each call yields a new TrafficMonitor made from the current context.
 */
public final class ReceiverModuleProvideTrafficMonitorFactory implements a.a.b_2<TrafficMonitor> {
    private final ReceiverModule module;

    private final b.a.a_2<Context> contextProvider;

    public ReceiverModuleProvideTrafficMonitorFactory(ReceiverModule module, b.a.a_2<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public TrafficMonitor a() {  
        return provideTrafficMonitor();
    }

    /**
     * The context is read at call time and the result goes through a check labelled non-null.
     */
    public TrafficMonitor provideTrafficMonitor() {  
        return a.a.d_2.a(
            module.provideTrafficMonitor(contextProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<TrafficMonitor> create(ReceiverModule module, b.a.a_2<Context> contextProvider) {  
        return new ReceiverModuleProvideTrafficMonitorFactory(module, contextProvider);
    }
}
