/*
 * Moves the current contents of table log into a JSON file plus one sendQueue row. The transaction
 * spans the read, the insert and the delete, so rows leave the table only once the file is written
 * and queued. Any failure rolls them back and removes the file. An empty table writes no file and
 * changes nothing.
 */
package it.ixdevex.dispatch.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonWriter;

import java.io.OutputStreamWriter;

import it.ixdevex.database.queue.WriteOperation;
import it.ixdevex.tracer.model.LogEntry;
import it.ixdevex.ttracer.AppContext;
import it.ixdevex.util.Clock;
import it.ixdevex.util.IdGenerator;

/**
 * Log rolling: writes the rows of table log as a JSON array into a new private file, queues the
 * file in table sendQueue and deletes the exported rows, in one transaction.
 */
public class LogExporter extends WriteOperation {

    @Override
    public void execute(SQLiteDatabase db) {
        Context context = AppContext.getApplication();
        // The millisecond time plus a random hex part makes it unlikely that two exports in the
        // same millisecond share a file name.
        String fileName = "ttracer_" + Clock.currentTimeMillis() + "_" + IdGenerator.generateRandomHex() + ".json";
        db.beginTransaction();
        Cursor c = db.rawQuery("SELECT _id, reportid, timestamp, key, value, class, method, verbosity, version, minorversion, systemversion FROM log ORDER BY _id", null);
        try {
            // Returning here still runs the finally block, which closes the cursor and ends the
            // transaction without marking it successful.
            if (!c.moveToFirst()) return;
            long lastId;
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8"));
            try {
                writer.beginArray();
                do {
                    lastId = c.getLong(0);
                    new LogEntry(c.getString(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                            c.getInt(7), c.getString(8), c.getInt(9), c.getString(10)).writeJson(writer);
                } while (c.moveToNext());
                writer.endArray();
            } finally {
                writer.close();
            }
            ContentValues values = new ContentValues();
            values.put("createdtime", Clock.currentTimeMillis());
            values.put("filename", fileName);
            values.put("lastelab", 0L);
            values.put("retrycnt", 0);
            values.put("askforsend", 0);
            db.insertOrThrow("sendQueue", null, values);
            // Deleting up to the last exported _id, rather than the whole table, leaves any row
            // with a higher id for the next export.
            db.delete("log", "_id <= ?", new String[]{Long.toString(lastId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            context.deleteFile(fileName);
            throw new RuntimeException(e);
        } finally {
            c.close();
            db.endTransaction();
        }
    }
}
