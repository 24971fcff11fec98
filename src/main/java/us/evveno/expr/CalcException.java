/*
 * Unchecked exception raised when a calculation fails, with an optional message.
 */
package us.evveno.expr;

public class CalcException extends RuntimeException {
    public CalcException() {
    }

    public CalcException(String message) {
        super(message);
    }
}
