/*
 * Units a Length can carry; two-letter names double as parse suffixes.
 */
package us.evveno.android.layout;

public enum Unit {
	em, ex, px, in, cm, mm, pt, pc, percent, dp, sp
}
