/*
 * Holds one compile-time int constant, inlined wherever it is read.
 */
package us.evveno.android.kbd;

public final class IconTintIds {
	public static final int iconTintColor = 0x7f080058;
}
