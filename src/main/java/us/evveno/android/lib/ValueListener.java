/*
 * Callback for a switch between valid and invalid input, as RangeWatcher reports it.
 */
package us.evveno.android.lib;

public interface ValueListener {
	void onValidityChanged(boolean isValid);
}
