/*
 * Three compile-time int constants, named for key drawables, styles and tints.
 */
package us.evveno.android.kbd;

public final class KeyStyleIds {
	public static final int keyDrawables = 0x7f0f0001;
    public static final int keyStyles = 0x7f0f0000;
	
	public static final int keyTints = 0x7f0f0002;
}
