/*
 * Shared base for the table classes, giving them the standard BaseColumns _ID and _COUNT column
 * names.
 */
package us.evveno.android.lib;

import android.provider.BaseColumns;

public abstract class LibraryTable implements BaseColumns {
	public LibraryTable() {
		super();
	}
}
