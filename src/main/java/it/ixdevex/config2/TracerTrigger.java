package it.ixdevex.config2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.dispatch.model.LogCountQuery;
import it.ixdevex.dispatch.model.LogExporter;
import it.ixdevex.dispatch.model.LogPurgeTask;
import it.ixdevex.network.NetworkStatus;
import it.ixdevex.config.PreferenceStore;
import it.ixdevex.tracking.TrackingState;
import it.ixdevex.util.Clock;
import it.ixdevex.util.Logger;

/**
 * Trigger di TTracer: in un task in background verifica la configurazione remota
 * (o invia il keep alive), controlla il consenso dell'utente e, se possibile,
 * invia al server le voci della coda di invio; altrimenti pulisce i dati vecchi.
 * Se necessario avvia la {@linkplain PermissionDialogActivity} per chiedere il consenso.
 */

public enum TracerTrigger {
    /**
     * Single process-wide instance. The running flag and the dialog reference are shared by every
     * caller.
     */
    INSTANCE;

    private static final String TAG = TracerTrigger.class.getSimpleName();

    /* Flag per consentire un solo trigger alla volta */
    private volatile boolean running = false;
    /* Riferimento all'attività Dialog che può essere chiusa */
    private volatile PermissionDialogActivity dialogActivity;

    // --- Public interface ---

    /**
     * Accetta il riferimento all'attività della finestra di dialogo, se presente,
     * in modo da poterla chiudere all'avvio del trigger.
     *
     * @param activity dialog activity
     */
    public void setDialogActivity(PermissionDialogActivity activity) {
        dialogActivity = activity;
    }

    /**
     * Segnalazione di fine attività finestra di dialogo.
     * Rilasciare il riferimento Activity e quindi riprovare ad attivare.
     */
    public void onDialogDismissed() {
        dialogActivity = null;
        // Each dialog answer triggers a new run that bypasses the 10-minute send interval.
        trigger(true);
    }

    /**
     * Process event trigger settando alcune flags ed eseguendo 
     * all'interno di un Thread separato dal principale (UI Thread).
     *
     * @see #running
     */
    @SuppressLint("NewApi")
    public synchronized boolean trigger(final boolean explicit) {

        boolean result = true;
        Logger.info(TAG, "Trigger> START");

        if (!AppDetails.isEnabled()) {
            Logger.warn(TAG, "Trigger> TTracer is disabled!");
            result = false;
        }
        else if (!running) {
            running = true;
            // Closing the dialog before starting means a pending user answer is recorded before
            // the background task reads consent.
            closeDialogIfOpen();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Usato per misurare il tempo di esecuzione dei compiti
                long startTime = SystemClock.uptimeMillis();

                /**
                 * Processare l'evento
                 *
                 * @param params a vuoto
                 * @return a vuoto
                 */
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        evaluateAndSend(explicit);
                    } catch (Exception e) {
                        // Every exception is caught here, so onPostExecute always runs and clears
                        // running.
                        Logger.errorException(TAG, e);
                    }

                    return null;
                }

                /**
                 * Chiamato quando il task è completato.
                 * Scrive il tempo di esecuzione e libera il flag.
                 *
                 * @param result a dummy return
                 */
                @Override
                protected void onPostExecute(Void result) {
                    long endTime = SystemClock.uptimeMillis();
                    Logger.info(TAG, "Trigger\\Task> " + (endTime - startTime) + " [ms]");
                    // Runs on the UI thread. Only after this can a new trigger start; calls made
                    // before it log "Still running" and return false.
                    running = false;
                }

            };
            // THREAD_POOL_EXECUTOR keeps this task off the shared serial executor, which could
            // otherwise hold it behind other AsyncTasks. From API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            else task.execute((Void) null);
        } else {
            Logger.warn(TAG, "Trigger> Still running");
            result = false;
        }

        return result;
    }

    /**
     * Esegue la chiusura forzata della finestra di dialogo approvazione 
     * attività prima di eseguire i task in background.
     */
    private void closeDialogIfOpen() {
        try {
            if (dialogActivity != null)
                dialogActivity.closeDialog();
        } catch (Exception e) {
            Logger.errorException(TAG, e);
        }
    }

    private static void evaluateAndSend(boolean explicit) {

        boolean doProceed;

        // se già configurato si invia il keep alive, altrimenti la configurazione remota
        doProceed = AppDetails.hasServerAddress();

        // An unconfigured app must get a successful remote config before anything is sent. Success
        // also counts as the keep-alive, so the next one is not due for a week.
        if (!doProceed) {
            // Controlla se sarebbe ancora necessaria la configurazione remota
            doProceed = checkRemoteConfig();
            if (doProceed) {
                markKeepAliveSent();
            }
        }
        else
            sendKeepAliveIfDue();

        // continua se proceed è true
        if (doProceed) {

            // The consent prompt is only needed when implicit logging is on. Without it, the queue
            // is processed right away.
            if (TrackingState.isImplicitLog()) {

                if (UserConsent.hasAnalyticsChoice())
                    // inviare se consentito
                    sendOrDefer(explicit);
                else
                    // altrimenti chiedere all'utente di dare un parere
                    PermissionDialogActivity.launch(PermissionDialogActivity.DialogType.ANALYTICS);

            } else

                sendOrDefer(explicit);

        } else
            discardLogs();

    }

    private static boolean checkRemoteConfig(){

        boolean configured = false;
        NetworkStatus status = NetworkStatus.INSTANCE;

        // se siamo connessi
        if (status.isConnected()) {
            // effettuare una chiamata/risposta di configurazione remota
            configured = RemoteConfigFetcher.fetchRemoteConfig(true);
        }
        Logger.debug(TAG, "RemoteConfiguration> "+configured);

        return configured;
    }

    private static void sendKeepAliveIfDue() {

        NetworkStatus status = NetworkStatus.INSTANCE;

        // se connessi
        if (status.isConnected()) {
            SharedPreferences prefs = PreferenceStore.getPreferences();
            // ultimo invio del keep alive
            long lastAt = prefs.getLong("keepalive_last_sent", 0);
            // se è scaduta una settimana
            if (Clock.isExpired(lastAt, 7 * 24 * 60 * 60 * 1000)) {
                // inviare keep alive "vuoto"
                boolean isKeepAliveSent = RemoteConfigFetcher.fetchRemoteConfig(false);
                if (isKeepAliveSent)
                    markKeepAliveSent();
                Logger.debug(TAG, "KeepAlive> "+isKeepAliveSent);
            }

        }

    }

    private static void markKeepAliveSent() {

        // calcolare il timestamp
        long time = Clock.currentTimeMillis();

        // aprire un editor
        SharedPreferences prefs = PreferenceStore.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();

        // scrivere i cambiamenti
        edit.putLong("keepalive_last_sent", time);
        edit.commit();

    }

    private static void sendOrDefer(boolean explicit) {
        // Controlla le connessioni del dispositivo
        boolean canSend = canSendLogs(explicit);
        Logger.debug(TAG, "Process> CanSend: "+canSend);

        if (canSend){
            // segnare un nuovo tick per l'ultima data di invio
            markLogSent();
            // eseguire log rolling
            rollLogs();
            // elaborare la coda di invio
            SendQueueFlusher.flushQueue();
        } else
            removeOldEvents();
    }

    /**
     * Se non è possibile inviare (vedi {@linkplain #canSendLogs(boolean)}), rimuove 
     * dalla coda di invio gli eventi più vecchi di 45 giorni.
     * Oltre a ciò, il registro viene "limitato" con il metodo 
     * {@linkplain #rollLogsIfOverLimit()}.
     */
    private static void removeOldEvents() {
        // Rimuove gli eventi nella coda di invio con più di 45 giorni.
        SendQueueFlusher.removeEventsOlderThan(45 * 24 * 60 * 60 * 1000L);
        // Rimuove le vecchie righe del log se interviene la politica
        rollLogsIfOverLimit();
    }

    /**
     * Svuota la tabella delle tracce quando non è possibile procedere all'invio.
     */
    private static void discardLogs() {
        LogPurgeTask task = new LogPurgeTask();
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        task.acquire();
    }

    /**
     * Esegue la funzione log rolling quando la tabella di registro supera
     * le 100000 righe.
     */
    private static void rollLogsIfOverLimit() {
        // recupera il conteggio attuale delle righe di log
        LogCountQuery countQuery = new LogCountQuery();
        DatabaseQueue.INSTANCE.enqueueRead(countQuery);
        countQuery.acquire();

        long rows = countQuery.getRowCount();
        Logger.debug(TAG, "CountLogRows> "+rows+"/100000");

        // Strictly more than 100000 rows. A table of exactly 100000 rows is left alone.
        if (rows > 100000L)
            rollLogs();

    }

    /**
     * Esegue il task di esportazione delle righe di log.
     */
    private static void rollLogs() {

        LogExporter task = new LogExporter();
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        task.acquire();

    }

    /**
     * Verifica che siano passati almeno 10 minuti dall'ultimo invio dei log
     * (salvo richiesta esplicita) e che la rete sia disponibile.
     *
     * @return true se un nuovo tentativo è consentito, false se deve attendere
     * ancora.
     */
    private static boolean canSendLogs(boolean explicit) {

        boolean intervalElapsed;
        // Explicit triggers skip the interval, but they still need network availability.
        if (explicit)
            intervalElapsed = true;
        else {
            // controlliamo l'ultimo tempo di esecuzione
            SharedPreferences prefs = PreferenceStore.getPreferences();
            // leggere il timestamp
            long lastSent = prefs.getLong("log_last_sent", 0);
            // valutare se è abbastanza vecchio
            intervalElapsed = Clock.isExpired(lastSent, 10*60*1000);
        }
        Logger.debug(TAG, "IsElapsed> " + intervalElapsed);

        boolean networkAvailable = isNetworkAvailable();
        Logger.debug(TAG, "IsNetworkAvailable> "+networkAvailable);

        return intervalElapsed && networkAvailable;
    }

    private static boolean isNetworkAvailable() {

        NetworkStatus status = NetworkStatus.INSTANCE;
        // With the Wi-Fi-only setting, a mobile connection counts as unavailable.
        return TrackingState.isWifiOnly() ? status.isWifiConnected() : status.isConnected();
    }

    /**
     * Registra l'istante dell'ultimo invio dei log.
     */
    private static void markLogSent() {

        // calcolare il timestamp
        long time = Clock.currentTimeMillis();

        // apriamo un editor
        SharedPreferences prefs = PreferenceStore.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();

        // scrivere i cambiamenti
        edit.putLong("log_last_sent", time);
        edit.commit();

    }

    public static void resetLogLastSent(){

        Logger.info(TAG, "ResetLogLastSent>");

        // apriamo un editor
        SharedPreferences prefs = PreferenceStore.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();

        // Removing the key makes the next canSendLogs read 0, so the 10-minute wait is skipped
        // once.
        edit.remove("log_last_sent");
        edit.commit();

    }

}
