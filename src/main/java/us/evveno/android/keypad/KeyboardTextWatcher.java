/*
 * Takes over a TextView's key listener and adds itself as a text watcher. Enter, Delete, finished
 * edits and selection-range changes go to an optional BaseKeyboardController, and other keys go to
 * the key listener it replaced. Range changes come from a SelectionLineWatcher built on the same
 * view. Until setController is called, Enter and Delete go straight to the replaced listener and
 * the other hooks do nothing.
 */
package us.evveno.android.keypad;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import us.evveno.android.kbd.EditableHandler;
import us.evveno.android.util.RangeChangeListener;
import us.evveno.android.util.SelectionLineWatcher;

public class KeyboardTextWatcher implements TextWatcher, KeyListener,
		EditableHandler, RangeChangeListener {
	protected SelectionLineWatcher helper;
	/**
	 * The listener the view had before, which receives keys this class does not consume.
	 */
	protected KeyListener delegate;
	protected BaseKeyboardController controller;

	public KeyboardTextWatcher(final TextView view) {
		this.delegate = view.getKeyListener();
		// Unwraps an existing instance so that wrapping the same view twice does not chain two
		// watchers.
		if (this.delegate instanceof KeyboardTextWatcher) {
			this.delegate = ((KeyboardTextWatcher) this.delegate).delegate;
		}
		view.setKeyListener(this);
		view.addTextChangedListener(this);
		helper = new SelectionLineWatcher(view);
		helper.setRangeListener(this);
	}

	/**
	 * The given filters are added after any the view already has. For example, existing [A] plus
	 * [B, C] gives [A, B, C].
	 */
	public KeyboardTextWatcher(final TextView view, final InputFilter[] filters) {
		this(view);
		final InputFilter[] oldFilters = view.getFilters();
		if (oldFilters != null && oldFilters.length > 0) {
			final InputFilter[] newFilters = new InputFilter[oldFilters.length + filters.length];
			System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
			System.arraycopy(filters, 0, newFilters, oldFilters.length, filters.length);
			view.setFilters(newFilters);
		}
		else {
			view.setFilters(filters);
		}
	}

	@Override
	public void onRangeChanged(final int start, final int end) {
		if (controller != null) {
			controller.onCursorMoved(start, end);
		}
	}

	public void attach(final TextView view) {
		// Binds the selection watcher to another view, while key handling stays on the original
		// one.
		helper.attach(view);
	}

	public void setController(final BaseKeyboardController controller) {
		this.controller = controller;
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (controller != null) {
			controller.handleEdit(s);
		}
	}

	@Override
	public boolean onEnter(final Editable editable) {
		// Without a controller, Enter is not consumed and goes to the delegate.
		return controller != null ? controller.onEnter(editable) : false;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public boolean onBackspace(final Editable editable) {
		boolean consume;
		if (controller != null) {
			consume = controller.onBackspace(editable);
		}
		else {
			consume = false;
		}
		return consume;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	@Override
	public void clearMetaKeyState(final View view, final Editable content,
			final int states) {
		delegate.clearMetaKeyState(view, content, states);
	}

	@Override
	public int getInputType() {
		// Keeps the delegate's input type but adds the flag that turns off suggestions.
		return delegate.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	}

	@Override
	public boolean onKeyDown(final View view, final Editable content,
			final int keyCode, final KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		// Enter goes to onEnter, which splits cells, and Delete goes to onBackspace, which merges
		// them. A key is passed on only when not consumed.
		case KeyEvent.KEYCODE_ENTER:
			consumed = onEnter(content);
			break;
		case KeyEvent.KEYCODE_DEL:
			consumed = onBackspace(content);
			break;
		default:
			consumed = false;
		}
		// A consumed key stops here; otherwise the delegate handles it as if no wrapper were
		// present.
		return consumed ? true : delegate
				.onKeyDown(view, content, keyCode, event);
	}

	@Override
	public boolean onKeyOther(final View view, final Editable content,
			final KeyEvent event) {
		// Other key events pass through unchanged.
		return delegate.onKeyOther(view, content, event);
	}

	@Override
	public boolean onKeyUp(final View view, final Editable content,
			final int keyCode, final KeyEvent event) {
		// Key-up events pass through unchanged.
		return delegate.onKeyUp(view, content, keyCode, event);
	}
}
