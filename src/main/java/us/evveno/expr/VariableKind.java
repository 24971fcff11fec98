/*
 * Variable kinds; kind takes part in Variable equality and in ordering by declaration order.
 */
package us.evveno.expr;

public enum VariableKind {
    Normal, Substitute, Fixed
}
