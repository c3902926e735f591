package it.ixdevex.tracking;

import android.app.Activity;
import android.os.SystemClock;

import it.ixdevex.config2.TracerTrigger;
import it.ixdevex.config2.UserConsent;
import it.ixdevex.report.SystemApplicationTracker;
import it.ixdevex.util.IdGenerator;
import it.ixdevex.util.Logger;

/**
 * Counts started and stopped Activities to detect foreground and background changes and drives
 * UsageTimer from them.
 */
public enum ActivityTracker {
    INSTANCE;

    private static final String TAG = ActivityTracker.class.getSimpleName();

    // Flag interno: finché 'usageEnabled' è false il tracker non misura l'utilizzo
    // (viene riletto da UserConsent a ogni evento)
    private boolean usageEnabled;

    // Contatore delle Activity avviate.
    // Viene incrementato da ogni START e decrementato dal corrispondente STOP.
    private int activeCount = 0;

    // flag impostato da reset(). Se è true lo STOP che porta il conteggio a zero
    // non viene considerato un passaggio in background
    private boolean resetPending = false;

    // per capire se l'utente si trova all'interno di una sessione applicativa
    public boolean isForeground() {
        return this.activeCount > 0;
    }

    // azzera il conteggio e rigenera la chiave di sessione
    public void reset() {
        this.activeCount = 0;
        // After a reset, the STOP calls still pending from Activities started earlier are not
        // treated as going to background.
        this.resetPending = true;
        refreshSessionKey();
    }

    // costruttore private
    ActivityTracker() {
        refreshSessionKey();
    }

    // Chiave della sessione corrente, rigenerata a ogni passaggio foreground/background
    private String sessionKey;

    public enum EventSource {
        ACTIVITYLIFECYCLE,
        NETWORKSTATUSRECEIVER
    }

    public enum LifecycleEvent {
        START,
        STOP
    }

    private void refreshSessionKey() {
        this.sessionKey = IdGenerator.generateRandomHex();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    // Handler degli eventi del ciclo di vita e di rete
    public synchronized void handleEvent(Activity activity, EventSource source, Object... params) {

        long now = SystemClock.elapsedRealtime();

        // Allineo l'attributo con quello in config. Se 'true' analytics abilitata, 'false' disabilitata
        usageEnabled = UserConsent.isAnalyticsEnabled();

        switch (source) {
            case ACTIVITYLIFECYCLE:
                // Lifecycle events must pass a LifecycleEvent as the first extra argument, or this
                // cast or index fails.
                handleLifecycle(activity, now, (LifecycleEvent) params[0]);
                break;
            case NETWORKSTATUSRECEIVER:
                handleNetworkChange(now);
        }
    }

    private void handleLifecycle(Activity activity, long now, LifecycleEvent event) {
        if (event == LifecycleEvent.START) {

            if (activeCount == 0) {
                Logger.info(TAG, "ManageActivityState> FOREGROUND");

                // ripristino il flag resetPending impostandolo a false
                resetPending = false;

                // funzione [onForegrounded]
                onForegrounded(now);
            }

            activeCount++;
        } else {
            // Se l'evento è lo stop controllo
            if (isForeground()) {
                activeCount--;

                // Se resetPending è false e il conteggio è sceso a zero
                // (non ci sono più activity in primo piano) l'app è passata in background.
                if (!resetPending && activeCount == 0) {

                    Logger.info(TAG, "ManageActivityState> BACKGROUND");

                    // funzione [onBackgrounded]
                    onBackgrounded(now);
                }
            }
        }
    }

    private void handleNetworkChange(long now) {
        // processo la modifica allo stato della rete solo se l'analytics è abilitata
        if (usageEnabled) {
            // se l'applicazione è in primo piano
            boolean inForeground = isForeground();
            // chiamo l'oggetto UsageTimer
            UsageTimer.INSTANCE.onConnectivityChanged(now, inForeground);
        }
    }

    private void onForegrounded(long now) {
        refreshSessionKey();

        // With analytics off, the session key still rotates and the trigger still fires; only
        // usage timing is skipped.
        if (usageEnabled) {
            // chiamo l'oggetto UsageTimer
            UsageTimer.INSTANCE.start(now);
            SystemApplicationTracker.INSTANCE.trackForeground();
        }

        // Attivo il TracerTrigger
        TracerTrigger.INSTANCE.trigger(false);
    }

    private void onBackgrounded(long now) {
        if (usageEnabled) {
            UsageTimer.INSTANCE.stop(now);
        }

        refreshSessionKey();
    }
}
