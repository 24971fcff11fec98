/*
 * A cell's text and the cursor position shown when the cell is selected.
 */
package us.evveno.android.keypad;

public interface Cell {
	String getText();

	int getCursor();
}
