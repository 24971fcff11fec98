/*
 * Validates an edit-text preference field as the user types. After each edit it evaluates the text
 * with a new MathService built on a new GraphSettings. It then sets or clears an error on the
 * field and enables the positive button of the showing dialog to match. The constructor does not
 * register the watcher, so the caller must add it to the field as a TextWatcher.
 */
package us.evveno.android;

import android.app.Dialog;
import android.preference.EditTextPreference;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

/**
 * Enables the dialog's OK button only while the text evaluates to a number. With requirePositive
 * the number must also be strictly positive, so zero and negatives are rejected.
 */
final class ExpressionValidator implements TextWatcher {
	EditTextPreference preference;
	boolean requirePositive;

	public ExpressionValidator(EditTextPreference preference, boolean requirePositive) {
		this.preference = preference;
		this.requirePositive = requirePositive;
		final EditText editText = this.preference.getEditText();
		// Limits input to 10 characters and replaces any filters already on the field.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		// Clears an error left from an earlier edit, so a reopened dialog starts clean.
		editText.setError(null);
	}

	@Override
	public void afterTextChanged(final Editable s) {
		final String text = s.toString();
		// The evaluation runs on every change, with settings built here rather than passed in.
		final Value expr = new MathService(new GraphSettings())
				.evaluateString(text);
		final boolean valid = expr instanceof Numeric &&
				(RealMath.toDouble(expr) > 0 || !requirePositive);
		if (!valid) {
			preference.getEditText().setError("Invalid expression");
		} else {
			preference.getEditText().setError(null);
		}
		final Dialog dialog = preference.getDialog();
		// getDialog is null when no dialog is showing, and instanceof is false for null, so then
		// only the error text is updated.
		if (dialog instanceof AlertDialog) {
			final Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
			button.setEnabled(valid);
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
