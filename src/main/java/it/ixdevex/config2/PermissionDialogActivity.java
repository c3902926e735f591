/*
 * Shows a consent dialog for analytics or for crash reports, started in a new task from the
 * application context. `onCreate` registers the activity with `TracerTrigger` so that a later
 * trigger can close it. A button press saves the choice through `UserConsent`. For the crash
 * dialog it also authorizes or deletes the queued entries. It then calls
 * `TracerTrigger.onDialogDismissed`, which clears the reference and runs the trigger again. A
 * one-permit semaphore keeps a button answer and `closeDialog` from running at the same time.
 */
package it.ixdevex.config2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.ttracer.AppDetails;
import it.ixdevex.database.model.SendQueueEntry;
import it.ixdevex.consent.ConsentStrings;
import it.ixdevex.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Attività che mostra la richiesta di consenso (analytics o crash report).
 *
 * Viene avviata in un nuovo task a partire dal contesto dell'applicazione.
 * Quando l'utente risponde, la scelta viene salvata e il {@linkplain TracerTrigger}
 * viene riattivato. Lo stato viene conservato con {@link #onSaveInstanceState(Bundle)}.
 * L'attività può anche essere chiusa dal {@linkplain TracerTrigger}, quindi la
 * chiusura è protetta da un semaforo.
 */
@SuppressLint("Registered")
public class PermissionDialogActivity extends Activity {

    private static final String TAG = PermissionDialogActivity.class.getSimpleName();

    // --- Avvio dialogo ---

    /**
     * Crea un intent per avviare la finestra di dialogo di consenso.
     *
     * @param type dialog panel type
     * @param args additional parameters when required (for CRASH, the list of entries)
     */
    public static void launch(DialogType type, Object... args) {
        Logger.debug(TAG, "PermissionDialog> " + type);
        final Application context = AppContext.getApplication();

        if (type == DialogType.CRASH) {
            // For `CRASH`, `args[0]` must hold the list of entries to ask about;
            // `SendQueueFlusher.flushQueue` passes the entries that are still unauthorized. Other
            // types read no arguments.
            ArrayList<SendQueueEntry> unsent = (ArrayList<SendQueueEntry>) args[0];

            Intent intent = new Intent(context, PermissionDialogActivity.class);
            intent.putExtra("extra_type", type);
            intent.putParcelableArrayListExtra("extra_send_queue", unsent);

            // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from the
            // application context, not from another activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
        else {
            Intent intent = new Intent(context, PermissionDialogActivity.class);
            intent.putExtra("extra_type", type);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // --- *** ANDROID UI *** ---

    private AlertDialog dialog;
    /**
     * Chooses the title, message, button labels and click handler. It is also saved so the same
     * dialog is rebuilt after recreation.
     */
    private DialogType dialogType;
    /**
     * Set only for `CRASH`, otherwise null. It names the entries that the crash answer authorizes
     * or removes.
     */
    private ArrayList<SendQueueEntry> sendQueue;

    /**
     * Holds one permit. Whoever takes it decides how the activity ends, either a button handler or
     * `closeDialog`.
     */
    private Semaphore responseLock;

    public enum DialogType {
        ANALYTICS,
        CRASH
    }

    // --- *** ANDROID UI *** ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notify on activity start
        TracerTrigger.INSTANCE.setDialogActivity(this);
        responseLock = new Semaphore(1);

        // --- restore state after rotation ---
        if (savedInstanceState != null) {
            // On recreation, such as a rotation, the type and queue come from
            // `onSaveInstanceState` under the same keys used by `launch`.
            dialogType = (DialogType) savedInstanceState.getSerializable("extra_type");
            if (dialogType == DialogType.CRASH)
                sendQueue = savedInstanceState.getParcelableArrayList("extra_send_queue");
        } else {
            Bundle extras = getIntent().getExtras();
            dialogType = (DialogType) extras.getSerializable("extra_type");
            if (dialogType == DialogType.CRASH)
                sendQueue = extras.getParcelableArrayList("extra_send_queue");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getDialogTitle(dialogType))
                .setMessage(getDialogMessage(dialogType))
                .setNegativeButton(ConsentStrings.getNoLabel(), createButtonListener(dialogType))
                .setPositiveButton(getPositiveLabel(), createButtonListener(dialogType));

        // Only the crash dialog has a neutral "only this time" button. It authorizes the current
        // entries without storing a preference.
        if (dialogType == DialogType.CRASH)
            builder.setNeutralButton(ConsentStrings.getOnlyThisTimeLabel(), createButtonListener(dialogType));

        dialog = builder.create();
        // Touching outside does nothing. A back press cancels, which only finishes the activity:
        // no choice is saved and `onDialogDismissed` is not called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing in `onResume` and dismissing in `onStop` makes the dialog appear again when the
        // user returns to the activity.
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // make sure we clean up even if user navigates away
        dialog.dismiss();
    }

    // Salvare lo stato dell'interfaccia in base ai possibili "giri di schermo" che
    // potrebbero verificarsi durante l'esecuzione della finestra di dialogo.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // For `ANALYTICS` the stored queue is null, and `onCreate` does not read it back.
        outState.putParcelableArrayList("extra_send_queue", sendQueue);
        outState.putSerializable("extra_type", dialogType);
    }

    // --- *** INTERNAL LOGIC *** ---

    private DialogInterface.OnClickListener createAnalyticsClickListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogueInterface, int which) {
                // If `closeDialog` holds the permit, the click is ignored. The permit is released
                // before `finish`, so a later `closeDialog` does not block.
                if (responseLock.tryAcquire()) {
                    handleAnalyticsChoice(which);
                    responseLock.release();
                    PermissionDialogActivity.this.finish();
                }
            }
        };
    }

    /**
     * A `which` value other than positive or negative saves nothing, but the trigger is still
     * restarted.
     */
    private void handleAnalyticsChoice(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                UserConsent.setAnalyticsPreference(true);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                UserConsent.setAnalyticsPreference(false);
                break;
        }

        TracerTrigger.INSTANCE.onDialogDismissed();
    }

    private DialogInterface.OnClickListener createCrashClickListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogueInterface, int which) {
                if (responseLock.tryAcquire()) {
                    handleCrashChoice(which);
                    responseLock.release();
                    PermissionDialogActivity.this.finish();
                }
            }
        };
    }

    /**
     * Positive authorizes the batch and stores "granted" (0). Negative stores "denied" (1) and
     * calls `AppDetails.onCrashReportDenied`. Example: after negative no entry is authorized, so
     * `removeStaleEvents` deletes every file and row in the batch. After positive or neutral, each
     * entry is marked done instead.
     */
    private void handleCrashChoice(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SendQueueEntry.authorizeAll(sendQueue);
                UserConsent.setCrashReportPreference(true);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                UserConsent.setCrashReportPreference(false);
                AppDetails.onCrashReportDenied();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                SendQueueEntry.authorizeAll(sendQueue);
                break;

            default:
                break;
        }

        // Remove oggetti da inviare dal database (entry in "sendQueue" non autorizzati)
        SendQueueFlusher.removeStaleEvents(sendQueue);
        // Riavvia il trigger in background
        TracerTrigger.INSTANCE.onDialogDismissed();
    }

    /**
     * One listener handles every button of a dialog; the `which` argument tells the buttons apart.
     */
    private DialogInterface.OnClickListener createButtonListener(DialogType type) {
        return type == DialogType.ANALYTICS ? createAnalyticsClickListener()
                : createCrashClickListener();
    }

    private String getDialogTitle(DialogType type) {
        return type == DialogType.ANALYTICS ? ConsentStrings.getAppName()
                : ConsentStrings.getDialogTitle();
    }

    private String getDialogMessage(DialogType type) {
        return type == DialogType.ANALYTICS ? ConsentStrings.getConsentQuestion()
                : ConsentStrings.getCrashMessage();
    }

    /**
     * Reads the field, not a parameter, so `dialogType` must be set before the builder is filled.
     */
    private CharSequence getPositiveLabel() {
        return dialogType == DialogType.ANALYTICS ? ConsentStrings.getYesLabel()
                : ConsentStrings.getYesAlwaysLabel();
    }

    /**
     * Called from `TracerTrigger.closeDialogIfOpen` when a trigger starts. If the permit is free,
     * the activity finishes here. If it is not, a click handler is running; this call waits for
     * it, and that handler finishes the activity itself. The final `release` returns the permit
     * taken on either path.
     */
    public void closeDialog() {
        Logger.debug(TAG, "Close>");

        if (responseLock.tryAcquire()){
            finish();
        } else {
            try {
                responseLock.acquire();
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        responseLock.release();
    }

}
