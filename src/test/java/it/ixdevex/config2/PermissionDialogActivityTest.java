/*
 * Drives PermissionDialogActivity through its analytics and crash dialogs: each launch records an
 * intent, answer() builds the activity from it and clicks a dialog button, and the test then reads
 * the stored preference and, for the crash dialog, the sendQueue table.
 */
package it.ixdevex.config2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.dispatch.model.SendQueueLoader;
import it.ixdevex.ttracer.TracerTests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    @Test
    public void analyticsAndCrashDialogsStoreEachAnswer() throws Exception {
        Application app = TracerTests.start();
        // A started activity stays up across both dialogs and is torn down at the end.
        ActivityController<Activity> foreground = Robolectric.buildActivity(Activity.class).setup();
        TracerTests.awaitTrigger();

        PermissionDialogActivity.launch(PermissionDialogActivity.DialogType.ANALYTICS);
        answer(app, DialogInterface.BUTTON_POSITIVE);
        // Accepting analytics stores 0; refusing crash reports below stores 1.
        assertEquals(0, TracerTests.prefInt(app, "user_pref_analytics"));

        // The crash dialog, for one queue entry not yet authorized: "No" stores the refusal and
        // drops the entry.
        TracerTests.execSql("INSERT INTO sendQueue (createdtime, filename, lastelab, retrycnt, askforsend) VALUES (?, 'crash.json', 0, 0, 0)",
                System.currentTimeMillis());
        SendQueueLoader loader = new SendQueueLoader();
        DatabaseQueue.INSTANCE.enqueueRead(loader);
        // acquire is called before getEntries, so the dialog receives the entry the queued read
        // loaded.
        loader.acquire();
        PermissionDialogActivity.launch(PermissionDialogActivity.DialogType.CRASH, loader.getEntries());
        answer(app, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, TracerTests.prefInt(app, "user_pref_crashreport"));
        // The refused entry is gone from the queue.
        assertEquals(0, TracerTests.rows("SELECT _id FROM sendQueue").size());
        foreground.pause().stop().destroy();
    }

    private static void answer(Application app, int button) throws Exception {
        // Uses the next started intent the shadow application has recorded, so it must be the one
        // launch just sent.
        ActivityController<PermissionDialogActivity> dialog = Robolectric.buildActivity(PermissionDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Waits for the work the click starts before the caller reads preferences or rows.
        TracerTests.awaitTrigger();
        dialog.pause().stop().destroy();
    }
}
