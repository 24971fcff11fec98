/*
 * Checked exception for calculation failures, built with or without a message.
 */
package us.evveno.android.util;

public class CalcException extends Exception {

    public CalcException() {
        super();
    }

    public CalcException(String message) {
        super(message);
    }
}
