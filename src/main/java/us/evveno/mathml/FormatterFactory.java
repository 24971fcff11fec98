/*
 * Chooses the Formatter for the display mode in the graph settings. Only the MathML formatter
 * receives the settings, and any mode without its own case falls back to plain text.
 */
package us.evveno.mathml;

import us.evveno.graph2.GraphSettings;

public class FormatterFactory {
    public static Formatter create(GraphSettings settings)
    {
        Formatter formatter;
        switch (settings.getDisplayMode())
        {
        case TEXT:
            formatter = new TextFormatter();
            break;
        case UTF:
            formatter = new UtfFormatter();
            break;
        case HTML:
            formatter = new HtmlFormatter();
            break;
        case MATHML:
            formatter = new MathMLFormatter(settings);
            break;
        default:
            formatter = new TextFormatter();
            break;
        }
        return formatter;
    }
}
