/*
 * Starts DBService with the update-runnings action on each run and reports success, so the library
 * neither retries nor reschedules it.
 */
package it.ixdevex.timcheckapp.job;

import android.content.Intent;

import com.evernote.android.job.Job;

import it.ixdevex.timcheckapp.service.DBService;

public class RunningJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        // The job only starts the service and returns, while the table update itself runs in
        // DBService.
        startDbUpdateService();
        return Result.SUCCESS;
    }

    private void startDbUpdateService(){
        log.timber.Logger.debug("updateRunningsTable");
        Intent i = new Intent(getContext(), DBService.class);
        i.setAction("it.ixdevex.timcheckapp.UPDATE_RUNNINGS_ACTION_DB");
        getContext().startService(i);
    }

}
