/*
 * Holds copy text and a selectable flag, both printed by toString.
 */
package us.evveno.android.layout;

public class CopyInfo {
	public String text;
	public boolean selectable;

	@Override
	public String toString() {
		return "MCopyInfo [text=" + text + ", selectable=" + selectable + "]";
	}
}
