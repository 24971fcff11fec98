/*
 * Splits an input string into tokens on demand, advancing pos through it. next reads a number when
 * the current character is a digit or dot, and otherwise the longest text the table knows exactly.
 * pushBack holds one token to be returned again, and seek and reset move pos while dropping it.
 * readHex, readOctal and readBinary read digit runs in one base when a caller asks.
 */
package us.evveno.parser;

public class Tokenizer {
	private String input;
	private int pos;
	private int end;

	private Token pending;
	private TokenTable table;
	private int mark;

	public Tokenizer(String input, TokenTable table) {
		this.input = input;
		this.pos = 0;
		this.end = input.length();
		this.table = table;
	}

	/**
	 * Accepts digits and at most one dot: "3.14.5" gives "3.14" and leaves ".5"; a lone "." comes
	 * back as ".".
	 */
	private Token readNumber() {
		boolean decimal = false;
		int i = 0;
		while (pos + i < end) {
			char c = input.charAt(pos + i);
			if (isDigit(c)) {
				// Skip
			} else if (c == '.' && !decimal) {
				decimal = true;
			} else {
				break;
			}
			i++;
		}
		Token token = new Token(input.substring(pos, pos + i));
		pos += i;
		return token;
	}

	public Token next() {
		Token token = null;
		// pushBack already moved pos back by the token's length, so this re-advances by the same
		// amount.
		if (pending != null) {
			pos += pending.text.length();
			token = pending;
			pending = null;
		} else if (pos < end) {
			char c = input.charAt(pos);
			if (isDigit(c) || c == '.') {
				return readNumber();
			} else {
				// Grow the prefix while the table knows it, keeping the
				// longest exact match found so far
				int i = 1;
				while (pos + i <= end) {
					Token found = table.get(input.substring(pos, pos + i));
					if (found == null) {
						break;
					}
					// A prefix-only hit keeps the last exact match; on "sinh(" the exact hits at
					// lengths 3 and 4 leave sinh, while on "sin(" the search stops at "sin(" with
					// sin.
					if (found.getText().length() != i) {
						found = token;
					}
					token = found;
					i++;
				}
				// With no exact match, as for "x", a one-character GENERIC token is made.
				if (token == null) {
					token = new Token(input.substring(pos, pos + 1));
				}
				pos += token.getText().length();
			}
		}
		// null once the input is used up.
		return token;
	}

	public Token pushBack(Token token) {
		// Only one token can be held at a time.
		if (pending != null)
			throw new IllegalStateException();
		pending = token;
		if (token != null) {
			pos -= token.text.length();
		}
		return null;
	}

	public void seek(int pos) {
		this.pos = pos;
		this.pending = null;
	}

	public boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	public Token readHex() {
		int i = 0;
		while (pos + i < end && isHexDigit(input.charAt(pos + i))) {
			i++;
		}
		Token token = new Token(input.substring(pos, pos + i));
		pos += i;
		return token;
	}

	public boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
				|| (c >= 'A' && c <= 'F');
	}

	public Token readOctal() {
		int i = 0;
		while (pos + i < end && isOctalDigit(input.charAt(pos + i))) {
			i++;
		}
		Token token = new Token(input.substring(pos, pos + i));
		pos += i;
		return token;
	}

	public boolean isOctalDigit(char c) {
		return c >= '0' && c <= '7';
	}

	public Token readBinary() {
		int i = 0;
		while (pos + i < end && isBinaryDigit(input.charAt(pos + i))) {
			i++;
		}
		Token token = new Token(input.substring(pos, pos + i));
		pos += i;
		return token;
	}

	public boolean isBinaryDigit(char c) {
		return c >= '0' && c <= '1';
	}

	public void mark() {
		mark = pos;
	}

	public void reset() {
		pos = mark;
		pending = null;
	}

	/**
	 * Consumes everything left; an exhausted input gives an empty string.
	 */
	public String rest() {
		String line;
		if (pos >= end) {
			line = "";
		} else {
			line = input.substring(pos);
			pos = end;
		}
		return line;
	}

	public int getPos() {
		return pos;
	}
}
