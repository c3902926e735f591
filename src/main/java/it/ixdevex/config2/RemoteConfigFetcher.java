package it.ixdevex.config2;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.network.ServerUploader;
import it.ixdevex.tracer.model.LogEntry;
import it.ixdevex.tracer.model.ServerResponse;
import it.ixdevex.util.AppInfo;
import it.ixdevex.util.Clock;
import it.ixdevex.util.Logger;

/**
 * Classe che gestisce la connessione / interazione con il server al fine di 
 * ottenere le impostazioni e la configurazione di TTracer. Durante il processo di 
 * protocollo, l'applicazione "annuncia" se stesso al server ed è in grado per 
 * ottenerne i parametri operativi.
 */

public class RemoteConfigFetcher {

    private static final String TAG = RemoteConfigFetcher.class.getSimpleName();

    /**
     * The argument picks the request: true announces a new UDID, false sends a keep-alive. Both go
     * through the same response handling.
     */
    public static boolean fetchRemoteConfig(boolean newUdid) {

        boolean retVal = true;

        Logger.info(TAG, "RemoteConfiguration> IsConfigOrKeepalive="+newUdid);

        // Creazione di una voce speciale di registro (newUDID o keepAlive)
        LogEntry newEntry = createRequest(newUdid);

        Logger.debug(TAG, "TTLog> " + newEntry.toString());
        // Invia la voce al server
        ServerResponse resp = ServerUploader.upload(AppContext.getApplication(), true, newEntry);

        if (resp != null) {

            Logger.info(TAG, "TTResponse> " + resp.toString());

            int code = UserConsent.applyServerResponse(resp);
            // Success means a response with code exactly 0. This is stricter than sendEvents,
            // which accepts any code at or above 0.
            if (code!= 0)
                retVal = false;

        } else {

            retVal = false;

        }

        return retVal;
    }

    /**
     * Crea una nuova voce di registro per l'evento "ttracer.newUDID" oppure
     * "ttracer.keepAlive". Gli altri due campi testuali sono impostati a "unknown".
     *
     * @return voce di registro
     */
    private static LogEntry createRequest(boolean newUDID) {

        // Preparare l'ambiente
        String udid = AppInfo.getUdid();
        long timestamp = Clock.currentTimeMillis();
        String key, value;

        if (newUDID){
            key = "ttracer.newUDID";
            value = "In TTracer We Trust!";
        } else {
            key = "ttracer.keepAlive";
            value = "Ping!";
        }

        String className = "unknown";
        String methodName = "unknown";

        // Only the key and value strings depend on the flag. The udid, time, class, method and the
        // constant 5 are the same for both.
        return new LogEntry(udid, timestamp, key, value, className, methodName, 5);

    }

}
