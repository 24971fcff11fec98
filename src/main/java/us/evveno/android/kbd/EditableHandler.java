package us.evveno.android.kbd;

import android.text.Editable;

/**
 * Callbacks for the Enter and Backspace keys on an Editable; true means the key was consumed.
 */
public interface EditableHandler {
	boolean onBackspace(Editable editable);

	boolean onEnter(Editable editable);

}
