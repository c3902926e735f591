package it.ixdevex.config2;

import android.app.Application;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.database.model.SendQueueEntry;
import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.dispatch.model.SendQueueDeleteTask;
import it.ixdevex.dispatch.model.SendQueueLoader;
import it.ixdevex.dispatch.model.SendQueueUpdateTask;
import it.ixdevex.network.ServerUploader;
import it.ixdevex.report.TtracerReporter;
import it.ixdevex.tracer.model.ServerResponse;
import it.ixdevex.util.Clock;
import it.ixdevex.util.Logger;

import java.util.ArrayList;

/**
 * Questa classe processa le voci non inviate della coda di invio
 * (tabella del database): invio al server, riprogrammazione o cancellazione.
 *
 * @see SendQueueEntry Entity class
 * @see TtracerReporter Informazioni sull'upload di journal
 * @see UserConsent Permission management
 * @see PermissionDialogActivity Consent request for unauthorised events
 */
public class SendQueueFlusher {
    private static final String TAG = SendQueueFlusher.class.getSimpleName();

    /**
     * Continua a manovrare la "coda di invio" (tabella del database) al 
     * fine di liberarlo attraverso due possibili strade: consentire l'invio dei dati 
     * (tramite consenso utente) o solo la cancellazione dei file dal dispositivo 
     * memoria (rifiuto di consentire).
     */
    public static void flushQueue(){
        // Recupera tutte le voci della coda di invio
        SendQueueLoader loader = new SendQueueLoader();
        // The read runs on the database queue, and acquire() blocks until the entries are loaded.
        // It must not be called on the UI thread.
        DatabaseQueue.INSTANCE.enqueueRead(loader);
        // Attende il completamento della query
        loader.acquire();

        ArrayList<SendQueueEntry> queue = loader.getEntries();

        // Elaborare la coda a discrezione del consenso dell'utente
        Logger.debug(TAG, "DbSendQueue\\Scan\\Size> " + queue.size());
        // Read once per flush, so every entry in this pass sees the same decision.
        final int crashPreference = UserConsent.getEffectiveCrashReportPreference();
        // Only the entries due in this pass are split and sent.
        ArrayList<SendQueueEntry> due = new ArrayList<>();

        for (SendQueueEntry e : queue) {
            Logger.debug(TAG, "DbSendQueue\\Scan\\Element> " + e.toString());

            // Controlla se è attivo un tarpitting per l'evento
            int retry = e.getRetryCount();

            // After 20 attempts an entry is dropped, whatever the consent state.
            if (retry < 20) {
                long timeout = computeRetryDelay(retry);
                // Entries still inside their back-off window are left exactly as they are for this
                // pass.
                if (Clock.isExpired(e.getLastElab(), timeout)) {
                    due.add(e);
                    if (!e.isAuthorized()) {
                        switch (crashPreference) {
                            // With no answer, the entry stays unauthorized and ends up in the
                            // dialog list below.
                            case -1:
                                // nessuna risposta dell'utente: l'evento resta in attesa
                                break;

                            case 0:
                                e.markAuthorized();
                                break;

                            default:
                                e.markToDelete();
                                break;
                        }
                    }
                }
            } else {
                e.markToDelete();
                due.add(e);
            }
        }

        // Separa le voci da autorizzare da quelle da inviare
        ArrayList<SendQueueEntry> nonAuthorized = SendQueueEntry.filterUnauthorized(due);
        // The split relies on the flags set in the loop above. The entries marked for deletion go
        // to sendEvents, which deletes them.
        ArrayList<SendQueueEntry> toSend = SendQueueEntry.filterToSend(due);

        if (nonAuthorized.size() > 0) {
            // The dialog runs in parallel with the send below, and it receives only the entries
            // still awaiting consent.
            PermissionDialogActivity.launch(PermissionDialogActivity.DialogType.CRASH, nonAuthorized);
        }

        // Contatto con il server
        sendEvents(toSend);
    }

    /**
     * Tenta di inviare gli eventi della coda. I file inviati correttamente
     * vengono cancellati, gli altri vengono riprogrammati per un invio successivo.
     *
     * @param events events to be sent
     */
    private static void sendEvents(ArrayList<SendQueueEntry> events) {

        // Timestamp usato per riprogrammare gli eventi
        long millis = Clock.currentTimeMillis();
        Application context = AppContext.getApplication();

        // >>> Invia gli eventi in coda <<<
        for (SendQueueEntry e : events) {
            Logger.info(TAG, "DbSendQueue> " + e.toString());
            if (e.isToDelete()) {
                // Cancella un file di evento se è stato richiesto
                deleteEventFile(e);
            } else {
                // Trova il nome del file e tenta di inviarlo al server
                ServerResponse response = ServerUploader.upload(context, false, e.getFileName());

                // Gestione della coda in funzione della risposta
                // - Eliminare il file se GOOD
                // - Altrimenti riprogrammare l'evento
                if (response != null) {
                    Logger.info(TAG, "TTResponse> " + response.toString());
                    int code = UserConsent.applyServerResponse(response);

                    // Here any code at or above 0 counts as delivered. A positive code also means
                    // applyServerResponse skipped the configuration update.
                    if (code >= 0) {
                        TtracerReporter.putLogSize(e.getFileName());
                        deleteEventFile(e);
                    } else {
                        // All reschedules in one pass share the timestamp taken at the start of
                        // sendEvents.
                        rescheduleEvent(millis, e);
                    }
                } else {
                    rescheduleEvent(millis, e);
                }
            }
        }
    }

    /**
     * Rimuove le voci non autorizzate nella coda di invio.
     */
    public static void removeStaleEvents(ArrayList<SendQueueEntry> events){
        for (SendQueueEntry e : events) {
            // Called after the crash dialog: authorized entries are kept and marked done; all
            // others lose their row and their file.
            if (e.isAuthorized())
                markEventDone(e);
            else
                deleteEventFile(e);
        }
    }

    /**
     * Calcola il ritardo tra due tentativi in base al numero di tentativi già eseguiti.
     *
     * @param retryAttempt retry counter
     * @return delay time
     */
    private static long computeRetryDelay(int retryAttempt) {
        long base = 10 * 60 * 1000L; // 10 minuti
        // Worked numbers: retry 9 gives 512,000 ms, below the 600,000 ms floor; retry 10 gives
        // 1,024,000 ms. So the 10-minute floor applies up to 9 attempts, and doubling takes over
        // from there.
        long backoff = (long) (Math.pow(2, retryAttempt) * 1000);

        return Math.max(base, backoff);
    }

    /**
     * Elimina dal disco e dalla coda di invio la voce passata
     *
     * @param entry event entry
     */
    private static void deleteEventFile(SendQueueEntry entry) {
        String name = entry.getFileName();
        long id = entry.getRowId();

        SendQueueDeleteTask task = new SendQueueDeleteTask(id);
        // The row is removed before the file, so a failed file delete never leaves a row pointing
        // at a missing file.
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        /* Attende il completamento di query prima di provare a cancellare il file */
        task.acquire();

        try {
            Application context = AppContext.getApplication();
            // A file delete failure is only logged. The row is already gone at this point.
            context.deleteFile(name);
            Logger.info(TAG, "DeleteFile> " + name);
        } catch (Exception e) {
            Logger.errorException(TAG, e);
        }
    }

    /**
     * Riprogramma l'evento nella coda di invio (tabella di database) incrementando
     * il numero di tentativi. L'evento sarà inviato al prossimo scarico della coda.
     *
     * @param time time for the new event
     * @param entry original event
     */
    private static void rescheduleEvent(long time, SendQueueEntry entry) {
        long id = entry.getRowId();
        int retry = entry.getRetryCount() + 1;

        // The last null argument leaves the done flag unchanged. Only the time and the retry count
        // are updated.
        SendQueueUpdateTask task = new SendQueueUpdateTask(id, time, retry, null);
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        /* Attende il completamento della query */
        task.acquire();
    }

    /**
     * Segna l'evento già elaborato nella "coda di invio" (tabella del database).
     *
     * @param event original event
     */
    private static void markEventDone(SendQueueEntry event) {
        long id = event.getRowId();

        // Only the done flag is set. The time and the retry count are kept.
        SendQueueUpdateTask task = new SendQueueUpdateTask(id, null, null, 1);
        DatabaseQueue.INSTANCE.enqueueWrite(task);
        /* Attende il completamento della query */
        task.acquire();
    }

    /**
     * Scorre tutte le voci della coda di invio e cancella quelle che sono più vecchie 
     * dell'intervallo specificato.
     */
    public static void removeEventsOlderThan(long maxAge){
        // Recupera tutte le voci della coda di invio; se un evento supera
        // l'intervallo consentito, viene cancellato.
        SendQueueLoader loader = new SendQueueLoader();
        DatabaseQueue.INSTANCE.enqueueRead(loader);
        // Attende il completamento della query
        loader.acquire();

        ArrayList<SendQueueEntry> entries = loader.getEntries();

        for (SendQueueEntry e : entries){
            // The argument is an age in milliseconds, measured from when the entry was created.
            if (Clock.isExpired(e.getCreatedTime(), maxAge))
                deleteEventFile(e);
        }
    }

}
