package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;

final class PreviewWatcher implements TextWatcher {
	/** The owner constant library screen. */
	final ConstantFragment owner;

	/**
	 * @param owner the owner constant library screen
	 */
	PreviewWatcher(ConstantFragment owner) {
		this.owner = owner;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// no implementation
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// no implementation
	}

	public void afterTextChanged(Editable s) {
		String name = owner.nameField.getText().toString();
		// Only a one-letter name takes a subscript. Clearing it fires the subscript field's own
		// PreviewWatcher first.
		if (name.length() > 1) {
			owner.subscriptField.getText().clear();
			owner.subscriptField.setEnabled(false);
		} else {
			owner.subscriptField.setEnabled(true);
		}
		String subscript = owner.subscriptField.getText().toString();
		String expression = owner.expressionField.getText().toString();
		String newText;
		if (name.length() == 0) {
			newText = "=" + expression;
		} else {
			// For example, name "g", subscript "0" and expression "9.8" give "g[0]=9.8".
			newText = name + (subscript.length() > 0 ? "[" + subscript + "]" : "") + "=" + expression;
		}
		// Rendering is skipped when the text is unchanged. owner.lastExpression is updated only after a
		// render, so edits made while owner.request is null are rendered later.
		if (!owner.lastExpression.equals(newText)) {
			if (owner.request != null) {
				owner.request.setCurrentEntry(newText, false);
				owner.reload(owner.request, owner.editor);
				owner.lastExpression = newText;
			}
		}
	}
}
