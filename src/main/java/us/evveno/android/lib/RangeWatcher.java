package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import us.evveno.android.StringResourceIds;

/**
 * Validates a min/max pair of fields as the user types. One instance watches both fields, so an
 * edit to either one revalidates the whole range.
 */
public class RangeWatcher implements TextWatcher {
	/** The EditText containing a minimum value. */
	private final EditText minField;
	/** The EditText containing a maximum value. */
	private final EditText maxField;
	/** The ValueListener to be notified of validity changes. */
	private ValueListener listener;
	/** The current validity state. */
	private boolean valid = true;

	/**
	 * Creates a new RangeWatcher for two EditText views.
	 * @param minField the EditText containing a minimum value
	 * @param maxField the EditText containing a maximum value
	 */
	public RangeWatcher(EditText minField, EditText maxField) {
		this.minField = minField;
		this.maxField = maxField;
		this.minField.addTextChangedListener(this);
		this.maxField.addTextChangedListener(this);
	}

	/**
	 * Sets the ValueListener to be notified of validity changes.
	 * @param listener the listener
	 */
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the validity state of the range.
	 * @return true if the range is valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Checks whether the two Editables contain a valid range. The range is valid
	 * if both min and max values are valid numbers and min < max.
	 * @return true if the range is valid
	 */
	protected boolean checkRange(Editable minText, Editable maxText) {
		double minValue;
		double maxValue;
		boolean isValid = false;

		// Checks run in order: empty min, empty max, unparsable min, unparsable max. Only the
		// first failure gets an error and focus, so at most one field is flagged per pass.
		if (minText.length() == 0) {
			minField.setError(minField.getContext().getString(StringResourceIds.min_is_required_text));
			minField.requestFocus();
			return false;
		}
		if (maxText.length() == 0) {
			maxField.setError(maxField.getContext().getString(StringResourceIds.max_is_required_text));
			maxField.requestFocus();
			return false;
		}
		try {
			// Double.parseDouble also accepts forms such as "1e3" and surrounding whitespace.
			minValue = Double.parseDouble(minText.toString());
		} catch (NumberFormatException e) {
			minField.setError(minField.getContext().getString(StringResourceIds.invalid_value_text));
			minField.requestFocus();
			return false;
		}
		try {
			maxValue = Double.parseDouble(maxText.toString());
		} catch (NumberFormatException e) {
			maxField.setError(maxField.getContext().getString(StringResourceIds.invalid_value_text));
			maxField.requestFocus();
			return false;
		}
		// Equal bounds fail too: min 2 and max 2 flag the max field.
		if (minValue >= maxValue) {
			maxField.setError(maxField.getContext().getString(StringResourceIds.max_must_be_greater_than_min_text));
			maxField.requestFocus();
		} else {
			// Errors are cleared only once the whole range is valid.
			if (minField.getError() != null) {
				minField.setError(null);
			}
			if (maxField.getError() != null) {
				maxField.setError(null);
			}
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Revalidates the range and notifies the listener when the validity changes.
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {
		boolean checkResult = validateRange();
		// The listener hears only of a change in state, not of every keystroke. Because valid
		// starts true, the first failing edit calls it with false.
		if (valid != checkResult) {
			valid = checkResult;
			if (listener != null) {
				listener.onValidityChanged(checkResult);
			}
		}
	}

	/**
	 * Validates this range.
	 * 
	 * @see #checkRange(Editable, Editable)
	 */
	protected boolean validateRange() {
		return checkRange(minField.getText(), maxField.getText());
	}

	/* This method is called to notify you that, within s, the count characters beginning at start are about to be
	 * replaced by new text with length after. */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// no implementation
	}

	/* This method is called to notify you that, within s, the count characters beginning at start have just replaced
	 * old text that had length before. */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// no implementation
	}

}
