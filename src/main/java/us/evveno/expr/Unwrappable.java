/*
 * Implemented by wrappers to return the expression they hold, typed T.
 */
package us.evveno.expr;

public interface Unwrappable<T extends Expression2> {
    T unwrap();
}
