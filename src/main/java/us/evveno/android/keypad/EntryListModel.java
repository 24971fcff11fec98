/*
 * Holds an ordered list of cells and a selected index for BaseKeyboardController. Subclasses
 * choose how a cell is built from text and how the list is saved to and read from JSON. Text
 * changes build new cells through createEntry rather than altering existing ones. insert and
 * remove do not adjust selected, so callers must do that.
 */
package us.evveno.android.keypad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class EntryListModel<E extends Cell> {
	protected List<E> items = new ArrayList<E>();
	/**
	 * -1 means nothing is selected; getCurrent returns null then.
	 */
	protected int selected = -1;

	public abstract void setCurrentEntry(String text, boolean override);

	public abstract void loadJson(String str) throws JSONException;

	public abstract E createEntry(String text);

	/**
	 * This default ignores the old entry, but an override can carry state over from it.
	 */
	public E recreateEntry(final String text, final E entry) {
		return createEntry(text);
	}

	/**
	 * For example, cells "1" and "2" with "\n" give "1\n2", and an empty list gives "".
	 */
	public String join(String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i).getText());
		}
		return sb.toString();
	}

	public abstract String toJson() throws JSONException;

	/**
	 * Returns the live list, not a copy, so changes made through it change the model.
	 */
	public List<E> getItems() {
		return items;
	}

	public void insert(final int index, final String text) {
		items.add(index, createEntry(text));
	}

	public E getEntry(final int index) {
		return items.get(index);
	}

	public void setSelected(final int i) {
		selected = i;
	}

	public void remove(final int index) {
		items.remove(index);
	}

	/**
	 * Rebuilds a cell from its own text through recreateEntry.
	 */
	public void refreshAt(final int i) {
		final E old = getEntry(i);
		final E e = recreateEntry(old.getText(), old);
		items.set(i, e);
	}

	public void replaceEntry(final int index, final String text) {
		items.set(index, createEntry(text));
	}

	public void refreshAll() {
		for (int i = 0; i < items.size(); i++) {
			refreshAt(i);
		}
	}

	public void setText(final String text) {
		final String txt = text == null ? "" : text;
		final List<E> newItems = new ArrayList<E>();
		// The -1 limit keeps trailing empty lines, so "a\n" gives two cells. Null or "" gives one
		// empty cell, so the list is never empty afterward.
		final String lines[] = txt.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			newItems.add(createEntry(lines[i]));
		}
		items = newItems;
		// The new list replaces the old one, and the last line becomes selected.
		selected = items.size() - 1;
	}

	public int size() {
		return items.size();
	}

	public String getText() {
		return join("\n");
	}

	public int getSelected() {
		return selected;
	}

	public E getCurrent() {
		return selected < 0 || selected >= items.size() ? null
				: items.get(selected);
	}
}
