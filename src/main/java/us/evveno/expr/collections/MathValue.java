/*
 * Marker interface: an Evaluation subtype with no members of its own.
 */
package us.evveno.expr.collections;

import us.evveno.expr.Evaluation;

public interface MathValue extends Evaluation {
}
