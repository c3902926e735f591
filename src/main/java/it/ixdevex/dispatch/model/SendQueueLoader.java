/*
 * Reads all sendQueue rows, in no set order, into a list held by the operation; the caller takes
 * it from getEntries once execute has run.
 */
package it.ixdevex.dispatch.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import it.ixdevex.database.model.SendQueueEntry;
import it.ixdevex.database.queue.ReadOperation;

/**
 * Loads every row of table sendQueue.
 */
public class SendQueueLoader extends ReadOperation {
    /**
     * Running execute a second time appends to this list rather than replacing it.
     */
    private final ArrayList<SendQueueEntry> entries = new ArrayList<SendQueueEntry>();

    @Override
    public void execute(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT _id, createdtime, filename, lastelab, retrycnt, askforsend FROM sendQueue", null);
        try {
            while (c.moveToNext()) {
                entries.add(new SendQueueEntry(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3), c.getInt(4), c.getInt(5)));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the list itself, not a copy; it is empty before execute runs or when the table has
     * no rows.
     */
    public ArrayList<SendQueueEntry> getEntries() {
        return entries;
    }
}
