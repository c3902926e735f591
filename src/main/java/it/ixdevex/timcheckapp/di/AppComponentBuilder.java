/*
 * Builds the app's object graph and fills the injected fields of activities, fragments, services,
 * receivers and helper objects. A caller gets a Builder from builder(), sets at least the
 * AppModule and calls build(). build() fills in default modules and passes itself to the private
 * constructor. initialize then turns each module's factory into a provider and hands those
 * providers to one members injector per target type. Most providers are wrapped in DoubleCheck, so
 * the first get() result is cached and shared by every later injection. The TrafficMonitor and
 * StatusFlags providers are left unwrapped, so each get() asks their module again. Each inject
 * overload only forwards its argument to the injector built during initialize.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.MembersInjectors;
import dagger.internal.DoubleCheck;
import dagger.MembersInjector;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;
import com.google.gson.Gson;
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
import it.ixdevex.timcheckapp.adapter.ActivityListener;
import it.ixdevex.timcheckapp.adapter.ActivityListenerMembersInjector;
import it.ixdevex.timcheckapp.adapter.AppDataInjectable;
import it.ixdevex.timcheckapp.adapter.AppDataInjectableMembersInjector;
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
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitorMembersInjector;
import it.ixdevex.timcheckapp.widget.UpdateWidgetService;
import it.ixdevex.timcheckapp.widget.UpdateWidgetServiceMembersInjector;

/**
 * Implements AppComponent. Each DoubleCheck wrapper belongs to one instance of this class, so the
 * cached singletons last as long as that instance. Two components built separately do not share
 * them, although they do share any module objects passed to both.
 */
public final class AppComponentBuilder implements AppComponent {
    /**
     * Each MembersInjector field sets the injected fields of one target type from the providers it
     * was given in initialize. The order of these declarations has no effect; only the order of
     * assignments in initialize matters.
     */
    private MembersInjector<ActivityListener> activityListenerInjector;

    /**
     * Cached Context from the AppModule. It is the root dependency: preferences, the database
     * helper, the white-list container, the typeface, TrafficMonitor, StatusFlags and several
     * injectors all take it.
     */
    private Provider<Context> contextProvider;

    private Provider<SQLiteOpenHelper> sqliteOpenHelperProvider;

    private Provider<SqlBrite> sqlBriteProvider;

    /**
     * One BriteDatabase shared by every injected target, built from the cached SqlBrite and
     * SQLiteOpenHelper.
     */
    private Provider<BriteDatabase> briteDatabaseProvider;

    /**
     * Cached Gson, taken only by the white-list service provider.
     */
    private Provider<Gson> gsonProvider;

    /**
     * Cached white-list REST service, taken only by the DownloadService injector.
     */
    private Provider<WhiteListService> whiteListServiceProvider;

    /**
     * Cached SharedPreferences, taken by most injectors, so every target reads and writes the same
     * preferences object.
     */
    private Provider<SharedPreferences> preferencesProvider;

    /**
     * Not cached. Each get() reruns StorageModule.provideStatusFlags, which re-reads the active
     * network and returns the module's single StatusFlags object updated in place.
     */
    private Provider<StatusFlags> statusFlagsProvider;

    /**
     * Cached StringHolder from the AppModule, shared by the database service, the package
     * receiver, the app list fragments and the permission screens.
     */
    private Provider<StringHolder> stringHolderProvider;

    /**
     * Not cached. Each get() goes to ReceiverModule and constructs a new TrafficMonitor, so each
     * target that asks for one receives its own instance.
     */
    private Provider<TrafficMonitor> trafficMonitorProvider;

    /**
     * Cached WhitelistContainer, built from the Context and taken only by the DatabaseHelper
     * injector.
     */
    private Provider<WhitelistContainer> whitelistContainerProvider;

    private MembersInjector<ActiveAppsFragment> activeAppsFragmentInjector;

    private MembersInjector<AllAppsFragment> allAppsFragmentInjector;

    private MembersInjector<AppDetailFragment> appDetailFragmentInjector;

    private MembersInjector<AppListActivity> appListActivityInjector;

    private MembersInjector<SingleAppDetailActivity> singleAppDetailActivityInjector;

    private MembersInjector<BootCompleteReceiver> bootCompleteReceiverInjector;

    private MembersInjector<DownloadService> downloadServiceInjector;

    private MembersInjector<WorkerFragment> workerFragmentInjector;

    private MembersInjector<PackageChangeReceiver> packageChangeReceiverInjector;

    private MembersInjector<PowerConnectionReceiver> powerConnectionReceiverInjector;

    private MembersInjector<TrafficMonitorService> trafficMonitorServiceInjector;

    private MembersInjector<DBService> dbServiceInjector;

    private MembersInjector<AppDataInjectable> appDataInjectableInjector;

    private MembersInjector<DatabaseHelper> databaseHelperInjector;

    private MembersInjector<PermissionDetailFragment> permissionDetailFragmentInjector;

    private MembersInjector<HomeAppsFragment> homeAppsFragmentInjector;

    private MembersInjector<PermissionDetailActivity> permissionDetailActivityInjector;

    private MembersInjector<TrafficMonitor> trafficMonitorInjector;

    private MembersInjector<AppTrafficData> appTrafficDataInjector;

    private MembersInjector<TrafficDataCache> trafficDataCacheInjector;

    private MembersInjector<TrafficStatsFragment> trafficStatsFragmentInjector;

    private MembersInjector<UsageStatsHelper> usageStatsHelperInjector;

    private MembersInjector<BundleFragment> bundleFragmentInjector;

    /**
     * Cached after its first get(); only the BundleFragment injector takes it.
     */
    private Provider<Typeface> typefaceProvider;

    private MembersInjector<TrafficGraphFragment> trafficGraphFragmentInjector;

    private MembersInjector<FilteredStatisticsActivity> filteredStatisticsActivityInjector;

    private MembersInjector<AppStatisticsActivity> appStatisticsActivityInjector;

    private MembersInjector<ResetDialogFragment> resetDialogFragmentInjector;

    private MembersInjector<UpdateWidgetService> updateWidgetServiceInjector;

    private MembersInjector<AppLegendFragment> appLegendFragmentInjector;

    private MembersInjector<AppDetailsFragment> appDetailsFragmentInjector;

    private MembersInjector<HomeActivity> homeActivityInjector;

    private MembersInjector<BundleSettingsFragment> bundleSettingsFragmentInjector;

    private MembersInjector<ImpostaPianoDatiActivity> impostaPianoDatiActivityInjector;

    private MembersInjector<BundleGraphFragment> bundleGraphFragmentInjector;

    private MembersInjector<BundleDetailFragment> bundleDetailFragmentInjector;

    /**
     * Private, so an instance comes only from Builder.build. By then the AppModule has been
     * checked and the default modules filled in. The assert is checked only when the JVM runs with
     * assertions enabled.
     */
    private AppComponentBuilder(Builder builder) {  
        assert builder != null;
        initialize(builder);
    }

    /**
     * Entry point for callers. They must set at least appModule on the returned Builder before
     * calling build(), or build() throws.
     */
    public static Builder builder() {  
        return new Builder();
    }

    /**
     * Builds every provider and injector once, per component. Each factory and injector keeps the
     * provider reference it was given at creation. So a provider field must be assigned before any
     * line that passes it on. Moving a line above its dependencies would pass a null provider,
     * which the factories catch only by assert.
     */
    private void initialize(final Builder builder) {  
        // Assigned first because so many later providers and injectors take the Context provider.
        this.contextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    
        // Wrapped in DoubleCheck so every target receives the same SharedPreferences. The factory
        // is called only on the first get(), not here.
        this.preferencesProvider = DoubleCheck.provider(AppModule_ProvidePreferencesFactory.create(builder.appModule, contextProvider));
    
        // SqlBrite needs no other provider, so it can be built this early. The wrapper keeps it to
        // one instance, although NetworkModule would make a new one per call.
        this.sqlBriteProvider = DoubleCheck.provider(NetworkModuleProvideSqlBriteFactory.create(builder.networkModule));
    
        // NetworkModule.provideSQLiteOpenHelper creates a new DatabaseHelper per call. The
        // DoubleCheck wrapper keeps that to one helper per component.
        this.sqliteOpenHelperProvider = DoubleCheck.provider(NetworkModuleProvideSQLiteOpenHelperFactory.create(builder.networkModule, contextProvider));
    
        // Needs both providers above, so it must come after them. The inner factory would wrap the
        // helper in a fresh BriteDatabase on every get(), so the outer DoubleCheck is what makes
        // the database single.
        this.briteDatabaseProvider = DoubleCheck.provider(NetworkModuleProvideBriteDatabaseFactory.create(builder.networkModule, sqlBriteProvider, sqliteOpenHelperProvider));
    
        // From here on, injectors take providers whose values are produced on demand. The database
        // objects above are built the first time an injection asks for them.
        this.homeActivityInjector = HomeActivityMembersInjector.create(preferencesProvider, briteDatabaseProvider);
    
        this.homeAppsFragmentInjector = HomeAppsFragmentMembersInjector.create(briteDatabaseProvider, preferencesProvider);
    
        // Needs only the AppModule. It must still precede the database service, package receiver
        // and fragment injectors that take it.
        this.stringHolderProvider = DoubleCheck.provider(AppModule_ProvideConfigFactory.create(builder.appModule));
    
        this.dbServiceInjector = DBServiceMembersInjector.create(briteDatabaseProvider, preferencesProvider, stringHolderProvider);
    
        // Cached and built from the Context. It must precede the DatabaseHelper injector below,
        // its only user.
        this.whitelistContainerProvider = DoubleCheck.provider(AppModule_ProvideRepositoryFactory.create(builder.appModule, contextProvider));
    
        this.databaseHelperInjector = DatabaseHelperMembersInjector.create(whitelistContainerProvider);
    
        this.packageChangeReceiverInjector = PackageChangeReceiverMembersInjector.create(stringHolderProvider, preferencesProvider);
    
        this.powerConnectionReceiverInjector = PowerConnectionReceiverMembersInjector.create(preferencesProvider);
    
        // The Gson provider must exist before the white-list service provider that takes
        // it.
        this.gsonProvider = DoubleCheck.provider(StorageModuleProvideGsonFactory.create(builder.storageModule));
    
        // Cached, so the Retrofit client is built once per component. Without the wrapper,
        // SensorModule would create a new OkHttpClient and Retrofit on every get().
        this.whiteListServiceProvider = DoubleCheck.provider(SensorModuleProvideWhiteListServiceFactory.create(builder.sensorModule, gsonProvider));
    
        this.downloadServiceInjector = DownloadServiceMembersInjector.create(preferencesProvider, contextProvider, whiteListServiceProvider);
    
        this.workerFragmentInjector = WorkerFragmentMembersInjector.create(preferencesProvider);
    
        this.activeAppsFragmentInjector = ActiveAppsFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.allAppsFragmentInjector = AllAppsFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.appDetailFragmentInjector = AppDetailFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider, preferencesProvider);
    
        this.appListActivityInjector = AppListActivityMembersInjector.create(preferencesProvider);
    
        this.singleAppDetailActivityInjector = SingleAppDetailActivityMembersInjector.create(preferencesProvider);
    
        this.bootCompleteReceiverInjector = BootCompleteReceiverMembersInjector.create(preferencesProvider);
    
        // Without DoubleCheck, each get() constructs a new TrafficMonitor. The service,
        // AppTrafficData and both statistics activities each receive a separate instance per
        // injection.
        this.trafficMonitorProvider = ReceiverModuleProvideTrafficMonitorFactory.create(builder.receiverModule, contextProvider);
    
        this.trafficMonitorServiceInjector = TrafficMonitorServiceMembersInjector.create(preferencesProvider, contextProvider, trafficMonitorProvider);
    
        this.appDataInjectableInjector = AppDataInjectableMembersInjector.create(stringHolderProvider);
    
        this.permissionDetailFragmentInjector = PermissionDetailFragmentMembersInjector.create(briteDatabaseProvider, stringHolderProvider);
    
        this.permissionDetailActivityInjector = PermissionDetailActivityMembersInjector.create(stringHolderProvider);
    
        // Injects into TrafficMonitor objects themselves. It takes only preferences and does not
        // depend on the TrafficMonitor provider above.
        this.trafficMonitorInjector = TrafficMonitorMembersInjector.create(preferencesProvider);
    
        // Also not cached. Every injection that takes StatusFlags shares the module's one object,
        // but it first refreshes that object from the current network state.
        this.statusFlagsProvider = StorageModuleProvideStatusFlagsFactory.create(builder.storageModule, contextProvider);
    
        // Must follow both the TrafficMonitor and StatusFlags providers it takes. Each injection
        // therefore gets a fresh monitor and freshly refreshed flags.
        this.appTrafficDataInjector = AppTrafficDataMembersInjector.create(trafficMonitorProvider, statusFlagsProvider);
    
        this.trafficDataCacheInjector = TrafficDataCacheMembersInjector.create(statusFlagsProvider);
    
        this.trafficStatsFragmentInjector = TrafficStatsFragmentMembersInjector.create(preferencesProvider);
    
        this.usageStatsHelperInjector = UsageStatsHelperMembersInjector.create(preferencesProvider);
    
        // Cached Typeface built from the Context. It is assigned just before the BundleFragment
        // injector, its only user.
        this.typefaceProvider = DoubleCheck.provider(AppModule_ProvideTypefaceFactory.create(builder.appModule, contextProvider));
    
        this.bundleFragmentInjector = BundleFragmentMembersInjector.create(preferencesProvider, typefaceProvider);
    
        this.trafficGraphFragmentInjector = TrafficGraphFragmentMembersInjector.create(preferencesProvider, stringHolderProvider, contextProvider);
    
        this.filteredStatisticsActivityInjector = FilteredStatisticsActivityMembersInjector.create(preferencesProvider, trafficMonitorProvider);
    
        this.appStatisticsActivityInjector = AppStatisticsActivityMembersInjector.create(preferencesProvider, trafficMonitorProvider);
    
        this.resetDialogFragmentInjector = ResetDialogFragmentMembersInjector.create(preferencesProvider, contextProvider);
    
        this.updateWidgetServiceInjector = UpdateWidgetServiceMembersInjector.create(preferencesProvider, briteDatabaseProvider);
    
        this.appLegendFragmentInjector = AppLegendFragmentMembersInjector.create(contextProvider);
    
        this.appDetailsFragmentInjector = AppDetailsFragmentMembersInjector.create(contextProvider);
    
        // Assigned last even though its field is declared first. It needs only preferences and the
        // Context, both long since set.
        this.activityListenerInjector = ActivityListenerMembersInjector.create(preferencesProvider, contextProvider);
    
        this.bundleSettingsFragmentInjector = BundleSettingsFragmentMembersInjector.create(preferencesProvider);
    
        this.impostaPianoDatiActivityInjector = ImpostaPianoDatiActivityMembersInjector.create(preferencesProvider);
    
        this.bundleGraphFragmentInjector = BundleGraphFragmentMembersInjector.create(preferencesProvider);
    
        this.bundleDetailFragmentInjector = BundleDetailFragmentMembersInjector.create(preferencesProvider);
    }

    @Override
    public void inject(HomeActivity activity) {  
        // Java picks the inject overload from the argument's static type at compile time. An
        // object held in a variable of a supertype, such as a plain Fragment, matches none of
        // these target-specific overloads. Each overload only forwards to the injector prepared in
        // initialize.
        homeActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(AllAppsFragment fragment) {  
        allAppsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(HomeAppsFragment fragment) {  
        homeAppsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(DBService service) {  
        dbServiceInjector.injectMembers(service);
    }

    @Override
    public void inject(PermissionDetailActivity activity) {  
        permissionDetailActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(WorkerFragment fragment) {  
        workerFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(DownloadService service) {  
        downloadServiceInjector.injectMembers(service);
    }

    @Override
    public void inject(PowerConnectionReceiver receiver) {  
        powerConnectionReceiverInjector.injectMembers(receiver);
    }

    @Override
    public void inject(PackageChangeReceiver receiver) {  
        packageChangeReceiverInjector.injectMembers(receiver);
    }

    @Override
    public void inject(DatabaseHelper helper) {  
        databaseHelperInjector.injectMembers(helper);
    }

    @Override
    public void inject(TrafficMonitor trafficMonitor) {  
        // Fills a TrafficMonitor's fields from the cached preferences. It works both on instances
        // built by the unwrapped TrafficMonitor provider and on instances made elsewhere.
        trafficMonitorInjector.injectMembers(trafficMonitor);
    }

    @Override
    public void inject(TrafficStatsFragment fragment) {  
        trafficStatsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(BundleFragment fragment) {  
        bundleFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(AppTrafficData appTrafficData) {  
        // Neither provider behind this injector is cached. Each injection builds a new
        // TrafficMonitor and re-reads the network into the shared StatusFlags.
        appTrafficDataInjector.injectMembers(appTrafficData);
    }

    @Override
    public void inject(TrafficDataCache dataCache) {  
        // Takes only StatusFlags, so each injection refreshes the shared flags from the current
        // network state.
        trafficDataCacheInjector.injectMembers(dataCache);
    }

    @Override
    public void inject(UsageStatsHelper usageStatsHelper) {  
        usageStatsHelperInjector.injectMembers(usageStatsHelper);
    }

    @Override
    public void inject(TrafficMonitorService trafficMonitorService) {  
        // The service receives cached preferences and Context, but a TrafficMonitor constructed
        // for this injection.
        trafficMonitorServiceInjector.injectMembers(trafficMonitorService);
    }

    @Override
    public void inject(PermissionDetailFragment fragment) {  
        permissionDetailFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(AppListActivity activity) {  
        appListActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(SingleAppDetailActivity activity) {  
        singleAppDetailActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(UpdateWidgetService updateWidgetService) {  
        updateWidgetServiceInjector.injectMembers(updateWidgetService);
    }

    @Override
    public void inject(BootCompleteReceiver receiver) {  
        bootCompleteReceiverInjector.injectMembers(receiver);
    }

    @Override
    public void inject(TrafficGraphFragment fragment) {  
        trafficGraphFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(FilteredStatisticsActivity activity) {  
        filteredStatisticsActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(AppStatisticsActivity activity) {  
        appStatisticsActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(ResetDialogFragment resetDialogFragment) {  
        resetDialogFragmentInjector.injectMembers(resetDialogFragment);
    }

    @Override
    public void inject(AppLegendFragment fragment) {  
        appLegendFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(ActiveAppsFragment fragment) {  
        activeAppsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(ActivityListener activityListener) {  
        activityListenerInjector.injectMembers(activityListener);
    }

    @Override
    public void inject(AppDetailsFragment appDetailsFragment) {  
        appDetailsFragmentInjector.injectMembers(appDetailsFragment);
    }

    @Override
    public void inject(BundleSettingsFragment fragment) {  
        bundleSettingsFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(ImpostaPianoDatiActivity activity) {  
        impostaPianoDatiActivityInjector.injectMembers(activity);
    }

    @Override
    public void inject(BundleGraphFragment fragment) {  
        bundleGraphFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(BundleDetailFragment fragment) {  
        bundleDetailFragmentInjector.injectMembers(fragment);
    }

    @Override
    public void inject(final BundleHelpFragment fragment) {  
        // Nothing to inject: uses the no-op members injector
        MembersInjectors.noOp().injectMembers(fragment);
    }

    @Override
    public void inject(AppDataInjectable appDataInjectable) {  
        appDataInjectableInjector.injectMembers(appDataInjectable);
    }

    @Override
    public void inject(AppDetailFragment fragment) {  
        appDetailFragmentInjector.injectMembers(fragment);
    }

    /**
     * Collects the five module instances. Only appModule is mandatory; build() replaces each unset
     * module with a new default instance.
     */
    public static final class Builder {
        private AppModule appModule;

        private NetworkModule networkModule;

        private SensorModule sensorModule;

        private StorageModule storageModule;

        private ReceiverModule receiverModule;

        /**
         * Private, so a Builder comes only from AppComponentBuilder.builder().
         */
        private Builder() {  
        }

        /**
         * A missing AppModule throws IllegalStateException naming the class. Any missing network,
         * storage, sensor or receiver module is replaced with a default-constructed one. The
         * defaults are stored back into this Builder. So a second build() reuses the same module
         * objects, including the StatusFlags object kept inside the StorageModule.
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
         * Rejects null at once through Preconditions.checkNotNull, which throws
         * NullPointerException. It returns this for chaining; calling a setter twice keeps the
         * last value.
         */
        public Builder appModule(AppModule appModule) {  
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {  
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public Builder sensorModule(SensorModule sensorModule) {  
            this.sensorModule = Preconditions.checkNotNull(sensorModule);
            return this;
        }

        /**
         * A custom StorageModule brings its own StatusFlags object, since that object lives inside
         * the module instance.
         */
        public Builder storageModule(StorageModule storageModule) {  
            this.storageModule = Preconditions.checkNotNull(storageModule);
            return this;
        }

        public Builder receiverModule(ReceiverModule receiverModule) {  
            this.receiverModule = Preconditions.checkNotNull(receiverModule);
            return this;
        }
    }
}
