/*
 * Rewrites certain typed or pasted characters into calculator text. mapChar gives a replacement
 * for a character, or null to keep it. filter copies the input and replaces each mapped character
 * with that replacement.
 */
package us.evveno.android.keypad;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SuperscriptInputFilter implements InputFilter {

	/**
	 * Protected, so subclasses can add mappings. For example, ² becomes ^2 and the minus sign
	 * becomes a hyphen.
	 */
	protected String mapChar(final char c) {
		String val;
		switch (c) {
		case '\u02C6':
			val = "^";
			break;
		case '\u00B9':
			val = "^1";
			break;
		case '\u00B2':
			val = "^2";
			break;
		case '\u00B3':
			val = "^3";
			break;
		case '\u00BA':
			val = "\u00B0";
			break;
		case '\u2212':
			val = "-";
			break;
		default:
			val = null;
		}
		return val;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start,
			final int end, final Spanned dest, final int dstart, final int dend) {
		// Stays null while nothing maps, and a null return keeps the input unchanged under the
		// InputFilter contract.
		SpannableStringBuilder sb = null;
		int change = 0;
		for (int i = start; i < end; i++) {
			final char c = source.charAt(i);
			final String val = mapChar(c);
			if (val != null) {
				if (sb == null) {
					// Copies only start to end of the source, keeping its spans.
					sb = new SpannableStringBuilder(source, start, end);
				}
				// change counts the extra characters added so far. With "x²³", ² at 1 becomes "^2"
				// and change is 1, then ³ at source 2 is replaced at 3, giving "x^2^3".
				final int from = i - start + change;
				sb.replace(from, from + 1, val);
				change += val.length() - 1;
			}
		}
		return sb;
	}
}
