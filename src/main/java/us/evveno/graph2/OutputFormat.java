package us.evveno.graph2;

/** Output formats for generating result text. */
public enum OutputFormat {
	/**
	 * Reordering the constants changes their ordinal() values.
	 */
	TEXT, UTF, HTML, MATHML, NONE
};
