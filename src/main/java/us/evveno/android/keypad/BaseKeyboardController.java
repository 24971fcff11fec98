/*
 * Keeps a text field in step with an EntryListModel of one-line cells and a selected index. Enter
 * and Delete arrive through EditableHandler and change the model first. Most edits then call
 * moveToCell, which shows the selected cell through displayCell, and finally call refresh.
 * Subclasses supply displayCell and refresh. The model's selected index is the shared state, and
 * removeCell keeps it pointing at the same cell.
 */
package us.evveno.android.keypad;

import android.text.Editable;
import android.text.Selection;

import java.util.List;

import org.json.JSONException;

import us.evveno.android.kbd.EditableHandler;

/**
 * Edits a list of one-line cells with one selected cell. onEnter splits or adds cells and
 * onBackspace merges them; maxEntries caps the count.
 */
public abstract class BaseKeyboardController implements EditableHandler {
	/**
	 * When true, going over maxEntries drops cells from the front instead of refusing new ones.
	 */
	protected boolean wrapping;
	protected EntryListModel<? extends Cell> entries;
	/**
	 * Defaults to 20; a value of 1 disables splitting on Enter.
	 */
	protected int maxEntries = 20;
	protected String lastText;

	public BaseKeyboardController(final EntryListModel<?> entries) {
		this.entries = entries;
	}

	public abstract void refresh();

	public void onCursorMoved(final int start, final int end) {
	}

	/**
	 * The index is not range-checked. If it is out of range, getCurrent returns null and nothing
	 * is displayed.
	 */
	public void moveToCell(final int i, final String found) {
		entries.setSelected(i);

		final Cell item = entries.getCurrent();
		if (item != null) {
			final int cursor = item.getCursor();
			displayCell(item.getText(), cursor);
		}
	}

	public void setText(final String text) {
		entries.setText(text);
		// setText leaves the last line selected, so that line is displayed.
		moveToCell(entries.getSelected(), null);
		refresh();
	}

	public abstract void displayCell(String text, int cursor);

	public void setWrapping(final boolean wrapping) {
		this.wrapping = wrapping;
		enforceMaxEntries();
	}

	public boolean handleEdit(final Editable editable) {
		return false;
	}

	public void deleteCurrent() {
		int selected = entries.getSelected();
		if (selected >= 0 && selected < entries.size()) {
			final Cell current = entries.getEntry(selected);
			// An empty cell is removed, but never the last remaining one. A non-empty cell is
			// cleared and displayed with cursor -1.
			if (current.getText().length() == 0) {
				// remove cell
				if (entries.size() > 1) {
					removeCell(selected);
				}
			}
			else {
				// clear cell
				entries.setCurrentEntry("", true);
				displayCell("", -1);
			}
			refresh();
		}
	}

	/**
	 * Remove a cell, keeping same current cell if possible.
	 */
	public void removeCell(final int i) {
		int selected = entries.getSelected();
		entries.remove(i);
		// Removing a cell before the selection shifts the index down, so the same cell stays
		// selected. For example, with selected 2, removing 0 gives selected 1. Removing a cell
		// after the selection changes nothing.
		if (i < selected) {
			// moved to the left
			entries.setSelected(selected - 1);
		}
		else if (i == selected) {
			// When the removed cell was selected and was last, the selection moves to the new last
			// cell. Otherwise it stays at the same index, which is now the following cell.
			// Emptying the list leaves -1.
			if (i >= entries.size()) {
				selected--;
				entries.setSelected(selected);
			}
			moveToCell(selected, null);
		}
	}

	public void loadFromJson(final String json) {
		try {
			entries.loadJson(json);
			final int selected = entries.getSelected();
			moveToCell(selected, null);
			refresh();
		}
		catch (final JSONException e) {
			// A JSON error is only printed, and the model stays as loadJson left it.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onEnter(final Editable editable) {
		final int length = editable.length();
		final int cursor = Selection.getSelectionEnd(editable);
		int selected = entries.getSelected();
		final int count = entries.size();
		// Acts only on non-empty text, when more than one cell is allowed, and when there is room
		// or wrapping is on. Otherwise nothing changes, yet Enter is still consumed.
		if (length != 0 && maxEntries != 1 &&
				(wrapping || maxEntries > count)) {
			if (cursor == 0) {
				// With the cursor at the start, an empty cell is inserted before the current one
				// only if that does not place two empty cells side by side.
				if (selected == 0 && count < maxEntries ||
						selected > 0 && entries.getEntry(selected - 1).getText().length() > 0) {
					entries.insert(selected, "");
					moveToCell(selected, null);
				}
			}
			else if (cursor == length) {
				// With the cursor at the end, Enter appends a cell after the last one, inserts a
				// cell before a non-empty next cell, or moves into an empty next cell.
				if (selected >= count - 1) {
					entries.insert(count, "");
					moveToCell(count, null);
				}
				else if (entries.getEntry(selected + 1).getText().length() > 0) {
					entries.insert(selected + 1, "");
					moveToCell(selected + 1, null);
				}
				else {
					moveToCell(selected + 1, null);
				}
			}
			else {
				// Splits at the cursor using the field's text. For example, "12+34" with the
				// cursor at 3 keeps "12+" and selects a new cell holding "34".
				final String text = editable.toString();
				entries.replaceEntry(selected, text.substring(0, cursor));
				entries.insert(selected + 1, text.substring(cursor));
				moveToCell(selected + 1, null);
			}
			// This can only be true while wrapping; the oldest cell is dropped and removeCell
			// fixes the selection.
			if (entries.size() > maxEntries) {
				removeCell(0);
			}
			refresh();
		}
		return true;
	}

	/**
	 * Enforce max entries
	 */
	public void enforceMaxEntries() {
		// Only trims while wrapping. For example, 25 cells with a cap of 20 lose their first 5;
		// without wrapping, the extra cells are kept.
		if (wrapping && maxEntries < entries.size()) {
			final int count = entries.size() - maxEntries;
			for (int i = 0; i < count; i++) {
				removeCell(0);
			}
		}
	}

	/**
	 * Set max entries
	 */
	public void setMaxEntries(final int max) {
		maxEntries = max;
		enforceMaxEntries();
	}

	@Override
	public boolean onBackspace(final Editable editable) {
		final int cursor = Selection.getSelectionEnd(editable);
		final int selected = entries.getSelected();
		boolean deleted = false;
		// Acts only when the cursor is at the start of a cell other than the first. An empty
		// current cell is removed, else an empty previous cell is removed. Otherwise the two are
		// joined, so "12" and "34" become "1234" in the previous cell.
		if (cursor == 0 && selected > 0) {
			final List<? extends Cell> items = entries.getItems();
			final String prev = items.get(selected - 1).getText();
			final String current = items.get(selected).getText();
			if (current.length() == 0) {
				entries.remove(selected);
			}
			else if (prev.length() == 0) {
				entries.remove(selected - 1);
			}
			else {
				entries.replaceEntry(selected - 1, prev + current);
				entries.remove(selected);
			}
			moveToCell(selected - 1, null);
			refresh();
			deleted = true;
		}
		// False lets the key pass on to normal deletion.
		return deleted;
	}
}
