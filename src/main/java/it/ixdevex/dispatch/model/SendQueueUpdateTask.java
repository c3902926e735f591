/*
 * Sets only the sendQueue columns passed as non-null; for example (5, null, 2, null) changes only
 * retrycnt of row 5.
 */
package it.ixdevex.dispatch.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import it.ixdevex.database.queue.WriteOperation;

/**
 * Updates the given (non-null) columns of one row of table sendQueue.
 */
public class SendQueueUpdateTask extends WriteOperation {
    private final long id;
    /**
     * Holds just the columns to change, filled once in the constructor.
     */
    private final ContentValues values = new ContentValues();

    public SendQueueUpdateTask(long id, Long lastElab, Integer retryCnt, Integer askForSend) {
        this.id = id;
        if (lastElab != null) values.put("lastelab", lastElab);
        if (retryCnt != null) values.put("retrycnt", retryCnt);
        if (askForSend != null) values.put("askforsend", askForSend);
    }

    @Override
    public void execute(SQLiteDatabase db) {
        // When every optional argument is null the map stays empty, and no update is issued.
        if (values.size() > 0)
            db.update("sendQueue", values, "_id = ?", new String[]{Long.toString(id)});
    }
}
