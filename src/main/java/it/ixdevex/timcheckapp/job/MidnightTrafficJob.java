/*
 * When run, asks TrafficMonitorService for a traffic snapshot and then arranges its own next run
 * at an exact delay.
 */
package it.ixdevex.timcheckapp.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;

public class MidnightTrafficJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        startTrafficService();
        // RESCHEDULE makes the library call onReschedule with the id of a replacement job.
        return Result.RESCHEDULE;
    }

    private void startTrafficService(){
        log.timber.Logger.debug("updateTrafficJob");
        Intent i = new Intent(getContext(), TrafficMonitorService.class);
        i.setAction("it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF");
        getContext().startService(i);
    }

    @Override
    protected void onReschedule(int newJobId) {
        // Cancels the replacement the library created, so only the exactly timed request below
        // stays scheduled.
        JobManager.instance().cancel(newJobId);

        long millisUntilMidnight = FormatUtils.getMillisUntilTomorrow();
        log.timber.Logger.debug("NEXT MIDNIGHT: %d", millisUntilMidnight);

       // For example, if getMillisUntilTomorrow returns 3,600,000, the next run fires after
       // 3,601,000 ms. A persisted request survives a device reboot.
       new JobRequest.Builder("midnight_job_traffic_tag")
                .setExact(millisUntilMidnight + 1000L)
                .setPersisted(true)
                .build()
                .schedule();
    }

}
