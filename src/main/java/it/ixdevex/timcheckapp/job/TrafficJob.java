/*
 * Starts TrafficMonitorService with the snapshot action and reports success; unlike
 * MidnightTrafficJob, it schedules no further run itself.
 */
package it.ixdevex.timcheckapp.job;

import android.content.Intent;

import com.evernote.android.job.Job;

import it.ixdevex.timcheckapp.service.TrafficMonitorService;

public class TrafficJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        // Sends the same intent and action as MidnightTrafficJob, so both jobs reach the same
        // service handling.
        startTrafficService();
        return Result.SUCCESS;
    }

    private void startTrafficService(){
        log.timber.Logger.debug("updateTrafficJob");
        Intent i = new Intent(getContext(), TrafficMonitorService.class);
        i.setAction("it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF");
        getContext().startService(i);
    }

}
