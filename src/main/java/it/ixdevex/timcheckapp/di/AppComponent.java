package it.ixdevex.timcheckapp.di;

import it.ixdevex.timcheckapp.ActiveAppsFragment;
import it.ixdevex.timcheckapp.AllAppsFragment;
import it.ixdevex.timcheckapp.AppDetailFragment;
import it.ixdevex.timcheckapp.AppListActivity;
import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.MainActivity;
import it.ixdevex.timcheckapp.PermissionDetailActivity;
import it.ixdevex.timcheckapp.PermissionDetailFragment;
import it.ixdevex.timcheckapp.SingleAppDetailActivity;
import it.ixdevex.timcheckapp.WorkerFragment;
import it.ixdevex.timcheckapp.apps.AppsDetails;
import it.ixdevex.timcheckapp.apps.AppsOverview;
import it.ixdevex.timcheckapp.bundle.BundleOverview;
import it.ixdevex.timcheckapp.bundle.BundleSettings;
import it.ixdevex.timcheckapp.bundle.BundleSummary;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivity;
import it.ixdevex.timcheckapp.bundle.details.BundleDetailFragment;
import it.ixdevex.timcheckapp.bundle.details.BundleDetailOverview;
import it.ixdevex.timcheckapp.core.DataManager;
import it.ixdevex.timcheckapp.receiver.BootCompleteReceiver;
import it.ixdevex.timcheckapp.receiver.PackageChangeReceiver;
import it.ixdevex.timcheckapp.receiver.PowerConnectionReceiver;
import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.DownloadService;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;
import it.ixdevex.timcheckapp.statistics.FilteredStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.StatisticsChart;
import it.ixdevex.timcheckapp.statistics.StatisticsFilter;
import it.ixdevex.timcheckapp.statistics.StatisticsList;
import it.ixdevex.timcheckapp.statistics.StatisticsOverview;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsDetails;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficChart;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficList;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficOverview;
import it.ixdevex.timcheckapp.usage.UsageOverview;
import it.ixdevex.timcheckapp.widget.UpdateWidgetService;

/**
 * Every class that takes injected fields needs its own inject method with its exact type; a target
 * type not listed here cannot be injected through this component.
 */
public interface AppComponent {

    /**
     * One overload per concrete class, because member injection works on the declared type and
     * does not reach subclass fields.
     */
    void inject(AppListActivity target);
    void inject(HomeActivity target);
    void inject(PermissionDetailActivity target);
    void inject(SingleAppDetailActivity target);
    void inject(AppsOverview target);
    void inject(AppsDetails target);
    void inject(AllAppsFragment target);
    void inject(ImpostaPianoDatiActivity target);
    void inject(BundleOverview target);
    void inject(BundleSettings target);
    void inject(BundleDetailOverview target);
    void inject(BundleDetailFragment target);
    void inject(BundleSummary target);
    void inject(UsageOverview target);
    void inject(ActiveAppsFragment target);
    /**
     * DataManager, the receivers and the services are injected as well, so they share the same
     * preferences and other provided values.
     */
    void inject(DataManager target);
    void inject(MainActivity target);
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
    void inject(StatisticsOverview target);
    void inject(AppStatisticsActivity target);
    void inject(AppStatisticsDetails target);
    void inject(StatisticsChart target);
    void inject(StatisticsList target);
    void inject(StatisticsFilter target);
    void inject(TrafficOverview target);
    void inject(TrafficChart target);
    void inject(TrafficList target);
    /**
     * Add a new method here when a new screen, receiver or service needs injected fields.
     */
    void inject(UpdateWidgetService target);
}
