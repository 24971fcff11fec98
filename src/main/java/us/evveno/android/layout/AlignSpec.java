/*
 * Holds a table's alignment as either a vertical alignment keyword or a row index.
 */
package us.evveno.android.layout;

public class AlignSpec {
	public VerticalAlignment alignment;
	public int index;

	public AlignSpec(int index) {
		this.index = index;
	}

	public AlignSpec(VerticalAlignment alignment) {
		this.alignment = alignment;
	}
}
