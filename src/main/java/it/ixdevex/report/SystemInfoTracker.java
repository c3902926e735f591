package it.ixdevex.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.ixdevex.config2.UserConsent;
import it.ixdevex.util.AppInfo;
import it.ixdevex.util.InstalledApps;
import it.ixdevex.util.SimInfo;
import it.ixdevex.util.StringUtils;

/**
 * At each start, records the SIM operator and the launcher apps when they differ from the values
 * stored at the last report, then stores the new values.
 */
public class SystemInfoTracker {

    public static void trackStart() {
        if (!UserConsent.isAnalyticsAllowedAtLevel(TtracerReporter.LEVEL_METRIC)) return;
        String mccMnc = SimInfo.getMccMnc();
        // A null operator is neither reported nor stored, so the last stored value is kept.
        if (mccMnc != null && !mccMnc.equals(SimInfo.loadMccMnc())) {
            TtracerReporter.write(AppInfo.getUdid(), "ttracer.simOperator", mccMnc, TtracerReporter.LEVEL_METRIC, "trackStart");
            SimInfo.storeMccMnc(mccMnc);
        }
        List<String> apps = new ArrayList<String>(InstalledApps.getLauncherApps().keySet());
        // Sorted so that only a different set of apps, not a different order, counts as a change
        // against the stored list.
        Collections.sort(apps);
        if (!apps.equals(InstalledApps.loadInstalledApps())) {
            TtracerReporter.write(AppInfo.getUdid(), "ttracer.installedApps", StringUtils.join(apps), TtracerReporter.LEVEL_METRIC, "trackStart");
            InstalledApps.saveInstalledApps(apps);
        }
    }
}
