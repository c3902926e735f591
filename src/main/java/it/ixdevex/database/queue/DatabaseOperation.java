/*
 * A unit of work whose constructor takes the single semaphore permit, so acquire blocks until
 * release returns it, letting callers await completion.
 */
package it.ixdevex.database.queue;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Semaphore;

public class DatabaseOperation {
	private Semaphore semaphore = new Semaphore(1);

	public DatabaseOperation() {
		super();
		semaphore.acquireUninterruptibly();
	}

	public void execute(SQLiteDatabase db) {

	}

	public void onError(Exception e) {

	}

	public void release() {
		semaphore.release();
	}

	public void acquire() {
		semaphore.acquireUninterruptibly();
	}

}
