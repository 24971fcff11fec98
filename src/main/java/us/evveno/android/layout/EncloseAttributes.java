/*
 * Enclosure attributes; notations is the set of outlines EncloseElement draws, and none are drawn
 * when it is null.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class EncloseAttributes extends MathAttributes {

    public EnumSet<Notation> notations;

}
