/*
 * Carry defaults for a table of carries: anchor N, no strikes, startIndex 0, and axisHeight 0.6,
 * which CarriesBox uses as its scaleFactor.
 */
package us.evveno.android.layout;

import java.util.EnumSet;

public class TableAttributes extends CarryStyle {
	public int startIndex = 0;
	public float axisHeight = 0.6f;

	public TableAttributes() {
		anchor = Direction.N;
		strikes = EnumSet.noneOf(StrikeType.class);
	}
}
