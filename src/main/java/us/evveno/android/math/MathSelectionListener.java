/*
 * Callbacks through which a MathView reports row focus, marker taps and link taps.
 */
package us.evveno.android.math;

public interface MathSelectionListener {
	void onItemTapped(int index);
	void onItemSelected(int index, boolean focus);
	void onLinkTapped(String label, int cursorStart, int cursorEnd);
}
