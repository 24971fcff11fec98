/*
 * Result categories an Expression2 reports from valueType(), such as Boolean or Number.
 */
package us.evveno.expr;

public enum ValueType {
    Boolean, Number, Matrix, Set, Variable, Any
}
