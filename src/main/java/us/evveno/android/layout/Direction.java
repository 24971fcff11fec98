/*
 * Eight compass directions, declared in clockwise order starting from W.
 */
package us.evveno.android.layout;

public enum Direction {

    W,
    NW,
    N,
    NE,
    E,
    SE,
    S,
    SW
}
