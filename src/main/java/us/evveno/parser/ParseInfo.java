/*
 * Records a text span as start and end offsets.
 */
package us.evveno.parser;

public class ParseInfo {
	public ParseInfo(String text, int end) {
		this.text = text;
		// "sin" ending at 7 starts at 4.
		this.start = end - text.length();
		this.end = end;
	}

	/**
	 * Empty span; text stays null.
	 */
	public ParseInfo(int pos) {
		this.start = pos;
		this.end = pos;
	}

	public String text;
	public int start;
	public int end;

	@Override
	public String toString() {
		return "ParseInfo [text=" + text + ", start=" + start + ", end=" + end
				+ "]";
	}

}
