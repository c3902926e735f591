/*
 * Removes the sendQueue row whose _id was given at construction; an id that matches no row deletes
 * nothing and raises no error.
 */
package it.ixdevex.dispatch.model;

import android.database.sqlite.SQLiteDatabase;

import it.ixdevex.database.queue.WriteOperation;

/**
 * Deletes one row of table sendQueue.
 */
public class SendQueueDeleteTask extends WriteOperation {
    private final long id;

    public SendQueueDeleteTask(long id) {
        this.id = id;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        db.delete("sendQueue", "_id = ?", new String[]{Long.toString(id)});
    }
}
