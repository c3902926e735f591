/*
 * Lists every type that can receive field injection from the app's object graph. Each inject
 * overload takes an existing instance and assigns its injected fields, as
 * BundleDetailFragment.onAttach does through TimCheckApp.getComponent().inject(this). The overload
 * is chosen from the argument's compile-time type, so passing a subclass of a listed type injects
 * only the fields that the listed type declares. Each method returns nothing and changes only the
 * instance passed to it.
 */
package it.ixdevex.timcheckapp.di;

import it.ixdevex.timcheckapp.ActiveAppsFragment;
import it.ixdevex.timcheckapp.AllAppsFragment;
import it.ixdevex.timcheckapp.AppDetailFragment;
import it.ixdevex.timcheckapp.AppListActivity;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.HomeAppsFragment;
import it.ixdevex.timcheckapp.PermissionDetailActivity;
import it.ixdevex.timcheckapp.PermissionDetailFragment;
import it.ixdevex.timcheckapp.SingleAppDetailActivity;
import it.ixdevex.timcheckapp.WorkerFragment;
import it.ixdevex.timcheckapp.adapter.AppDataInjectable;
import it.ixdevex.timcheckapp.adapter.ActivityListener;
import it.ixdevex.timcheckapp.bundle.BundleFragment;
import it.ixdevex.timcheckapp.bundle.BundleSettingsFragment;
import it.ixdevex.timcheckapp.bundle.BundleHelpFragment;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivity;
import it.ixdevex.timcheckapp.bundle.details.BundleDetailFragment;
import it.ixdevex.timcheckapp.bundle.details.BundleGraphFragment;
import it.ixdevex.timcheckapp.database.DatabaseHelper;
import it.ixdevex.timcheckapp.receiver.BootCompleteReceiver;
import it.ixdevex.timcheckapp.receiver.PackageChangeReceiver;
import it.ixdevex.timcheckapp.receiver.PowerConnectionReceiver;
import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.DownloadService;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;
import it.ixdevex.timcheckapp.statistics.FilteredStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.TrafficGraphFragment;
import it.ixdevex.timcheckapp.statistics.ResetDialogFragment;
import it.ixdevex.timcheckapp.statistics.AppLegendFragment;
import it.ixdevex.timcheckapp.statistics.TrafficStatsFragment;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.details.AppDetailsFragment;
import it.ixdevex.timcheckapp.trafficmonitor.AppTrafficData;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficDataCache;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;
import it.ixdevex.timcheckapp.core.UsageStatsHelper;
import it.ixdevex.timcheckapp.widget.UpdateWidgetService;

/**
 * A new class that needs injected fields needs its own overload here; without one, a call with
 * that type either fails to compile or falls back to a supertype's overload and misses the
 * subclass fields.
 */
public interface AppComponent {

    void inject(AppListActivity target);
    void inject(HomeActivity target);
    void inject(PermissionDetailActivity target);
    void inject(SingleAppDetailActivity target);
    void inject(ActivityListener target);
    void inject(AppDataInjectable target);
    void inject(AllAppsFragment target);
    void inject(ImpostaPianoDatiActivity target);
    void inject(BundleFragment target);
    void inject(BundleSettingsFragment target);
    void inject(BundleGraphFragment target);
    /**
     * Used by BundleDetailFragment.onAttach; its members injector sets only the preferences field.
     */
    void inject(BundleDetailFragment target);
    void inject(BundleHelpFragment target);
    void inject(UsageStatsHelper target);
    void inject(ActiveAppsFragment target);
    /**
     * DatabaseHelper, the receivers and the services are injected as well, so they share the same
     * preferences and other provided values.
     */
    void inject(DatabaseHelper target);
    void inject(HomeAppsFragment target);
    void inject(WorkerFragment target);
    void inject(PermissionDetailFragment target);
    void inject(AppDetailFragment target);
    void inject(BootCompleteReceiver target);
    void inject(PackageChangeReceiver target);
    void inject(PowerConnectionReceiver target);
    void inject(DBService target);
    void inject(DownloadService target);
    void inject(TrafficMonitorService target);
    void inject(FilteredStatisticsActivity target);
    void inject(TrafficStatsFragment target);
    void inject(AppStatisticsActivity target);
    void inject(AppDetailsFragment target);
    void inject(TrafficGraphFragment target);
    void inject(AppLegendFragment target);
    void inject(ResetDialogFragment target);
    void inject(TrafficMonitor target);
    void inject(AppTrafficData target);
    void inject(TrafficDataCache target);
    void inject(UpdateWidgetService target);
}
