package us.evveno.android.lib;

import android.text.LoginFilter;

/**
 * Input filter for the expression field that drops disallowed characters.
 */
class ExpressionFilter extends LoginFilter.UsernameFilterGeneric {
	/**
	 * Creates a new ExpressionFilter.
	 */
	ExpressionFilter() {
		// false makes the filter drop invalid characters rather than keep them.
		super(false);
	}

	/**
	 * Disallow new line and equals sign in expressions.
	 * @param c the character to check
	 * @return false if the character is a new line or an equals sign
	 * @see android.text.LoginFilter.UsernameFilterGeneric#isAllowed(char)
	 */
	@Override
	public boolean isAllowed(char c) {
		// The preview joins the parts as "name=expression", so a typed '=' is blocked.
		return c != '\n' && c != '=';
	}
}
