/*
 * Holds a piece of scanned text with its TokenType; the one-argument constructor marks the token
 * GENERIC.
 */
package us.evveno.parser;

public class Token {
	protected final String text;
	protected final TokenType type;

	public Token(String text) {
		this.text = text;
		this.type = TokenType.GENERIC;
	}

	public Token(String text, TokenType type) {
		this.text = text;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public TokenType getType() {
		return type;
	}

	public int textLength() {
		return text.length();
	}

	@Override
	public String toString() {
		return "Token [text=" + text + "]";
	}
}
