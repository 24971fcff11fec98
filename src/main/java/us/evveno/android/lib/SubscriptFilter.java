package us.evveno.android.lib;

import android.text.LoginFilter;

/**
 * Input filter for the subscript field that drops disallowed characters.
 */
class SubscriptFilter extends LoginFilter.UsernameFilterGeneric {
	/**
	 * Creates a new SubscriptFilter.
	 */
	SubscriptFilter() {
		super(false);
	}

	/**
	 * Disallow square brackets, new line and equals sign in subscripts.
	 * @param c the character to check
	 * @return false if the character is a square bracket, new line or equals sign
	 * @see android.text.LoginFilter.UsernameFilterGeneric#isAllowed(char)
	 */
	@Override
	public boolean isAllowed(char c) {
		// The preview wraps the subscript in "[...]", so brackets are blocked along with '=' and
		// newline.
		return c != '[' && c != ']' && c != '\n' && c != '=';
	}
}
