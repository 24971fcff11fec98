/*
 * Empty final class with no fields or methods.
 */
package us.evveno.android.layout;

public final class Constants {
}
