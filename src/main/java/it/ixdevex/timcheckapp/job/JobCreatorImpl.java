/*
 * Maps a job tag to a new instance of the running, traffic or midnight traffic job.
 */
package it.ixdevex.timcheckapp.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobCreatorImpl implements JobCreator {

    @Override
    public Job create(String tag) {

        Job reqJob = null;

        switch (tag) {
            case "job_running_tag":
                reqJob = new RunningJob();
                break;
            case "job_traffic_tag":
                reqJob = new TrafficJob();
                break;
            case "midnight_job_traffic_tag":
                reqJob = new MidnightTrafficJob();
                break;
        }
        // An unknown tag returns null, and a null tag throws NullPointerException in the switch.
        return reqJob;

    }
}
