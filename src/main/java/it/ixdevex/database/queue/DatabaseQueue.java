/*
 * Runs database operations on background threads. submit sorts each operation by subtype into a
 * bounded read or write queue, and one consumer thread per queue takes it, opens the database,
 * calls execute, closes it and releases the operation's permit. A read-write lock shared by both
 * consumers keeps a write from overlapping a read. A shutdown broadcast clears running, after
 * which submit refuses work. If no Application exists at first use, every field stays null and
 * submit only logs.
 */
package it.ixdevex.database.queue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.database.DatabaseHelper;
import it.ixdevex.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public enum DatabaseQueue {

	INSTANCE;
	/**
	 * Volatile because the broadcast receiver writes it on the main thread while submit and the
	 * consumers read it on other threads.
	 */
	private volatile boolean running;
	private final LinkedBlockingQueue<DatabaseOperation> writeQueue;
	private final LinkedBlockingQueue<DatabaseOperation> readQueue;
	private final DatabaseHelper dbHelper;

	private final BroadcastReceiver shutdownReceiver;

	/**
	 * Runs once, on first access of INSTANCE, so the Application must already be set by then.
	 */
	DatabaseQueue() {

		Application application = AppContext.getApplication();

		if (application == null) {
			writeQueue = null;
			readQueue = null;
			shutdownReceiver = null;
			dbHelper = null;
			running = false;
			Logger.wtf("DbAdapter", "Application isn't initialize!");
		} else {
			dbHelper = new DatabaseHelper(application);
			// Bounded: with 40 writes pending, the 41st put blocks its caller until the consumer
			// takes one.
			writeQueue = new LinkedBlockingQueue<DatabaseOperation>(40);
			readQueue = new LinkedBlockingQueue<DatabaseOperation>(20);
			running = true;

			shutdownReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.warn("DbAdapter", "ACTION SHUTDOWN - STOP Running");
					running = false;
				}
			};

			application.registerReceiver(shutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));

			// The write consumer takes the exclusive write lock and each read consumer the shared
			// read lock, so reads may overlap each other but never a write.
			ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
			final Lock writeLock = rwl.writeLock();
			final Lock readLock = rwl.readLock();

			/** consumer write **/
			Runnable consumerWrite = new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							DatabaseOperation operation = writeQueue.take();
							// Locked only after take returns, so a consumer waiting on an empty
							// queue holds no lock.
							writeLock.lock();

							// Checked after take, so a stopped consumer exits only when a further
							// operation arrives.
							if (!running) {
								writeLock.unlock();
								Logger.info("DbAdapter", "ConsumerWrite EXIT");
								break;
							}

							SQLiteDatabase db = null;
							try {
								long start = SystemClock.uptimeMillis();

								db = dbHelper.getWritableDatabase();
								// Exceptions from execute are logged here and not passed on, so
								// onError runs only when opening the database or the timing log
								// fails.
								try {
									operation.execute(db);
								} catch (Exception e) {
									Logger.errorException("DbAdapter", e);
								}

								long end = SystemClock.uptimeMillis();
								Logger.debug("DbAdapter", operation.getClass().getSimpleName() + ": " + (end - start) + " [ms]");
							} catch (Exception e) {
								Logger.error("DbAdapter", "ConsumerWriteOperation");
								Logger.errorException("DbAdapter", e);
								try {
									operation.onError(e);
								} catch (Exception ex) {
									Logger.errorException("DbAdapter", ex);
								}
							} finally {
								// Order matters: close the database, release the permit to wake
								// any caller in acquire, then unlock last so the next operation
								// cannot start before this one is closed.
								try {
									if (db != null && db.isOpen())
										db.close();
								} catch (Exception ignore) {
								}

								try {
									operation.release();
								} catch (Exception e) {
									Logger.errorException("DbAdapter", e);
								}

								writeLock.unlock();
							}

						} catch (InterruptedException e) {
							Logger.info("DbAdapter", "ConsumerWrite - InterruptedException");
							break;
						} catch (Exception e) {
							// any other failure stops this consumer
							Logger.error("DbAdapter", "ConsumerWrite");
							Logger.errorException("DbAdapter", e);
							break;
						}
					}
				}

			};

			new Thread(consumerWrite).start();

			/** consumer read **/
			final Runnable consumerRead = new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							DatabaseOperation operation = readQueue.take();
							readLock.lock();

							if (!running) {
								readLock.unlock();
								Logger.info("DbAdapter", "ConsumerRead EXIT");
								break;
							}

							SQLiteDatabase db = null;
							try {
								long start = System.currentTimeMillis();

								db = dbHelper.getReadableDatabase();

								try {
									operation.execute(db);
								} catch (Exception e) {
									Logger.errorException("DbAdapter", e);
								}

								long end = System.currentTimeMillis();
								Logger.debug("DbAdapter", operation.getClass().getSimpleName() + ": " + (end - start) + " [ms]");
							} catch (Exception e) {
								Logger.error("DbAdapter", "ConsumerReadOperation: " + e.getMessage());
								try {
									operation.onError(e);
								} catch (Exception ex) {
									Logger.errorException("DbAdapter", ex);
								}
							} finally {
								try {
									if (db != null && db.isOpen())
										db.close();
								} catch (Exception ignore) {
								}

								try {
									operation.release();
								} catch (Exception e) {
									Logger.errorException("DbAdapter", e);
								}

								readLock.unlock();
							}

						} catch (InterruptedException e) {
							Logger.info("DbAdapter", "ConsumerRead - InterruptedException");
							break;
						} catch (Exception e) {
							// any other failure stops this consumer
							Logger.error("DbAdapter", "ConsumerRead");
							Logger.errorException("DbAdapter", e);
							break;
						}
					}
				}
			};

			// One read thread is started; raising this count runs several reads at once under the
			// shared read lock.
			int countConsumerRead = 1;
			for (int i = 0; i < countConsumerRead; ++i) {
				new Thread(consumerRead).start();
			}

		}

	}

	/**
	 * ReadOperation goes to the read queue, WriteOperation to the write queue, and anything else
	 * is logged and not queued.
	 */
	public synchronized void submit(DatabaseOperation... operations) {
		if (running) {
			for (DatabaseOperation operation : operations) {
				if (operation instanceof ReadOperation) {
					enqueueRead(operation);
				} else if (operation instanceof WriteOperation) {
					enqueueWrite(operation);
				} else {
					Logger.error("DbAdapter", "InsertOperation fail!");
				}
			}
		} else {
			Logger.warn("DbAdapter", "NOT Running");
		}
	}

	/**
	 * put waits for space; since this method shares the instance monitor with submit and
	 * enqueueWrite, a full read queue also stalls writes being submitted.
	 */
	public synchronized void enqueueRead(DatabaseOperation operation) {
		try {
			readQueue.put(operation);
		} catch (InterruptedException e) {
			Logger.info("DbAdapter", "ConsumerRead - InterruptedException");
			// Not queued: the caller hears of it and is not left waiting in acquire.
			Thread.currentThread().interrupt();
			operation.onError(e);
			operation.release();
		}

	}

	/**
	 * Same as enqueueRead, but for the write queue of capacity 40.
	 */
	public synchronized void enqueueWrite(DatabaseOperation operation) {
		try {
			writeQueue.put(operation);
		} catch (InterruptedException e) {
			Logger.info("DbAdapter", "ConsumerRead - InterruptedException");
			// Not queued: the caller hears of it and is not left waiting in acquire.
			Thread.currentThread().interrupt();
			operation.onError(e);
			operation.release();
		}

	}

}
