/*
 * Builds the content URI of the expressions table under the library authority.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class ExpressionsTable extends LibraryTable {
	public static Uri getExpressionsUri() {
		return Uri.parse("content://" + LibraryAuthority.authority + "/expressions");
	}
}
