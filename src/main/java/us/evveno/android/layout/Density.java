/*
 * Three density levels, declared in order from Loose through Medium to Tight.
 */
package us.evveno.android.layout;

public enum Density {

    Loose,

    Medium,

    Tight;
}
