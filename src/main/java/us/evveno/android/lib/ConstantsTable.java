/*
 * Builds the content URI of the constants table under the shared library authority.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class ConstantsTable extends LibraryTable {
	public static Uri getConstantsUri() {
		return Uri.parse("content://" + LibraryAuthority.authority + "/constants");
	}
}
