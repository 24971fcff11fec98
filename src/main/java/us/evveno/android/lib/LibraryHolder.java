/*
 * Keeps the calculation library that a background load task builds from the constants and
 * functions tables, and lets callers block until it is ready. A content observer on both tables
 * marks the holder stale. The next reload then starts a fresh load, and a generation counter
 * ensures that only the newest load's result is published.
 */
package us.evveno.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import us.evveno.android.io.ThreadGuard;
import us.evveno.android.util.ErrorInfo;
import us.evveno.expr.CalcContext;

public class LibraryHolder {
	CalcContext library;
	/**
	 * Bumped by each reload that starts a task. A task publishes only if its own number still
	 * equals this, so older loads are ignored.
	 */
	int generation;
	ContentObserver observer;
	ErrorInfo loadError;
	/**
	 * Starts true so the first reload always loads. The observer sets it again when either table
	 * changes.
	 */
	boolean stale;
	ThreadGuard taskQueue;
	/**
	 * Static so that, once the default import has been checked successfully, later holders and
	 * loads skip it.
	 */
	static boolean upgraded;
	public static final String[] constantColumns;
	public static final String[] functionColumns;

	static {
		constantColumns = new String[]{"_id", "name", "subscript", "expression"};
		functionColumns = new String[]{"_id", "name", "params", "expression"};
		LibraryHolder.upgraded = false;
	}

	public LibraryHolder(Context context) {
		super();
		this.stale = true;
		this.taskQueue = new ThreadGuard(20000, true);
		this.observer = new LibraryObserver(this, null);
		ContentResolver resolver = context.getContentResolver();
		resolver.registerContentObserver(ConstantsTable.getConstantsUri(), true, this.observer);
		resolver.registerContentObserver(FunctionsTable.getFunctionsUri(), true, this.observer);
	}

	// Waits up to five times for the loader to publish a library or an error
	public synchronized CalcContext getLibrary() {
		int tries = 0;
		// wait releases the lock, so the load task can publish and call notifyAll to end a wait
		// early. Each wait lasts at most 2000 ms, so a caller waits about ten seconds at most.
		while(this.library == null && this.loadError == null) {
			int next = tries + 1;
			if(tries >= 5) {
				break;
			}

			try {
				this.wait(2000L);
				tries = next;
			}
			catch(InterruptedException e) {
				return null;
			}
		}

		// After a load error, a timeout error or five expired waits, callers get an empty context.
		// null is returned only after an interrupt.
		return this.library == null ? new CalcContext() : this.library;
	}

	public void reload(Context context) {
		synchronized(this) {
			// Clearing library and loadError first makes getLibrary wait for the new task rather
			// than return the old result.
			if(this.stale || this.library == null) {
				this.library = null;
				this.loadError = null;
				this.stale = false;
				int next = ++this.generation;
				this.taskQueue.startTask(new LibraryLoadTask(this, next, context));
			}
		}
	}
}
