/*
 * Marks the holder stale whenever either observed table changes, so the next reload rebuilds the
 * library. It does not start a reload itself.
 */
package us.evveno.android.lib;

import android.database.ContentObserver;
import android.os.Handler;

class LibraryObserver extends ContentObserver {
	final LibraryHolder holder;

	LibraryObserver(LibraryHolder holder, Handler handler) {
		super(handler);
		this.holder = holder;
	}

	@Override
	public void onChange(boolean selfChange) {
		this.holder.stale = true;
	}
}
