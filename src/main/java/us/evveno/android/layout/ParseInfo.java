/*
 * Records a parsed node's source span and whether it may be edited or selected.
 */
package us.evveno.android.layout;

public class ParseInfo {
	public int start, end;
	public boolean editable, selectable;

	@Override
	public String toString() {
		return "MParseInfo [start=" + start + ", end=" + end + ", editable="
				+ editable + ", selectable=" + selectable + "]";
	}
}
