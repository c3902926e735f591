/*
 * Reads the number of rows in table log as a read operation; rowCount stays 0 until execute has
 * run, and callers read it afterwards through getRowCount.
 */
package it.ixdevex.dispatch.model;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import it.ixdevex.database.queue.ReadOperation;

/**
 * Counts the rows of table log.
 */
public class LogCountQuery extends ReadOperation {
    private long rowCount;

    @Override
    public void execute(SQLiteDatabase db) {
        rowCount = DatabaseUtils.queryNumEntries(db, "log");
    }

    public long getRowCount() {
        return rowCount;
    }
}
