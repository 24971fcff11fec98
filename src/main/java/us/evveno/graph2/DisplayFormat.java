package us.evveno.graph2;

/**
 * Options for displaying output values.
 */
public enum DisplayFormat {
	AUTO, DECIMAL, ENGINEERING, SCIENTIFIC, BINARY, OCTAL, HEXADECIMAL;

	/** Returns the leading letter/symbol for the format. */
	public String symbol() {
		// Each constant has a different first letter, so symbols are unique.
		return name().substring(0, 1);
	}
};
