package us.evveno.android.kbd;

import android.text.Editable;

/**
 * Callbacks for insertion into and deletion from an Editable.
 */
public interface EditableHandler {
	boolean onInsert(Editable editable);

	boolean onDelete(Editable editable);

}
