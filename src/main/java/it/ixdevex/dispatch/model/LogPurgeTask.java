/*
 * Empties table log in one call; the null where clause makes the delete match every row.
 */
package it.ixdevex.dispatch.model;

import android.database.sqlite.SQLiteDatabase;

import it.ixdevex.database.queue.WriteOperation;

/**
 * Deletes every row of table log.
 */
public class LogPurgeTask extends WriteOperation {

    @Override
    public void execute(SQLiteDatabase db) {
        db.delete("log", null, null);
    }
}
