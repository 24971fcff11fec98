/*
 * Categories a Token carries; GENERIC is the one-argument constructor's default.
 */
package us.evveno.parser;

public enum TokenType {
	GENERIC,
	FUNCTION,
	RELATION,
	VARIABLE,
}
