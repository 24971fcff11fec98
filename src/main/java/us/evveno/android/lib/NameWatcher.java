package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import us.evveno.android.StringResourceIds;

/**
 * Flags an EditText whose text is not a valid name, refreshing the field's error on every edit.
 */
public class NameWatcher implements TextWatcher {
	/** The EditText field to watch for name entries. */
	private final EditText editText;
	/** The maximum length of a valid name. */
	private final int maxLength;
	/** The flag to allow digits and underscores in names. */
	private boolean allowDigitsAndUnderscore = false;

	/**
	 * Creates a new NameWatcher for an EditText view.
	 * 
	 * @param editText the EditText field to watch for name entries
	 * @param maxLength the maximum length of a valid name
	 */
	NameWatcher(EditText editText, int maxLength) {
		this.editText = editText;
		this.maxLength = maxLength;
		this.editText.addTextChangedListener(this);
	}

	/**
	 * Creates a new NameWatcher for an EditText view.
	 * 
	 * @param editText the EditText field to watch for name entries
	 * @param maxLength the maximum length of a valid name
	 * @param allowDigitsAndUnderscore set to true to allow digits and
	 *            underscores in names
	 */
	NameWatcher(EditText editText, int maxLength, boolean allowDigitsAndUnderscore) {
		this.editText = editText;
		this.maxLength = maxLength;
		this.allowDigitsAndUnderscore = allowDigitsAndUnderscore;
		this.editText.addTextChangedListener(this);
	}

	/**
	 * Checks whether a name is valid.
	 * 
	 * @param name the name to check
	 * @param maxLength the maximum allowed length of the name
	 * @param allowDigitsAndUnderscore set to true to allow digits and
	 *            underscores in names
	 * @return true if the name is valid
	 */
	public static boolean isValid(String name, int maxLength, boolean allowDigitsAndUnderscore) {
		// Null, empty and over-long names fail before any character is checked. The length is
		// counted in UTF-16 chars.
		if (name == null || name.length() == 0 || name.length() > maxLength) {
			return false;
		}
		for (int i = 0; i < name.length(); ++i) {
			char chr = name.charAt(i);
			// Character.isLetter accepts letters of any script, but digits are accepted only in
			// the ASCII range '0' to '9'.
			if (!Character.isLetter(chr)) {
				// With allowDigitsAndUnderscore set, "x_1" passes and "x-1" fails; without it, any
				// non-letter fails.
				if (!allowDigitsAndUnderscore || ((chr < '0' || chr > '9') && chr != '_')) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks whether the content of the EditText is a valid name.
	 * 
	 * @return true if the current EditText content is a valid name
	 * @see #validate(Editable)
	 */
	public boolean isValid() {
		return validate(editText.getText());
	}

	/**
	 * Checks whether an Editable contains a valid name. The field is a valid name if
	 * all characters are letters (or, if allowed, digits and underscores) and its
	 * length is greater than 0 and at most {@link #maxLength} characters.
	 * 
	 * <p>
	 * If the name is invalid, sets an error message on the
	 * {@link #editText}, focus to the field, and returns false. If the name is
	 * valid, removes the error message and returns true.
	 * 
	 * @param editable the Editable to check
	 * @return true if the name is valid
	 */
	protected boolean validate(Editable editable) {
		// Same rules as the static isValid, and this also sets the error and focus, so the two must
		// be changed together.
		boolean isValid = false;

		if (editable.length() == 0) {
			editText.setError(editText.getContext().getString(StringResourceIds.name_is_required_text));
			editText.requestFocus();
		} else if (editable.length() > maxLength) {
			editText.setError(editText.getContext().getString(StringResourceIds.name_is_too_long_text));
			editText.requestFocus();
		} else {
			for (int i = 0; i < editable.length(); ++i) {
				char chr = editable.charAt(i);
				if (!Character.isLetter(chr)) {
					if (!allowDigitsAndUnderscore) {
						editText.setError(editText.getContext().getString(StringResourceIds.invalid_character_text));
						editText.requestFocus();
						return false;
					}
					if ((chr < '0' || chr > '9') && chr != '_') {
						editText.setError(editText.getContext().getString(StringResourceIds.invalid_character_text));
						editText.requestFocus();
						return false;
					}
				}
			}
			// there were no errors, so we clear any error message from the EditText
			if (editText.getError() != null) {
				editText.setError(null);
			}
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Validates the name whenever the text changes.
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {
		// The result is ignored here; callers use isValid, which runs the check again.
		validate(s);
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
