/*
 * Declares an empty final class with no fields or methods.
 */
package us.evveno.android.kbd;

public final class KeyboardConstants {
}
