/*
 * Holds the content provider authority that the table URIs are built from.
 */
package us.evveno.android.lib;

public final class LibraryAuthority {
	public static String authority;

	static {
		LibraryAuthority.authority = "us.evveno.provider.Library";
	}
}
