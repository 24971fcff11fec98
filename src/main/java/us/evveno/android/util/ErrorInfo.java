package us.evveno.android.util;

/** What went wrong in a calculation or a load: a message, or the input that failed and why. */
public class ErrorInfo {

    public final String message;

    public final Throwable cause;

    public ErrorInfo(String message) {
        this(message, null);
    }

    public ErrorInfo(String input, Throwable cause) {
        this.message = input;
        this.cause = cause;
    }

    /** The text the error details dialog shows and an error report carries. */
    @Override
    public String toString() {
        return cause == null ? message : message + "\n" + cause;
    }
}
