/*
 * Runs the app's first-start setup as a state machine over WorkerState. start resets the state to
 * START, and advanceState moves through the steps by recursion, doing setup work or reading
 * preferences. When it reaches a state that needs the user, it tells the attached
 * WorkerStateListener and returns. The host answers through onUserResponse, which picks the next
 * state and resumes advanceState. Preference flags stop one-time work (the app scan, job
 * scheduling, the bundle reset and the usage-stats dialog) from repeating on later starts, and
 * running blocks a second start until END.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evernote.android.job.JobRequest;

import log.timber.Logger;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.core.UsageStatsHelper;
import it.ixdevex.timcheckapp.service.DBService;

/**
 * Worker Fragment di serializzazione delle azioni di inizializzazione
 */

public class WorkerFragment extends android.support.v4.app.Fragment {
    /**
     * Injected in the constructor, so it is available before the fragment attaches.
     */
    SharedPreferences prefs;

    /**
     * Set in onAttach from the host context and cleared in onDetach; notifyState drops events
     * while it is null.
     */
    private WorkerStateListener listener = null;

    /*STATE*/
    public enum WorkerState {
        /**
         * advanceState passes through most states by itself and stops at SHOW_DISCLAIMER,
         * DISCLAIMER_KO, SHOW_TUTORIAL, ENABLE_USAGESTATS (while its dialog has not been shown)
         * and END.
         */
        START,
        CONTROL_DISCLAIMER, SHOW_DISCLAIMER,
        CONTROL_TUTORIAL, SHOW_TUTORIAL,
        CONTROL_USAGESTATS, ENABLE_USAGESTATS,
        INIT_APPS_TABLE,
        INIT_RUNNING_TABLE,
        INIT_TRAFFIC_POLLING,
        BUNDLE_RESET,
        DISCLAIMER_KO,
        END
    }

    /**
     * Null until start runs; onUserResponse switches on it, so calling that first throws
     * NullPointerException.
     */
    protected WorkerState state;
    /**
     * Set to true by start and back to false only on reaching END; a start call while it is true
     * only logs.
     */
    public boolean running = false;

    public WorkerFragment() {
        TimCheckApp.getComponent().inject(this);
    }

    /**
     * Events raised while no listener is attached are lost, not queued.
     */
    public void notifyState(WorkerState newState) {
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug("onAttach");
        super.onAttach(context);
        // The host must implement WorkerStateListener; any other context fails the attach with a
        // RuntimeException.
        if (context instanceof WorkerStateListener) {
            listener = (WorkerStateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void start() {
        if (running) {
            Logger.debug("WorkerFragment is already running");
        }else {
            running = true;
            Logger.debug("WorkerFragment started");
            state = WorkerState.START;
            advanceState();
        }

    }

    /**
     * The answer matters only for SHOW_DISCLAIMER and ENABLE_USAGESTATS. SHOW_TUTORIAL continues
     * whatever the answer, and any other state is logged and ignored.
     */
    public void onUserResponse(boolean answer) {
        switch (state) {
            case SHOW_DISCLAIMER:
                if (answer) {
                    state = WorkerState.INIT_APPS_TABLE;
                } else {
                    // A refusal leads to DISCLAIMER_KO, which notifies the listener and stops
                    // without reaching END.
                    state = WorkerState.DISCLAIMER_KO;
                }
                advanceState();
                break;
            case ENABLE_USAGESTATS:
                if(!answer) {
                    prefs.edit().putBoolean("pref_enable_ustats",false).apply();
                }
                //ustats shown at least the first time even if not allowed;
                prefs.edit().putBoolean("pref_ustats_dialog_shown_on_firstStart", true).apply();
                // After the usage-stats answer, the run goes on to the tutorial check and then the
                // running table.
                state = WorkerState.CONTROL_TUTORIAL;
                advanceState();
                break;
            case SHOW_TUTORIAL:
                state = WorkerState.INIT_RUNNING_TABLE;
                advanceState();
                break;
            default:
                Logger.debug("WRONG STATE");
                break;
        }
    }

    private void advanceState() {
        Logger.debug("nextStep-mCurrentState=%s", state);
        // On a first start with default preferences the order is START, CONTROL_DISCLAIMER, then
        // SHOW_DISCLAIMER (pause). After acceptance it runs INIT_APPS_TABLE, CONTROL_USAGESTATS,
        // then ENABLE_USAGESTATS or CONTROL_TUTORIAL, then SHOW_TUTORIAL (pause). Finally it runs
        // INIT_RUNNING_TABLE, INIT_TRAFFIC_POLLING, BUNDLE_RESET and END. Automatic steps recurse,
        // so everything up to the next pause happens in one call.
        switch (state) {
            case START:
                Logger.debug("START");
                state = WorkerState.CONTROL_DISCLAIMER;
                advanceState();
                break;

            case CONTROL_DISCLAIMER:
                Logger.debug("CONTROL_DISCLAIMER");
                // A missing key counts as true, so a fresh install reaches SHOW_DISCLAIMER.
                if(prefs.getBoolean("pref_show_disclaimer",true)) {
                    state = WorkerState.SHOW_DISCLAIMER;
                }else {
                    state = WorkerState.INIT_APPS_TABLE;
                }
                advanceState();
                break;

            case SHOW_DISCLAIMER:
                Logger.debug("SHOW_DISCLAIMER");
                notifyState(WorkerState.SHOW_DISCLAIMER);
                break;

            case DISCLAIMER_KO:
                Logger.debug("DISCLAIMER_KO");
                notifyState(WorkerState.DISCLAIMER_KO);
                break;

            case CONTROL_USAGESTATS:
                Logger.debug("CONTROL_USAGESTATS");
                UsageStatsHelper usageStatsHelper = new UsageStatsHelper();
                // The usage-stats step is entered only when enableUsageStatsIfAvailable returns
                // true; otherwise it is skipped.
                if (usageStatsHelper.enableUsageStatsIfAvailable(getContext())) {
                    state = WorkerState.ENABLE_USAGESTATS;
                } else {
                    state = WorkerState.CONTROL_TUTORIAL;
                }
                advanceState();
                break;

            case ENABLE_USAGESTATS:
                Logger.debug("ENABLE_USAGESTATS");
                // Once onUserResponse has recorded the dialog as shown, later runs go straight to
                // the tutorial check.
                if(prefs.getBoolean("pref_ustats_dialog_shown_on_firstStart",false)) {
                    state = WorkerState.CONTROL_TUTORIAL;
                    advanceState();
                }else {
                    notifyState(WorkerState.ENABLE_USAGESTATS);
                }
                break;

            case CONTROL_TUTORIAL:
                Logger.debug("CONTROL_TUTORIAL");
                if(prefs.getBoolean("pref_show_tutorial",true)) {
                    state = WorkerState.SHOW_TUTORIAL;
                }else {
                    state = WorkerState.INIT_RUNNING_TABLE;
                }
                advanceState();
                break;

            case SHOW_TUTORIAL:
                Logger.debug("SHOW_TUTORIAL");
                notifyState(WorkerState.SHOW_TUTORIAL);
                break;

            case INIT_APPS_TABLE:
                // The scan service is started only while pref_appTableInitialized is false, and
                // the machine moves on at once without waiting for the service.
                if(!prefs.getBoolean("pref_appTableInitialized", false)) {
                    Logger.debug("INIT_APPS_TABLE");
                    startAppsScan();
                }
                state = WorkerState.CONTROL_USAGESTATS;
                advanceState();
                break;

            case INIT_RUNNING_TABLE:
                Logger.debug("INIT_RUNNING_TABLE");
                // This step runs on every start; only the job scheduling inside initRunningTable
                // is limited to one time.
                initRunningTable();
                state = WorkerState.INIT_TRAFFIC_POLLING;
                advanceState();
                break;

            case INIT_TRAFFIC_POLLING:
                if(!prefs.getBoolean("pref_trafficSnapshotInitialized", false)) {
                    Logger.debug("INIT_TRAFFIC_SNAPSHOT");
                    initTrafficPolling();
                }
                state = WorkerState.BUNDLE_RESET;
                advanceState();
                break;
            case BUNDLE_RESET:
                if(!prefs.getBoolean("bundleConfigReset",false)) {
                    Logger.debug("RESET_BUNDLE_CONFIG");
                    resetBundleConfiguration();
                }

                state = WorkerState.END;
                advanceState();
                break;

            case END:
                Logger.debug("END");
                running = false;
                break;

            default:
                Logger.debug("WRONG STATE");
                break;
        }
    }

    private void startAppsScan() {
        Intent intent = new Intent(getContext(), DBService.class);
        intent.setAction("it.ixdevex.timcheckapp.GET_APPS_ACTION_DB");
        getContext().startService(intent);
    }

    private void initRunningTable() {
        Logger.debug("initRunningsTable");
        // The flag is set before scheduling, so the periodic job is scheduled only on the first
        // pass; the service update below runs every time.
        if(!prefs.getBoolean("prefRunningJobEnabled", false)) {
            prefs.edit().putBoolean("prefRunningJobEnabled", true).apply();
            scheduleRunningJob();
        }
        Intent intent = new Intent(getContext(), DBService.class);
        intent.setAction("it.ixdevex.timcheckapp.UPDATE_RUNNINGS_ACTION_DB");
        getContext().startService(intent);
    }

    private void initTrafficPolling() {
        Logger.debug("initTrafficPolling");

        if(!prefs.getBoolean("prefTrafficJobScheduled", false)) {
            prefs.edit().putBoolean("prefTrafficJobScheduled", true).apply();
            scheduleTrafficJob();
            scheduleMidnightTrafficJob();
        }
    }

    private void scheduleRunningJob() {
        Logger.debug("scheduleJobUpdateRunningApps from workerFragment");
        // Repeats every 900000 ms (15 minutes); setPersisted keeps the job across device reboots.
        new JobRequest.Builder("job_running_tag")
                .setPeriodic(900000L)
                .setPersisted(true)
                .build()
                .schedule();
    }

    private void scheduleTrafficJob() {
        Logger.debug("scheduleJobUpdateTraffic from workerFragment");
        // Repeats every 3600000 ms (one hour) and is also kept across reboots.
        new JobRequest.Builder("job_traffic_tag")
                .setPeriodic(3600000L)
                .setPersisted(true)
                .build()
                .schedule();
    }

    private void scheduleMidnightTrafficJob() {
        Logger.debug("scheduleJobMidnightTraffic from workerFragment");
        long millisUntilMidnight = FormatUtils.getMillisUntilTomorrow();
        Logger.debug("NEXT MIDNIGHT: %d",millisUntilMidnight);

        // One-shot job set to run 1000 ms after the delay from getMillisUntilTomorrow; a delay of
        // 3600000 ms schedules it 3601000 ms from now.
        new JobRequest.Builder("midnight_job_traffic_tag")
                .setExact(millisUntilMidnight + 1000L)
                .setPersisted(true)
                .build()
                .schedule();
    }

    private void resetBundleConfiguration() {
        //set the new key;
        Logger.debug("resetBundleConfiguration");
        // Removes bundleConfigured, then sets bundleConfigReset so BUNDLE_RESET skips this work on
        // every later start.
        prefs.edit().remove("bundleConfigured").apply();
        prefs.edit().putBoolean("bundleConfigReset",true).apply();
    }

    /**
     * An interface for state events of the worker fragment
     */
    public interface WorkerStateListener {
        // Update the state
        void onStateChanged(WorkerState newState);
    }
}
