/*
 * Counts, at each foreground, every running process name in table process and rescales every
 * ranking against the highest counter. The process list is read on the calling thread, and the
 * database work runs later as a queued write. That write runs in one transaction, so counters and
 * rankings change together.
 */
package it.ixdevex.report;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.database.queue.WriteOperation;
import it.ixdevex.ttracer.AppContext;
import it.ixdevex.ttracer.AppDetails;

/**
 * At each foreground, with the GET_TASKS permission, counts the running processes in table
 * process; ranking is each process's count relative to the most seen one.
 */
public enum SystemApplicationTracker {
    INSTANCE;

    public void trackForeground() {
        Application application = AppContext.getApplication();
        // Without the permission, or when the system returns no list, nothing is counted.
        if (!AppDetails.hasTaskPermission(application)) return;
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return;
        final List<String> names = new ArrayList<String>();
        for (ActivityManager.RunningAppProcessInfo process : processes) names.add(process.processName);
        DatabaseQueue.INSTANCE.enqueueWrite(new WriteOperation() {
            @Override
            public void execute(SQLiteDatabase db) {
                db.beginTransaction();
                try {
                    for (String name : names) {
                        // Creates a row at zero only for a name not yet stored, so the next
                        // statement always has a row to increment; a name listed twice is counted
                        // twice.
                        db.execSQL("INSERT INTO process (name, counter, ranking) SELECT ?, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM process WHERE name = ?)", new Object[]{name, name});
                        db.execSQL("UPDATE process SET counter = counter + 1 WHERE name = ?", new Object[]{name});
                    }
                    // Ranking is counter divided by the maximum: counters 4 and 2 give rankings
                    // 1.0 and 0.5. Multiplying by 1.0 keeps SQLite from doing integer division.
                    db.execSQL("UPDATE process SET ranking = counter * 1.0 / (SELECT MAX(counter) FROM process)");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }
}
