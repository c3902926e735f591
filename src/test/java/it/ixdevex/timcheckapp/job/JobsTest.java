/*
 * Runs each job tag through android-job as the system would. runScheduled schedules a persisted
 * request and then executes the pending request inside a PlatformJobService built by Robolectric,
 * returning the job's result. Each test checks the first intent recorded for the service its job
 * should start. The midnight job is also checked for the request it leaves for the next midnight.
 */
package it.ixdevex.timcheckapp.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.service.TrafficMonitorService;

import static it.ixdevex.timcheckapp.service.Device.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The jobs as WorkerFragment schedules them, run by android-job through TimCheckApp's JobCreatorImpl. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** What the platform job service does when the system starts the job. */
    private static Job.Result runScheduled(JobRequest.Builder builder) {
        // JobProxy.Common uses the id returned by schedule() to find the pending request to run.
        int id = builder.setPersisted(true).build().schedule();
        JobProxy.Common common = new JobProxy.Common(
                Robolectric.setupService(PlatformJobService.class), new JobCat(), id);
        return common.executeJobRequest(common.getPendingRequest(true, true));
    }

    @Test
    public void runningJobRefreshesTheRunningList() {
        assertEquals(Job.Result.SUCCESS, runScheduled(new JobRequest.Builder("job_running_tag").setPeriodic(900000L)));
        assertEquals("it.ixdevex.timcheckapp.UPDATE_RUNNINGS_ACTION_DB", started(DBService.class).get(0).getAction());
    }

    @Test
    public void trafficJobTakesASnapshot() {
        assertEquals(Job.Result.SUCCESS, runScheduled(new JobRequest.Builder("job_traffic_tag").setPeriodic(3600000L)));
        assertEquals("it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF",
                started(TrafficMonitorService.class).get(0).getAction());
    }

    @Test
    public void midnightJobTakesASnapshotAndSchedulesTheNextMidnight() {
        long start = System.currentTimeMillis();
        // The exact midnight job returns RESCHEDULE rather than SUCCESS.
        assertEquals(Job.Result.RESCHEDULE, runScheduled(new JobRequest.Builder("midnight_job_traffic_tag").setExact(60000L)));
        assertEquals("it.ixdevex.timcheckapp.GET_SNAPSHOT_ACTION_TRAF",
                started(TrafficMonitorService.class).get(0).getAction());

        // Exactly one request with this tag remains. It is exact, and its start, scheduledAt plus
        // startMs, falls at hour 0 of a day other than today; comparing day of year still works
        // across New Year.
        JobRequest next = JobManager.instance().getAllJobRequestsForTag("midnight_job_traffic_tag").iterator().next();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("midnight_job_traffic_tag").size());
        assertTrue(next.isExact());
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.setTimeInMillis(next.getScheduledAt() + next.getStartMs());
        assertEquals(0, midnight.get(java.util.Calendar.HOUR_OF_DAY));
        assertNotEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR),
                midnight.get(java.util.Calendar.DAY_OF_YEAR));
        // A scheduledAt at or after the test's start shows this run made the request.
        assertTrue(next.getScheduledAt() >= start);
    }
}
