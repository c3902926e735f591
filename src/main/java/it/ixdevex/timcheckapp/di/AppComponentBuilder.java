package it.ixdevex.timcheckapp.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;

import it.ixdevex.timcheckapp.ActiveAppsFragment;
import it.ixdevex.timcheckapp.ActiveAppsFragmentMembersInjector;
import it.ixdevex.timcheckapp.AllAppsFragment;
import it.ixdevex.timcheckapp.AllAppsFragmentMembersInjector;
import it.ixdevex.timcheckapp.AppDetailFragment;
import it.ixdevex.timcheckapp.AppDetailFragmentMembersInjector;
import it.ixdevex.timcheckapp.AppListActivity;
import it.ixdevex.timcheckapp.AppListActivityMembersInjector;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.HomeActivityMembersInjector;
import it.ixdevex.timcheckapp.PermissionDetailActivity;
import it.ixdevex.timcheckapp.PermissionDetailActivityMembersInjector;
import it.ixdevex.timcheckapp.PermissionDetailFragment;
import it.ixdevex.timcheckapp.PermissionDetailFragmentMembersInjector;
import it.ixdevex.timcheckapp.SingleAppDetailActivity;
import it.ixdevex.timcheckapp.SingleAppDetailActivityMembersInjector;
import it.ixdevex.timcheckapp.WorkerFragment;
import it.ixdevex.timcheckapp.WorkerFragmentMembersInjector;
import it.ixdevex.timcheckapp.HomeAppsFragment;
import it.ixdevex.timcheckapp.HomeAppsFragmentMembersInjector;
import it.ixdevex.timcheckapp.common.ActivityListener;
import it.ixdevex.timcheckapp.common.ActivityListenerMembersInjector;
import it.ixdevex.timcheckapp.common.AppDataInjectable;
import it.ixdevex.timcheckapp.common.AppDataInjectableMembersInjector;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.bundle.BundleFragment;
import it.ixdevex.timcheckapp.bundle.BundleFragmentMembersInjector;
import it.ixdevex.timcheckapp.bundle.BundleHelpFragment;
import it.ixdevex.timcheckapp.bundle.BundleSettingsFragment;
import it.ixdevex.timcheckapp.bundle.BundleSettingsFragmentMembersInjector;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivity;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivityMembersInjector;
import it.ixdevex.timcheckapp.bundle.details.BundleDetailFragment;
import it.ixdevex.timcheckapp.bundle.details.BundleDetailFragmentMembersInjector;
import it.ixdevex.timcheckapp.bundle.details.BundleGraphFragment;
import it.ixdevex.timcheckapp.bundle.details.BundleGraphFragmentMembersInjector;
import it.ixdevex.timcheckapp.core.StatusFlags;
import it.ixdevex.timcheckapp.core.UsageStatsHelper;
import it.ixdevex.timcheckapp.core.UsageStatsHelperMembersInjector;
import it.ixdevex.timcheckapp.core.WhitelistContainer;
import it.ixdevex.timcheckapp.database.DatabaseHelper;
import it.ixdevex.timcheckapp.database.DatabaseHelperMembersInjector;
import it.ixdevex.timcheckapp.network.WhiteListService;
import it.ixdevex.timcheckapp.receiver.BootCompleteReceiver;
import it.ixdevex.timcheckapp.receiver.BootCompleteReceiverMembersInjector;
import it.ixdevex.timcheckapp.receiver.PackageChangeReceiver;
import it.ixdevex.timcheckapp.receiver.PackageChangeReceiverMembersInjector;
import it.ixdevex.timcheckapp.receiver.PowerConnectionReceiver;
import it.ixdevex.timcheckapp.receiver.PowerConnectionReceiverMembersInjector;
import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.DBServiceMembersInjector;
import it.ixdevex.timcheckapp.service.DownloadService;
import it.ixdevex.timcheckapp.service.DownloadServiceMembersInjector;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;
import it.ixdevex.timcheckapp.service.TrafficMonitorServiceMembersInjector;
import it.ixdevex.timcheckapp.statistics.AppLegendFragment;
import it.ixdevex.timcheckapp.statistics.AppLegendFragmentMembersInjector;
import it.ixdevex.timcheckapp.statistics.FilteredStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.FilteredStatisticsActivityMembersInjector;
import it.ixdevex.timcheckapp.statistics.ResetDialogFragment;
import it.ixdevex.timcheckapp.statistics.ResetDialogFragmentMembersInjector;
import it.ixdevex.timcheckapp.statistics.TrafficGraphFragment;
import it.ixdevex.timcheckapp.statistics.TrafficGraphFragmentMembersInjector;
import it.ixdevex.timcheckapp.statistics.TrafficStatsFragment;
import it.ixdevex.timcheckapp.statistics.TrafficStatsFragmentMembersInjector;
import it.ixdevex.timcheckapp.statistics.details.AppDetailsFragment;
import it.ixdevex.timcheckapp.statistics.details.AppDetailsFragmentMembersInjector;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivityMembersInjector;
import it.ixdevex.timcheckapp.trafficmonitor.AppTrafficData;
import it.ixdevex.timcheckapp.trafficmonitor.AppTrafficDataMembersInjector;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficDataCache;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficDataCacheMembersInjector;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitorModule;
import it.ixdevex.timcheckapp.widget.UpdateWidgetService;
import it.ixdevex.timcheckapp.widget.UpdateWidgetServiceMembersInjector;

/**
 * Component that wires each injector to the providers it reads, built once through Builder with
 * every module set.
 */
public final class AppComponentBuilder implements AppComponent {
    private a.a_2<ActivityListener> activityListenerInjector;

    private b.a.a_2<Context> contextProvider;

    private b.a.a_2<SQLiteOpenHelper> sqliteOpenHelperProvider;

    private b.a.a_2<com.c.a.d_2> sqlBriteProvider;

    private b.a.a_2<com.c.a.a_2> briteDatabaseProvider;

    private b.a.a_2<com.b.a.f_2> okHttpClientProvider;

    private b.a.a_2<WhiteListService> whiteListServiceProvider;

    private b.a.a_2<SharedPreferences> preferencesProvider;

    private b.a.a_2<StatusFlags> statusFlagsProvider;

    private b.a.a_2<StringHolder> stringHolderProvider;

    private b.a.a_2<TrafficMonitor> trafficMonitorProvider;

    private b.a.a_2<WhitelistContainer> whitelistContainerProvider;

    private a.a_2<ActiveAppsFragment> activeAppsFragmentInjector;

    private a.a_2<AllAppsFragment> allAppsFragmentInjector;

    private a.a_2<AppDetailFragment> appDetailFragmentInjector;

    private a.a_2<AppListActivity> appListActivityInjector;

    private a.a_2<SingleAppDetailActivity> singleAppDetailActivityInjector;

    private a.a_2<BootCompleteReceiver> bootCompleteReceiverInjector;

    private a.a_2<DownloadService> downloadServiceInjector;

    private a.a_2<WorkerFragment> workerFragmentInjector;

    private a.a_2<PackageChangeReceiver> packageChangeReceiverInjector;

    private a.a_2<PowerConnectionReceiver> powerConnectionReceiverInjector;

    private a.a_2<TrafficMonitorService> trafficMonitorServiceInjector;

    private a.a_2<DBService> dbServiceInjector;

    private a.a_2<AppDataInjectable> appDataInjectableInjector;

    private a.a_2<DatabaseHelper> databaseHelperInjector;

    private a.a_2<PermissionDetailFragment> permissionDetailFragmentInjector;

    private a.a_2<HomeAppsFragment> homeAppsFragmentInjector;

    private a.a_2<PermissionDetailActivity> permissionDetailActivityInjector;

    private a.a_2<TrafficMonitor> trafficMonitorInjector;

    private a.a_2<AppTrafficData> appTrafficDataInjector;

    private a.a_2<TrafficDataCache> trafficDataCacheInjector;

    private a.a_2<TrafficStatsFragment> trafficStatsFragmentInjector;

    private a.a_2<UsageStatsHelper> usageStatsHelperInjector;

    private a.a_2<BundleFragment> bundleFragmentInjector;

    private b.a.a_2<Typeface> typefaceProvider;

    private a.a_2<TrafficGraphFragment> trafficGraphFragmentInjector;

    private a.a_2<FilteredStatisticsActivity> filteredStatisticsActivityInjector;

    private a.a_2<AppStatisticsActivity> appStatisticsActivityInjector;

    private a.a_2<it.ixdevex.timcheckapp.statistics.ResetDialogFragment> resetDialogFragmentInjector;

    private a.a_2<UpdateWidgetService> updateWidgetServiceInjector;

    private a.a_2<AppLegendFragment> appLegendFragmentInjector;

    private a.a_2<AppDetailsFragment> appDetailsFragmentInjector;

    private a.a_2<HomeActivity> homeActivityInjector;

    private a.a_2<BundleSettingsFragment> bundleSettingsFragmentInjector;

    private a.a_2<ImpostaPianoDatiActivity> impostaPianoDatiActivityInjector;

    private a.a_2<BundleGraphFragment> bundleGraphFragmentInjector;

    private a.a_2<BundleDetailFragment> bundleDetailFragmentInjector;

    /**
     * Only Builder.build calls this, after it has checked that an AppModule is set and filled in
     * the other modules.
     */
    private AppComponentBuilder(Builder builder) {  
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {  
        return new Builder();
    }

    /**
     * Each provider is assigned before any factory or injector that takes it; a later assignment
     * would hand a null field to that create call.
     */
    private void initialize(final Builder builder) {  
        // Context comes first because the preferences, helper, repository, typeface, traffic
        // monitor and status flags providers all read it.
        this.contextProvider = a.a.a_2.a(AppModule_ProvideContextFactory.create(builder.appModule));
    
        this.preferencesProvider = a.a.a_2.a(AppModule_ProvidePreferencesFactory.create(builder.appModule, contextProvider));
    
        // The two database inputs are built before the provider that combines them.
        this.sqlBriteProvider = a.a.a_2.a(NetworkModuleProvideSqlBriteFactory.create(builder.networkModule));
    
        this.sqliteOpenHelperProvider = a.a.a_2.a(NetworkModuleProvideSQLiteOpenHelperFactory.create(builder.networkModule, contextProvider));
    
        // Shared by every injector below that takes a database provider.
        this.briteDatabaseProvider = a.a.a_2.a(NetworkModuleProvideBriteDatabaseFactory.create(builder.networkModule, sqlBriteProvider, sqliteOpenHelperProvider));
    
        this.homeActivityInjector = HomeActivityMembersInjector.create(preferencesProvider, briteDatabaseProvider);
    
        this.homeAppsFragmentInjector = HomeAppsFragmentMembersInjector.create(briteDatabaseProvider, preferencesProvider);
    
        // Assigned before the DB service injector, which is its first user.
        this.stringHolderProvider = a.a.a_2.a(AppModule_ProvideConfigFactory.create(builder.appModule));
    
        this.dbServiceInjector = DBServiceMembersInjector.create(briteDatabaseProvider, preferencesProvider, stringHolderProvider);
    
        this.whitelistContainerProvider = a.a.a_2.a(AppModule_ProvideRepositoryFactory.create(builder.appModule, contextProvider));
    
        this.databaseHelperInjector = DatabaseHelperMembersInjector.create(whitelistContainerProvider);
    
        this.packageChangeReceiverInjector = PackageChangeReceiverMembersInjector.create(stringHolderProvider, preferencesProvider);
    
        this.powerConnectionReceiverInjector = PowerConnectionReceiverMembersInjector.create(preferencesProvider);
    
        // The HTTP client provider must exist before the white-list service provider that takes
        // it.
        this.okHttpClientProvider = a.a.a_2.a(StorageModuleProvideOkHttpClientFactory.create(builder.storageModule));
    
        this.whiteListServiceProvider = a.a.a_2.a(SensorModuleProvideWhiteListServiceFactory.create(builder.sensorModule, okHttpClientProvider));
    
        this.downloadServiceInjector = DownloadServiceMembersInjector.create(preferencesProvider, contextProvider, whiteListServiceProvider);
    
        this.workerFragmentInjector = WorkerFragmentMembersInjector.create(preferencesProvider);
    
        this.activeAppsFragmentInjector = ActiveAppsFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.allAppsFragmentInjector = AllAppsFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.appDetailFragmentInjector = AppDetailFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.appListActivityInjector = AppListActivityMembersInjector.create(preferencesProvider);
    
        this.singleAppDetailActivityInjector = SingleAppDetailActivityMembersInjector.create(preferencesProvider);
    
        this.bootCompleteReceiverInjector = BootCompleteReceiverMembersInjector.create(preferencesProvider);
    
        // Not wrapped like the providers above, so calls here go straight to the module factory.
        this.trafficMonitorProvider = ReceiverModuleProvideTrafficMonitorFactory.create(builder.receiverModule, contextProvider);
    
        this.trafficMonitorServiceInjector = TrafficMonitorServiceMembersInjector.create(preferencesProvider, contextProvider, trafficMonitorProvider);
    
        this.appDataInjectableInjector = AppDataInjectableMembersInjector.create(stringHolderProvider);
    
        this.permissionDetailFragmentInjector = PermissionDetailFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider);
    
        this.permissionDetailActivityInjector = PermissionDetailActivityMembersInjector.create(stringHolderProvider);
    
        // This injector for TrafficMonitor takes only the preferences provider, not the traffic
        // monitor provider.
        this.trafficMonitorInjector = TrafficMonitorModule.create(preferencesProvider);
    
        // Also left unwrapped; each request goes to StorageModule.provideStatusFlags, which
        // refreshes the flags from the current network.
        this.statusFlagsProvider = StorageModuleProvideStatusFlagsFactory.create(builder.storageModule, contextProvider);
    
        this.appTrafficDataInjector = AppTrafficDataMembersInjector.create(trafficMonitorProvider, statusFlagsProvider);
    
        this.trafficDataCacheInjector = TrafficDataCacheMembersInjector.create(statusFlagsProvider);
    
        this.trafficStatsFragmentInjector = TrafficStatsFragmentMembersInjector.create(preferencesProvider);
    
        this.usageStatsHelperInjector = UsageStatsHelperMembersInjector.create(preferencesProvider);
    
        // Needed only by the bundle fragment injector that follows.
        this.typefaceProvider = a.a.a_2.a(AppModule_ProvideTypefaceFactory.create(builder.appModule, contextProvider));
    
        this.bundleFragmentInjector = BundleFragmentMembersInjector.create(preferencesProvider, typefaceProvider);
    
        this.trafficGraphFragmentInjector = TrafficGraphFragmentMembersInjector.create(preferencesProvider, stringHolderProvider, contextProvider);
    
        this.filteredStatisticsActivityInjector = FilteredStatisticsActivityMembersInjector.create(preferencesProvider, trafficMonitorProvider);
    
        this.appStatisticsActivityInjector = AppStatisticsActivityMembersInjector.create(preferencesProvider, trafficMonitorProvider);
    
        this.resetDialogFragmentInjector = ResetDialogFragmentMembersInjector.create(preferencesProvider, contextProvider);
    
        this.updateWidgetServiceInjector = UpdateWidgetServiceMembersInjector.create(preferencesProvider, briteDatabaseProvider);
    
        this.appLegendFragmentInjector = AppLegendFragmentMembersInjector.create(contextProvider);
    
        this.appDetailsFragmentInjector = AppDetailsFragmentMembersInjector.create(contextProvider);
    
        this.activityListenerInjector = ActivityListenerMembersInjector.create(preferencesProvider, contextProvider);
    
        this.bundleSettingsFragmentInjector = BundleSettingsFragmentMembersInjector.create(preferencesProvider);
    
        this.impostaPianoDatiActivityInjector = ImpostaPianoDatiActivityMembersInjector.create(preferencesProvider);
    
        this.bundleGraphFragmentInjector = BundleGraphFragmentMembersInjector.create(preferencesProvider);
    
        this.bundleDetailFragmentInjector = BundleDetailFragmentMembersInjector.create(preferencesProvider);
    }

    @Override
    public void inject(HomeActivity activity) {  
        homeActivityInjector.a(activity);
    }

    @Override
    public void inject(AllAppsFragment fragment) {  
        allAppsFragmentInjector.a(fragment);
    }

    @Override
    public void inject(HomeAppsFragment fragment) {  
        homeAppsFragmentInjector.a(fragment);
    }

    @Override
    public void inject(DBService service) {  
        dbServiceInjector.a(service);
    }

    @Override
    public void inject(PermissionDetailActivity activity) {  
        permissionDetailActivityInjector.a(activity);
    }

    @Override
    public void inject(WorkerFragment fragment) {  
        workerFragmentInjector.a(fragment);
    }

    @Override
    public void inject(DownloadService service) {  
        downloadServiceInjector.a(service);
    }

    @Override
    public void inject(PowerConnectionReceiver receiver) {  
        powerConnectionReceiverInjector.a(receiver);
    }

    @Override
    public void inject(PackageChangeReceiver receiver) {  
        packageChangeReceiverInjector.a(receiver);
    }

    @Override
    public void inject(DatabaseHelper helper) {  
        databaseHelperInjector.a(helper);
    }

    @Override
    public void inject(TrafficMonitor trafficMonitor) {  
        trafficMonitorInjector.a(trafficMonitor);
    }

    @Override
    public void inject(TrafficStatsFragment fragment) {  
        trafficStatsFragmentInjector.a(fragment);
    }

    @Override
    public void inject(BundleFragment fragment) {  
        bundleFragmentInjector.a(fragment);
    }

    @Override
    public void inject(AppTrafficData appTrafficData) {  
        appTrafficDataInjector.a(appTrafficData);
    }

    @Override
    public void inject(TrafficDataCache dataCache) {  
        trafficDataCacheInjector.a(dataCache);
    }

    @Override
    public void inject(UsageStatsHelper usageStatsHelper) {  
        usageStatsHelperInjector.a(usageStatsHelper);
    }

    @Override
    public void inject(TrafficMonitorService trafficMonitorService) {  
        trafficMonitorServiceInjector.a(trafficMonitorService);
    }

    @Override
    public void inject(PermissionDetailFragment fragment) {  
        permissionDetailFragmentInjector.a(fragment);
    }

    @Override
    public void inject(AppListActivity activity) {  
        appListActivityInjector.a(activity);
    }

    @Override
    public void inject(SingleAppDetailActivity activity) {  
        singleAppDetailActivityInjector.a(activity);
    }

    @Override
    public void inject(UpdateWidgetService updateWidgetService) {  
        updateWidgetServiceInjector.a(updateWidgetService);
    }

    @Override
    public void inject(BootCompleteReceiver receiver) {  
        bootCompleteReceiverInjector.a(receiver);
    }

    @Override
    public void inject(TrafficGraphFragment fragment) {  
        trafficGraphFragmentInjector.a(fragment);
    }

    @Override
    public void inject(FilteredStatisticsActivity activity) {  
        filteredStatisticsActivityInjector.a(activity);
    }

    @Override
    public void inject(AppStatisticsActivity activity) {  
        appStatisticsActivityInjector.a(activity);
    }

    @Override
    public void inject(ResetDialogFragment resetDialogFragment) {  
        resetDialogFragmentInjector.a(resetDialogFragment);
    }

    @Override
    public void inject(AppLegendFragment fragment) {  
        appLegendFragmentInjector.a(fragment);
    }

    @Override
    public void inject(ActiveAppsFragment fragment) {  
        activeAppsFragmentInjector.a(fragment);
    }

    @Override
    public void inject(ActivityListener activityListener) {  
        activityListenerInjector.a(activityListener);
    }

    @Override
    public void inject(AppDetailsFragment appDetailsFragment) {  
        appDetailsFragmentInjector.a(appDetailsFragment);
    }

    @Override
    public void inject(BundleSettingsFragment fragment) {  
        bundleSettingsFragmentInjector.a(fragment);
    }

    @Override
    public void inject(ImpostaPianoDatiActivity activity) {  
        impostaPianoDatiActivityInjector.a(activity);
    }

    @Override
    public void inject(BundleGraphFragment fragment) {  
        bundleGraphFragmentInjector.a(fragment);
    }

    @Override
    public void inject(BundleDetailFragment fragment) {  
        bundleDetailFragmentInjector.a(fragment);
    }

    /**
     * BundleHelpFragment has no injector field; it is passed straight to a call that takes no
     * providers.
     */
    @Override
    public void inject(final BundleHelpFragment fragment) {  
        // Nothing to inject: uses the no-op members injector
        a.a.c_2.a().a(fragment);
    }

    @Override
    public void inject(AppDataInjectable appDataInjectable) {  
        appDataInjectableInjector.a(appDataInjectable);
    }

    @Override
    public void inject(AppDetailFragment fragment) {  
        appDetailFragmentInjector.a(fragment);
    }

    /**
     * Collects the modules; only AppModule is mandatory, the others fall back to default instances
     * in build.
     */
    public static final class Builder {
        private AppModule appModule;

        private NetworkModule networkModule;

        private SensorModule sensorModule;

        private StorageModule storageModule;

        private ReceiverModule receiverModule;

        private Builder() {  
        }

        /**
         * Throws IllegalStateException when no AppModule was given, since no default exists for
         * it.
         */
        public AppComponent build() {  
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            if (storageModule == null) {
                this.storageModule = new StorageModule();
            }
            if (sensorModule == null) {
                this.sensorModule = new SensorModule();
            }
            if (receiverModule == null) {
                this.receiverModule = new ReceiverModule();
            }
            return new AppComponentBuilder(this);
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public Builder appModule(AppModule appModule) {  
            this.appModule = a.a.d_2.a(appModule);
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {  
            this.networkModule = a.a.d_2.a(networkModule);
            return this;
        }

        public Builder sensorModule(SensorModule sensorModule) {  
            this.sensorModule = a.a.d_2.a(sensorModule);
            return this;
        }

        public Builder storageModule(StorageModule storageModule) {  
            this.storageModule = a.a.d_2.a(storageModule);
            return this;
        }

        public Builder receiverModule(ReceiverModule receiverModule) {  
            this.receiverModule = a.a.d_2.a(receiverModule);
            return this;
        }
    }
}
