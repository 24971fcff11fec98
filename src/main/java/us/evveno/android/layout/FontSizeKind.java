/*
 * Named relative font sizes used by FontSize's predefined constants.
 */
package us.evveno.android.layout;

public enum FontSizeKind {
	Small, Normal, Big
}
