/*
 * Maps strings to tokens so a scanner can tell, one character at a time, whether the text read so
 * far is a whole token or only the start of one. The static TOKENS table is built once by
 * reflection over every public Token constant, and each constant is stored under its full text and
 * under every prefix not already taken. The public constructor copies TOKENS, so entries added to
 * a copy leave the shared table unchanged. A key equal to some token's full text ends up mapped to
 * that token whatever the registration order.
 */
package us.evveno.parser;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TokenTable extends HashMap<String, Token> {
	/**
	 * Constants built without a type are GENERIC; single-character texts add no prefix keys.
	 */
	public static final Token PLUS = new Token("+");
	public static final Token MINUS = new Token("-");
	public static final Token MINUS_SIGN = new Token("\u2212");
	public static final Token SLASH = new Token("/");
	/**
	 * Its prefix "-" is MINUS's full text, so "-" stays mapped to MINUS and "-:" is reached only
	 * by extending the match.
	 */
	public static final Token DIVIDE_COLON = new Token("-:");
	public static final Token DIVIDE_SIGN = new Token("\u00f7");
	public static final Token TIMES = new Token("*");
	public static final Token POWER = new Token("^");
	public static final Token PERCENT = new Token("%");
	public static final Token FACTORIAL = new Token("!");
	public static final Token UNDERSCORE = new Token("_");

	/**
	 * The two-character relations share their first character with ">" or "<", which keep those
	 * keys as their own full texts.
	 */
	public static final Token EQUALS = new Token("=", TokenType.RELATION);
	public static final Token GREATER = new Token(">", TokenType.RELATION);
	public static final Token LESS = new Token("<", TokenType.RELATION);
	public static final Token GREATER_EQUAL = new Token(">=", TokenType.RELATION);
	public static final Token LESS_EQUAL = new Token("<=", TokenType.RELATION);
	public static final Token NOT_EQUAL = new Token("<>", TokenType.RELATION);

	public static final Token IMAGINARY = new Token("i");
	public static final Token RE = new Token("Re", TokenType.FUNCTION);
	public static final Token IM = new Token("Im", TokenType.FUNCTION);
	public static final Token CONJ = new Token("conj", TokenType.FUNCTION);
	public static final Token ARG = new Token("arg", TokenType.FUNCTION);

	public static final Token PI_WORD = new Token("pi");
	public static final Token PI = new Token("\u03c0");
	/**
	 * The only VARIABLE token in the table.
	 */
	public static final Token E = new Token("e", TokenType.VARIABLE);

	/**
	 * Several texts share prefixes, such as "d" and "de" for deg, dec and det; which token owns
	 * such a prefix key follows the order getFields reports, which the JDK does not specify.
	 */
	public static final Token DEGREE = new Token("deg");
	public static final Token DEGREE_SIGN = new Token("\u00b0");
	public static final Token PRIME = new Token("'");
	public static final Token PRIME_SIGN = new Token("\u2032");
	public static final Token DOUBLE_PRIME = new Token("\"");
	public static final Token DOUBLE_PRIME_SIGN = new Token("\u2033");

	public static final Token SQRT = new Token("sqrt", TokenType.FUNCTION);
	public static final Token SQRT_SIGN = new Token("\u221a", TokenType.FUNCTION);
	public static final Token CBRT = new Token("cbrt", TokenType.FUNCTION);
	public static final Token ROOT = new Token("root");

	public static final Token LN = new Token("ln", TokenType.FUNCTION);
	public static final Token LOG = new Token("log");
	public static final Token LG = new Token("lg");

	/**
	 * sin is both a full text and a prefix of sinh, so "sin" maps to SIN while "sinh" is still
	 * reached by a longer match.
	 */
	public static final Token SIN = new Token("sin", TokenType.FUNCTION);
	public static final Token COS = new Token("cos", TokenType.FUNCTION);
	public static final Token TAN = new Token("tan", TokenType.FUNCTION);
	public static final Token CSC = new Token("csc", TokenType.FUNCTION);
	public static final Token SEC = new Token("sec", TokenType.FUNCTION);
	public static final Token COT = new Token("cot", TokenType.FUNCTION);
	public static final Token ARCSIN = new Token("arcsin", TokenType.FUNCTION);
	public static final Token ARCCOS = new Token("arccos", TokenType.FUNCTION);
	public static final Token ARCTAN = new Token("arctan", TokenType.FUNCTION);
	public static final Token ARCCSC = new Token("arccsc", TokenType.FUNCTION);
	public static final Token ARCSEC = new Token("arcsec", TokenType.FUNCTION);
	public static final Token ARCCOT = new Token("arccot", TokenType.FUNCTION);
	public static final Token DMS = new Token("dms", TokenType.FUNCTION);
	public static final Token SINH = new Token("sinh", TokenType.FUNCTION);
	public static final Token COSH = new Token("cosh", TokenType.FUNCTION);
	public static final Token TANH = new Token("tanh", TokenType.FUNCTION);
	public static final Token CSCH = new Token("csch", TokenType.FUNCTION);
	public static final Token SECH = new Token("sech", TokenType.FUNCTION);
	public static final Token COTH = new Token("coth", TokenType.FUNCTION);
	public static final Token ARSINH = new Token("arsinh", TokenType.FUNCTION);
	public static final Token ARCOSH = new Token("arcosh", TokenType.FUNCTION);
	public static final Token ARTANH = new Token("artanh", TokenType.FUNCTION);
	public static final Token ARCSCH = new Token("arcsch", TokenType.FUNCTION);
	public static final Token ARSECH = new Token("arsech", TokenType.FUNCTION);
	public static final Token ARCOTH = new Token("arcoth", TokenType.FUNCTION);

	public static final Token ABS = new Token("abs", TokenType.FUNCTION);
	public static final Token SGN = new Token("sgn", TokenType.FUNCTION);
	/**
	 * Keeps the GENERIC type, unlike the neighbouring functions.
	 */
	public static final Token NORM = new Token("norm");
	public static final Token ROUND = new Token("round", TokenType.FUNCTION);
	public static final Token FLOOR = new Token("floor", TokenType.FUNCTION);
	public static final Token CEIL = new Token("ceil", TokenType.FUNCTION);
	public static final Token TRUNC = new Token("trunc", TokenType.FUNCTION);

	public static final Token DET = new Token("det");
	public static final Token TRACE = new Token("tr");
	public static final Token ADJ = new Token("adj");
	public static final Token DOT = new Token("\u00B7");
	public static final Token RANK = new Token("rank");

	/**
	 * Keys are compared case-sensitively, so the capital letters here must match exactly.
	 */
	public static final Token NCR = new Token("nCr");
	public static final Token NPR = new Token("nPr");

	public static final Token GCD = new Token("gcd");
	public static final Token LCM = new Token("lcm");
	public static final Token MOD = new Token("mod");

	public static final Token MIN = new Token("min");
	public static final Token MAX = new Token("max");
	public static final Token SUM = new Token("sum");
	public static final Token LENGTH = new Token("length");

	public static final Token AVG = new Token("avg");
	public static final Token MEAN = new Token("mean");
	public static final Token MEDIAN = new Token("median");
	public static final Token MODE = new Token("mode");
	/**
	 * Pairs such as var and varp make the shorter name both a full text and a prefix of the longer
	 * one.
	 */
	public static final Token VAR = new Token("var");
	public static final Token VARP = new Token("varp");
	public static final Token STDEV = new Token("stdev");
	public static final Token STDEVP = new Token("stdevp");
	public static final Token COV = new Token("cov");
	public static final Token COVP = new Token("covp");
	public static final Token CORR = new Token("corr");
	public static final Token CORRP = new Token("corrp");
	public static final Token QUANTILE = new Token("quantile");

	public static final Token BIN = new Token("bin", TokenType.FUNCTION);
	public static final Token OCT = new Token("oct", TokenType.FUNCTION);
	public static final Token DEC = new Token("dec", TokenType.FUNCTION);
	public static final Token HEX = new Token("hex", TokenType.FUNCTION);

	public static final Token ANS = new Token("Ans");

	public static final Token SERIES_SUM = new Token("\u03a3");
	public static final Token SERIES_PRODUCT = new Token("\u03a0");

	public static final Token LPAREN = new Token("(");
	public static final Token RPAREN = new Token(")");
	public static final Token LBRACKET = new Token("[");
	public static final Token RBRACKET = new Token("]");
	public static final Token LBRACE = new Token("{");
	public static final Token RBRACE = new Token("}");

	public static final Token COMMA = new Token(",");
	/**
	 * Whitespace and line breaks are tokens too, so a scanner receives them like any other text.
	 */
	public static final Token SPACE = new Token(" ");
	public static final Token NEWLINE = new Token("\n");
	/**
	 * Its prefix "/" is SLASH's full text, so "/" still maps to SLASH.
	 */
	public static final Token COMMENT = new Token("//");

	/**
	 * Declared after every Token constant: static fields initialize in order, so registerFields
	 * reads them already set, whereas an earlier declaration would find them null and fail on
	 * getText.
	 */
	public static final TokenTable TOKENS = new TokenTable(TokenTable.class);

	/**
	 * HashMap's copy constructor gives an independent map holding the same Token objects as
	 * TOKENS.
	 */
	public TokenTable() {
		super(TOKENS);
	}

	/**
	 * Starts empty and fills itself from the public Token constants of c.
	 */
	protected TokenTable(Class<TokenTable> c) {
		registerFields(c);
	}

	// Registers every public Token constant of the given class
	protected void registerFields(Class<TokenTable> c) {
		// An exception ends the whole loop, so constants after the failing one stay unregistered.
		try {
			// getFields returns public fields only, inherited ones included.
			for (Field field : c.getFields()) {
				// The exact type test skips TOKENS, whose type is TokenTable.
				if (field.getType() == Token.class) {
					// A null receiver reads the static value.
					Token token = (Token) field.get(null);
					register(token);
				}
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		}
	}

	// Maps the full text and every not yet taken prefix of it to the token
	protected void register(Token token) {
		String word = token.getText();
		// Prefixes are tried shortest first; "sinh" tries "s", "si" and "sin", each kept by
		// whichever token claimed it first.
		if (word.length() > 1) {
			for (int i = 1; i < word.length(); i++) {
				String key = word.substring(0, i);
				// A taken prefix keeps its earlier token, so registering never steals a prefix
				// from another token.
				if (!containsKey(key)) {
					put(key, token);
				}
			}
		}
		// The full text is put unconditionally, overriding any prefix entry another token left
		// under the same key; two tokens with the same text would leave the later one.
		put(word, token);
	}
}
