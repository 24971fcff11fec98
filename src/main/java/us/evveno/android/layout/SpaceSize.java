/*
 * Three named space sizes that MathSpace's shared constants are built from.
 */
package us.evveno.android.layout;

public enum SpaceSize {
    Thin, Medium, Thick
}
