package us.evveno.android.graph;

/**
 * A simple formatter interface applied to values.
 */
public interface ValueFormatter {

    /**
     * Formats the passed {@code value} into a {@link String}
     * 
     * @param value The value to be formatted.
     * @return The formatted {@link String}
     */
    public String format(int value);
}
