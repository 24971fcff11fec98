/*
 * Carry attributes: an anchor direction and the strike set that setCarry copies.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class CarryStyle extends MathAttributes {

    public Direction anchor;

    public EnumSet<StrikeType> strikes;
}
