/*
 * Supplies TrafficMonitor objects by passing the provided Context to ReceiverModule.
 * AppComponentBuilder uses this factory without a DoubleCheck wrapper, so every get() yields a
 * distinct TrafficMonitor. The Context behind it comes from the shared, cached provider.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

public final class ReceiverModuleProvideTrafficMonitorFactory implements Factory<TrafficMonitor> {
    private final ReceiverModule module;

    private final Provider<Context> contextProvider;

    public ReceiverModuleProvideTrafficMonitorFactory(ReceiverModule module, Provider<Context> contextProvider) {  
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public TrafficMonitor get() {  
        return provideTrafficMonitor();
    }

    public TrafficMonitor provideTrafficMonitor() {  
        // The Context is read at call time. A null result from the module throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(
            module.provideTrafficMonitor(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TrafficMonitor> create(ReceiverModule module, Provider<Context> contextProvider) {  
        return new ReceiverModuleProvideTrafficMonitorFactory(module, contextProvider);
    }
}
