/*
 * Builds the content URI of the functions table under the library authority.
 */
package us.evveno.android.lib;

import android.net.Uri;

public final class FunctionsTable extends LibraryTable {
	public static Uri getFunctionsUri() {
		return Uri.parse("content://" + LibraryAuthority.authority + "/functions");
	}
}
