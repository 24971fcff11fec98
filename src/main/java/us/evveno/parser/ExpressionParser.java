/*
 * Turns calculator input text into expression trees for numbers, complex values, angles,
 * statistics and matrices, by recursive descent over a Tokenizer. parse creates the lexer and
 * resets the per-parse flags. parseExpression does the main work with a stack of operands and a
 * level that decides which operators end the current operand. Relations left over at the top are
 * joined by applyRelation and makeEquation, and operands left side by side on the stack are merged
 * into implicit products by collapseStack. Variables seen while parsing build up in a map that
 * outlives each parse, and initSymbols must run after functions and variables are set, because it
 * builds the token table from them.
 */
package us.evveno.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ExpressionChain;
import us.evveno.expr.UserFunctionCall;
import us.evveno.expr.GreaterOrEqual;
import us.evveno.expr.GreaterThan;
import us.evveno.expr.LessOrEqual;
import us.evveno.expr.LessThan;
import us.evveno.expr.NotEqual;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.a.complexfunctions.ArgFunction;
import us.evveno.a.complexfunctions.ConjFunction;
import us.evveno.a.complexfunctions.ImFunction;
import us.evveno.a.complexfunctions.ReFunction;
import us.evveno.function.AbsFunction;
import us.evveno.function.Binary;
import us.evveno.function.Binding;
import us.evveno.function.CbrtFunction;
import us.evveno.function.CeilFunction;
import us.evveno.function.CombinationFunction;
import us.evveno.function.DecimalFunction;
import us.evveno.function.DegreeFunction;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.Divide;
import us.evveno.function.PercentAdd;
import us.evveno.function.EConstant;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Factorial;
import us.evveno.function.Floor;
import us.evveno.function.GreatestCommonDivisor;
import us.evveno.function.Hex;
import us.evveno.function.LeastCommonMultiple;
import us.evveno.function.AbstractExpression;
import us.evveno.function.LogFunction;
import us.evveno.function.ModFunction;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Octal;
import us.evveno.function.Percent;
import us.evveno.function.PermutationFunction;
import us.evveno.function.Pi;
import us.evveno.function.Power;
import us.evveno.function.PercentSubtract;
import us.evveno.function.Root;
import us.evveno.function.Round;
import us.evveno.function.SumFunction;
import us.evveno.function.SignFunction;
import us.evveno.function.SqrtFunction;
import us.evveno.function.TruncFunction;
import us.evveno.function.UnaryFunction;
import us.evveno.function.UnaryPlus;
import us.evveno.hyperbolic.ArcCosh;
import us.evveno.hyperbolic.ArcCoth;
import us.evveno.hyperbolic.ArcCsch;
import us.evveno.hyperbolic.ArcSech;
import us.evveno.hyperbolic.ArcSinh;
import us.evveno.hyperbolic.ArcTanh;
import us.evveno.hyperbolic.Cosh;
import us.evveno.hyperbolic.Coth;
import us.evveno.hyperbolic.Csch;
import us.evveno.hyperbolic.Sech;
import us.evveno.hyperbolic.Sinh;
import us.evveno.hyperbolic.Tanh;
import us.evveno.matrix.Adjugate;
import us.evveno.matrix.Determinant;
import us.evveno.matrix.EmptyExpr;
import us.evveno.matrix.EquationExpr;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixExpr;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.Norm;
import us.evveno.matrix.Parentheses;
import us.evveno.matrix.Product;
import us.evveno.matrix.Rank;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.Trace;
import us.evveno.matrix.Transpose;
import us.evveno.matrix.UnknownExpr;
import us.evveno.matrix.VectorExpr;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measure;
import us.evveno.measure.Measurement;
import us.evveno.expr.nodes.BinaryExprFactory;
import us.evveno.expr.nodes.BinaryVariantFactory;
import us.evveno.expr.nodes.FlaggedBinaryFactory;
import us.evveno.expr.nodes.OrderedBinaryFactory;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.expr.nodes.UnaryExprFactory;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.MixedFraction;
import us.evveno.complex.Numeric;
import us.evveno.expr.collections.ExpressionSet;
import us.evveno.statistics.Correlation;
import us.evveno.statistics.Covariance;
import us.evveno.statistics.Length;
import us.evveno.statistics.Max;
import us.evveno.statistics.Mean;
import us.evveno.statistics.Median;
import us.evveno.statistics.Min;
import us.evveno.statistics.Mode;
import us.evveno.statistics.Quantile;
import us.evveno.statistics.StandardDeviation;
import us.evveno.statistics.Sum;
import us.evveno.statistics.Variance;
import us.evveno.trig.ArcCos;
import us.evveno.trig.ArcCot;
import us.evveno.trig.ArcCsc;
import us.evveno.trig.ArcSec;
import us.evveno.trig.ArcSin;
import us.evveno.trig.ArcTan;
import us.evveno.trig.Cos;
import us.evveno.trig.Cot;
import us.evveno.trig.Csc;
import us.evveno.trig.Dms;
import us.evveno.trig.Secant;
import us.evveno.trig.Sine;
import us.evveno.trig.Tangent;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.Toggle;

public class ExpressionParser {

	/**
	 * Tokens the lexer recognizes: either the shared TokenTable.TOKENS or, with a context, a fresh
	 * table that also holds the context's function names and multi-letter variable names.
	 */
	private TokenTable symbolTable;
	/**
	 * Replaced by each parse call; every helper reads tokens from it and pushes them back through
	 * it, so the helpers only work during a parse.
	 */
	private Tokenizer lexer;
	/**
	 * Set when the input reads ANS; cleared at the start of each parse.
	 */
	private boolean lastResultUsed;
	/**
	 * Text after a comment token, or null when the input has none; cleared at the start of each
	 * parse.
	 */
	private String remainingInput;
	/**
	 * Each variable maps to itself, so a freshly built Variable can be used as a key to find the
	 * stored one and its kind. Filled by the constructors and during parsing, and never cleared by
	 * parse, so it grows across calls.
	 */
	private Map<Variable, Variable> variables = new HashMap<Variable, Variable>();
	/**
	 * Context for user functions, known variables and the last result; null with the first two
	 * constructors.
	 */
	private CalcContext functions;
	/**
	 * Null unless the settings ask for degrees; when set, direct trigonometric arguments are
	 * tagged as degrees.
	 */
	private Measure angleMode;
	/**
	 * When true, a percentage on the right of a binary + or - builds PercentAdd or
	 * PercentSubtract.
	 */
	private boolean percentArithmetic;

	/**
	 * No context, so the shared token table is used and ANS binds to no value.
	 */
	public ExpressionParser() {
		initSymbols();
	}

	/**
	 * Registers the given variables so their names are found as known variables; with no context,
	 * initSymbols still picks the shared table.
	 */
	public ExpressionParser(Collection<Variable> formVars) {
		for (Variable variable : formVars) {
			variables.put(variable, variable);
		}
		initSymbols();
	}

	/**
	 * The delegated constructor already ran initSymbols while functions was null, so it runs again
	 * here to build a table with the context's function and variable names.
	 */
	public ExpressionParser(CalcContext functions) {
		this(functions.getVariables());
		this.functions = functions;
		initSymbols();
	}

	/**
	 * After the delegated constructor, angle and percent modes are taken from the settings, and
	 * only then does initSymbols rebuild the table from the context.
	 */
	public ExpressionParser(CalcContext functions, GraphSettings settings) {
		this(functions.getVariables());
		this.functions = functions;
		// Any other angle unit leaves angleMode null, so no argument is tagged.
		if (settings.getAngleUnit() == AngleUnit.DEGREES) {
			angleMode = AngleMeasure.DEGREE;
		}
		percentArithmetic = settings.getPercentMode() == Toggle.ON;
		initSymbols();
	}

	/**
	 * Reads items separated by first until the until token, the end of input, or limit items (a
	 * limit of 0 or less means no limit). Each item is a level-0 parse that stops at the
	 * separator. The token that ended the list is pushed back so the caller consumes it: after
	 * "(1, 2)" the list is [1, 2] and the next token is ")".
	 */
	private List<Expression2> parseUntil(Token first, Token until,
			boolean allowEmpty, int limit) throws CalcException {
		List<Expression2> args = new ArrayList<Expression2>();
		Token tok;
		do {
			Expression2 arg = parseExpression(first, 0);
			// Without allowEmpty every item is kept, so "()" yields one EmptyExpression item; with
			// allowEmpty such items are dropped.
			if (!(arg instanceof EmptyExpression) || !allowEmpty) {
				args.add(arg);
			}
			tok = lexer.next();
		} while (tok != until && tok != null && (limit <= 0 || args.size() != limit));
		lexer.pushBack(tok);
		return args;
	}

	/**
	 * Reads "(a, b, ...)" after optional whitespace. Without a "(", a single argument is read at
	 * level 3, or none when noArguments is set. The ")" is consumed here.
	 */
	private List<Expression2> parseSequence(Token first,
			boolean noArguments) throws CalcException {
		List<Expression2> args;
		Token tok = lexer.next();
		while (tok != null) {
			if (tok == TokenTable.LPAREN) {
				args = parseUntil(TokenTable.COMMA, TokenTable.RPAREN, false, 0);
				tok = lexer.next(); // drop ')'
				return args;
			} else if (tok == TokenTable.SPACE || tok == TokenTable.NEWLINE) {
				tok = lexer.next();
			} else {
				lexer.pushBack(tok);
				break;
			}
		}
		args = new ArrayList<Expression2>();
		if (!noArguments) {
			// Level 3 ends the bare argument at the first space or binary operator after it, so "f
			// x + 1" passes only x.
			args.add(parseExpression(first, 3));
		}
		return args;
	}

	/**
	 * Reads one function operand via parseFactor and converts it with toNumeric.
	 */
	private Expression parseValue(Token first) throws CalcException {
		return toNumeric(parseFactor(first));
	}

	/**
	 * Merges every stacked operand, left to right, into one implicit product, so adjacent operands
	 * such as "2 x" become a single node. The third argument is false when a Numeric or
	 * AbstractExpression is followed by a Numeric or by a Power with a Numeric base, as in [2, 3]
	 * or [2, 3^2], and true otherwise. With zero or one item the stack is left unchanged.
	 */
	private void collapseStack(Stack<Expression2> stack) {
		if (stack.size() > 1) {
			Expression2 prev = stack.get(0);
			Expression2 collapsed = prev;
			for (int i = 1; i < stack.size(); i++) {
				Expression2 curr = stack.get(i);
				boolean canSwap = true;
				if (prev instanceof Numeric
						|| prev instanceof AbstractExpression) {
					if (curr instanceof Numeric) {
						canSwap = false;
					} else if (curr instanceof Power) {
						if (((Power) curr).getLeft() instanceof Numeric) {
							canSwap = false;
						}
					}
				}
				collapsed = OrderedBinaryFactory.create(collapsed, curr, canSwap, false);
				prev = curr;
			}
			stack.clear();
			stack.push(collapsed);
		}
	}

	/**
	 * Builds a literal from a number token. Text with a dot becomes a DecimalValue, while a lone
	 * "." or any dotted text under noExp becomes an UnknownExpression. Plain digits become an
	 * IntegerValue, and text that starts with neither a digit nor a dot becomes an
	 * UnknownExpression. Unless noExp is set, an exponent that follows is appended: "2" then "E-3"
	 * gives DecimalValue 0.002.
	 */
	private Expression parseNumber(Token first, boolean noExp) {
		Expression exprValue;
		String text = first.getText();
		if (Character.isDigit(text.charAt(0)) || text.charAt(0) == '.') {
			if (text.indexOf('.') != -1) {
				if (text.length() == 1 || noExp) {
					exprValue = new UnknownExpression(text);
				} else {
					String expText = parseExponent();
					if (expText != null) {
						text += expText;
					}
					// The ParseInfo keeps the literal text and lexer position; prependSign later
					// edits it in place.
					exprValue = new DecimalValue(new BigDecimal(text),
							new ParseInfo(text, lexer.getPos()));
				}
			} else {
				if (!noExp) {
					String expText = parseExponent();
					if (expText != null) {
						text += expText;
						exprValue = new DecimalValue(new BigDecimal(text),
								new ParseInfo(text, lexer.getPos()));
						return exprValue;
					}
				}
				// "0x", "0o" and "0b" prefixes
				if (text.length() == 1 && text.charAt(0) == '0') {
					lexer.mark();
					Token tok = lexer.next();
					if (tok != null && tok.getText().length() == 1) {
						String ch = tok.getText();
						if (ch.charAt(0) == 'x') {
							Token part = lexer.readHex();
							try {
								String hex = part.getText();
								BigInteger i = new BigInteger(hex, 16);
								text += ch + hex;
								return new DecimalValue(i, DisplayFormat.HEXADECIMAL,
										new ParseInfo(text, lexer.getPos()));
							} catch (NumberFormatException ex) {
								// fall through
							}
						} else if (ch.charAt(0) == 'o') {
							Token part = lexer.readOctal();
							try {
								String oct = part.getText();
								BigInteger i = new BigInteger(oct, 8);
								text += ch + oct;
								return new DecimalValue(i, DisplayFormat.OCTAL,
										new ParseInfo(text, lexer.getPos()));
							} catch (NumberFormatException ex) {
								// fall through
							}
						} else if (ch.charAt(0) == 'b') {
							Token part = lexer.readBinary();
							try {
								String bin = part.getText();
								BigInteger i = new BigInteger(bin, 2);
								text += ch + bin;
								return new DecimalValue(i, DisplayFormat.BINARY,
										new ParseInfo(text, lexer.getPos()));
							} catch (NumberFormatException ex) {
								// fall through
							}
						}
					}
					// Undoes the reads of the letter and digits so they are parsed as tokens of
					// their own, and the value is plain 0.
					lexer.reset();
				}
				exprValue = new IntegerValue(new BigInteger(text),
						new ParseInfo(text, lexer.getPos()));
			}
		} else {
			exprValue = new UnknownExpression(text);
		}
		return exprValue;
	}

	/**
	 * Reads a function operand. Spaces and newlines before it are skipped, and "(" gives the inner
	 * expression. A leading ^ or prime yields a NodeFactory that holds the real argument, for the
	 * caller to apply its function to. Anything else is parsed at level 3.
	 */
	private Expression2 parseFactor(Token first) throws CalcException {
		Expression2 expr;
		Token tok;
		for (tok = lexer.next(); tok != null; tok = lexer.next()) {
			if (tok == TokenTable.LPAREN) {
				// Unlike the LPAREN branch of parseExpression, a non-Expression result such as a
				// matrix is returned without wrapping, and the next token is taken as the ")" and
				// discarded.
				expr = parseExpression(TokenTable.RPAREN, 0);
				if (expr instanceof Expression) {
					expr = new Parenthesized((Expression) expr);
				}
				tok = lexer.next(); // drop ')'
				return expr;
			} else if (tok == TokenTable.POWER) {
				// For input like "sin^2 x" the exponent 2 is read first at level 4, which ends at
				// the space, and then the argument x; the factory keeps both.
				Expression2 exponent = parseExpression(first, 4);
				Expression2 argument = parseFactor(first);
				return new PowerNodeFactory(toNumeric(argument), toNumeric(exponent));
			} else if (tok == TokenTable.PRIME || tok == TokenTable.PRIME_SIGN) {
				Expression2 argument = parseFactor(first);
				return new DerivativeNodeFactory(toNumeric(argument), null);
			} else if (tok == TokenTable.SPACE || tok == TokenTable.NEWLINE) {
				// continue
			} else {
				lexer.pushBack(tok);
				break;
			}
		}
		// Level 3 ends the operand at the first space or binary operator after it, so "sin x y"
		// applies sin to x alone and y joins the outer product.
		expr = parseExpression(first, 3);
		return expr;
	}

	/**
	 * Converts each argument to a numeric Expression. The list always has at least one item,
	 * because a bare argument is parsed when no "(" follows and "()" gives one EmptyExpression.
	 */
	private List<Expression> parseArguments(Token first)
			throws CalcException {
		List<Expression2> input = parseSequence(first, false);
		List<Expression> output = new ArrayList<Expression>(input.size());
		for (Expression2 expr : input) {
			output.add(toNumeric(expr));
		}
		return output;
	}

	/**
	 * Looks ahead for an exponent suffix: an E token, an optional sign, then an integer token
	 * without a dot that fits in an int. On success the tokens stay consumed and the text, such as
	 * "E+12", is returned. Otherwise the lexer is reset to the mark and null is returned, so E can
	 * still be read as a name.
	 */
	private String parseExponent() {
		lexer.mark();
		Token tok = lexer.next();
		if (tok == TokenTable.E || (tok != null && "E".equals(tok.getText()))) {
			String expText = tok.getText();
			String sign = "";
			tok = lexer.next();
			if (tok == TokenTable.MINUS) {
				tok = lexer.next();
				sign = "-";
			} else if (tok == TokenTable.PLUS) {
				tok = lexer.next();
				sign = "+";
			}
			if (tok != null) {
				String partText = tok.getText();
				if (Character.isDigit(partText.charAt(0))
						&& partText.indexOf('.') == -1) {
					String finalText = sign + partText;
					try {
						// Used only to check range: "E99999999999" fails here and is left unread.
						Integer.parseInt(finalText);
						return expText + finalText;
					} catch (NumberFormatException ex) {
						// fall through
					}
				}
			}
		}
		lexer.reset();
		return null;
	}

	/**
	 * With degrees selected, a plain number argument is tagged as degrees, so sin 30 takes 30°.
	 * Measurements and non-numeric expressions pass through unchanged.
	 */
	protected Expression applyAngleMode(Expression expr) {
		if (angleMode == AngleMeasure.DEGREE &&
				(expr instanceof Numeric
				&& !(expr instanceof Measurement))) {
			expr = new Measurement((Numeric) expr, angleMode);
		}
		return expr;
	}

	/**
	 * Number values are returned as they are; every other value type goes through
	 * MatrixOps.asMatrix and is then cast, so a result that is not an Expression throws
	 * ClassCastException.
	 */
	protected Expression toNumeric(Expression2 expr) {
		if (expr.valueType() == ValueType.Number) {
			expr = (Expression) expr;
		} else if (expr.valueType() == ValueType.Variable) {
			expr = MatrixOps.asMatrix(expr);
		} else if (expr.valueType() == ValueType.Matrix) {
			expr = MatrixOps.asMatrix(expr);
		} else {
			expr = MatrixOps.asMatrix(expr);
		}
		return (Expression) expr;
	}

	/**
	 * Maps a built-in unary function token to its node, or returns null for any other token; the
	 * caller turns null into an UnknownExpression. Only the six direct trigonometric functions get
	 * applyAngleMode and angleMode; inverse, hyperbolic and all other functions take the value
	 * unchanged.
	 */
	protected UnaryFunction applyFunction(Token token, Expression value) {
		UnaryFunction func;
		if (token == TokenTable.SQRT || token == TokenTable.SQRT_SIGN) {
			func = new SqrtFunction(value);
		} else if (token == TokenTable.CBRT) {
			func = new CbrtFunction(value);
		} else if (token == TokenTable.LN) {
			func = new NaturalLog(value);
		} else if (token == TokenTable.LOG) {
			func = new LogFunction(value);
		} else if (token == TokenTable.SIN) {
			value = applyAngleMode(value);
			func = new Sine(value, angleMode);
		} else if (token == TokenTable.COS) {
			value = applyAngleMode(value);
			func = new Cos(value, angleMode);
		} else if (token == TokenTable.TAN) {
			value = applyAngleMode(value);
			func = new Tangent(value, angleMode);
		} else if (token == TokenTable.CSC) {
			value = applyAngleMode(value);
			func = new Csc(value, angleMode);
		} else if (token == TokenTable.SEC) {
			value = applyAngleMode(value);
			func = new Secant(value, angleMode);
		} else if (token == TokenTable.COT) {
			value = applyAngleMode(value);
			func = new Cot(value, angleMode);
		} else if (token == TokenTable.ARCSIN) {
			func = new ArcSin(value);
		} else if (token == TokenTable.ARCCOS) {
			func = new ArcCos(value);
		} else if (token == TokenTable.ARCTAN) {
			func = new ArcTan(value);
		} else if (token == TokenTable.ARCCSC) {
			func = new ArcCsc(value);
		} else if (token == TokenTable.ARCSEC) {
			func = new ArcSec(value);
		} else if (token == TokenTable.ARCCOT) {
			func = new ArcCot(value);
		} else if (token == TokenTable.SINH) {
			func = new Sinh(value);
		} else if (token == TokenTable.COSH) {
			func = new Cosh(value);
		} else if (token == TokenTable.TANH) {
			func = new Tanh(value);
		} else if (token == TokenTable.CSCH) {
			func = new Csch(value);
		} else if (token == TokenTable.SECH) {
			func = new Sech(value);
		} else if (token == TokenTable.COTH) {
			func = new Coth(value);
		} else if (token == TokenTable.ARSINH) {
			func = new ArcSinh(value);
		} else if (token == TokenTable.ARCOSH) {
			func = new ArcCosh(value);
		} else if (token == TokenTable.ARTANH) {
			func = new ArcTanh(value);
		} else if (token == TokenTable.ARCSCH) {
			func = new ArcCsch(value);
		} else if (token == TokenTable.ARSECH) {
			func = new ArcSech(value);
		} else if (token == TokenTable.ARCOTH) {
			func = new ArcCoth(value);
		} else if (token == TokenTable.ABS) {
			func = new AbsFunction(value);
		} else if (token == TokenTable.SGN) {
			func = new SignFunction(value, false);
		} else if (token == TokenTable.RE) {
			func = new ReFunction(value);
		} else if (token == TokenTable.IM) {
			func = new ImFunction(value);
		} else if (token == TokenTable.CONJ) {
			func = new ConjFunction(value);
		} else if (token == TokenTable.ARG) {
			func = new ArgFunction(value);
		} else if (token == TokenTable.DMS) {
			func = new Dms(value);
		} else if (token == TokenTable.ROUND) {
			func = new Round(value);
		} else if (token == TokenTable.FLOOR) {
			func = new Floor(value);
		} else if (token == TokenTable.CEIL) {
			func = new CeilFunction(value);
		} else if (token == TokenTable.TRUNC) {
			func = new TruncFunction(value);
		} else if (token == TokenTable.HEX) {
			func = new Hex(value);
		} else if (token == TokenTable.DEC) {
			func = new DecimalFunction(value);
		} else if (token == TokenTable.OCT) {
			func = new Octal(value);
		} else if (token == TokenTable.BIN) {
			func = new Binary(value);
		} else {
			func = null;
		}
		return func;
	}

	/**
	 * Parses a whole input. The first expression stops at any top-level relation, which is then
	 * joined with the next expression through applyRelation. So "1 < x < 3" yields LessThan(1, x)
	 * first and then a chain with x < 3.
	 */
	public Expression2 parse(String input) throws CalcException {
		lexer = new Tokenizer(input, symbolTable);
		lastResultUsed = false;
		remainingInput = null;
		Expression2 value = parseExpression(null, 0);
		Token tok = lexer.next();
		while (tok != null) {
			if (tok.getType() == TokenType.RELATION) {
				Expression2 right = parseExpression(null, 0);
				value = applyRelation(tok, value, right);
				tok = lexer.next();
			} else {
				// Any other leftover token, such as a stray ",", is kept as UnknownExpression text
				// between the value and what follows it; an empty rest, as at the end of input,
				// adds nothing.
				OrderedBinaryNode node = OrderedBinaryFactory.create(value,
						new UnknownExpression(tok.getText()), true, false);
				Expression2 right = parseExpression(null, 0);
				if (!(right instanceof EmptyExpression)) {
					node = OrderedBinaryFactory.create(node, right, true, false);
				}
				tok = lexer.next();
				value = node;
			}
		}
		return value;
	}

	/**
	 * Takes the top operand, or returns an EmptyExpression for a missing one. Its position is the
	 * start of the operator first, found by stepping back that token's text length from the lexer
	 * position, so "* 3" marks the gap before "*". With first null, no position is kept.
	 */
	protected Expression2 popOperand(Stack<Expression2> stack, Token first) {
		if (stack.isEmpty()) {
			if (first == null) {
				return new EmptyExpression();
			} else {
				return new EmptyExpression(
						new ParseInfo(lexer.getPos() - first.textLength()));
			}
		} else {
			return stack.pop();
		}
	}

	/**
	 * Builds the node for "left = right". Equal kinds give an EqualityRelation for numbers and
	 * variables and an EquationExpr for matrices. With mixed kinds and a matrix on either side, a
	 * bare Variable on the other side becomes a MatrixExpr and is recorded, so "A = [1 2]" treats
	 * A as a matrix. Any other mix becomes a numeric EqualityRelation.
	 */
	public Expression2 makeEquation(Expression2 left, Expression2 right) {
		ValueType leftType = left.valueType();
		Expression2 result;
		if (leftType == right.valueType()) {
			// Other value types fall through to the mixed-kind handling below.
			switch (leftType) {
			case Number:
				result = new EqualityRelation(toNumeric(left), toNumeric(right));
				break;
			case Matrix:
				result = new EquationExpr(toMatrix(left), toMatrix(right));
				break;
			case Variable:
				result = new EqualityRelation(toNumeric(left), toNumeric(right));
				break;
			default:
				result = null;
			}
		} else {
			result = null;
		}
		if (result == null) {
			if (leftType == ValueType.Matrix
					|| right.valueType() == ValueType.Matrix) {
				us.evveno.matrix.Expression lhs, rhs;
				if (left instanceof Variable) {
					MatrixExpr mLeft = new MatrixExpr((Variable) left);
					// The identifier branch of parseExpression looks names up in this map to
					// decide whether a "[" after the name indexes a matrix.
					variables.put(mLeft, mLeft);
					lhs = mLeft;
				} else {
					lhs = toMatrix(left);
				}
				if (right instanceof Variable) {
					MatrixExpr mRight = new MatrixExpr((Variable) right);
					variables.put(mRight, mRight);
					rhs = mRight;
				} else {
					rhs = toMatrix(right);
				}
				result = new EquationExpr(lhs, rhs);
			} else {
				result = new EqualityRelation(toNumeric(left), toNumeric(right));
			}
		}
		return result;
	}

	/**
	 * Folds a leading sign into a number literal. For an IntegerValue or DecimalValue the value is
	 * negated when negative is set, the ParseInfo text gains the sign, and its start moves back by
	 * one, so "5" at start 1 becomes -5 with text "-5" at start 0. Returns null for anything else,
	 * or when the text already begins with a sign, so "--5" becomes a unary minus of the literal
	 * -5.
	 */
	protected Expression2 prependSign(Expression2 expr, Token tok,
			boolean negative) {
		ParseInfo info = null;
		if (expr instanceof IntegerValue) {
			info = ((IntegerValue) expr).getLabel();
			if (negative) {
				expr = new IntegerValue(((IntegerValue) expr).bigIntegerValue()
						.negate(), info);
			}
		}
		if (expr instanceof DecimalValue) {
			DecimalValue dv = (DecimalValue) expr;
			info = dv.getLabel();
			if (negative) {
				expr = new DecimalValue(dv.bigDecimalValue().negate(), dv.getFormat(),
						info);
			}
		}
		// A null info means the operand was not a number literal.
		if (info == null || info.text.charAt(0) == '-'
				|| info.text.charAt(0) == '+') {
			return null;
		}
		info.text = tok.getText() + info.text;
		info.start--;
		return expr;
	}

	/**
	 * Parses until stopAt, the end of input, or a token the level forbids. Level 0 takes
	 * everything. From 1, binary + and - end the operand; from 2, TIMES, DOT, colon or sign
	 * division, and "(" or "[" after an operand; from 3, SLASH and function names after an
	 * operand; from 4, numbers, names, i, PI and ANS after an operand; above 4, POWER and DEGREE.
	 * Above 2, spaces and newlines end it. Ending tokens are pushed back, and the stack is
	 * collapsed into the result.
	 */
	protected Expression2 parseExpression(Token stopAt, int level)
			throws CalcException {
		Stack<Expression2> stack = new Stack<Expression2>();
		Token tok = lexer.next();
		while (tok != stopAt && tok != null) {
			if (tok == TokenTable.PLUS) {
				// A leading + reads its operand at level 4, so it binds tighter than *, / and
				// binary operators; a literal keeps the sign in its text, and any other operand
				// gets a UnaryPlus.
				if (stack.isEmpty()) {
					Expression2 top = parseExpression(stopAt, 4);
					Expression2 signApplied = prependSign(top, tok, false);
					if (signApplied != null) {
						stack.push(signApplied);
					} else {
						stack.push(new UnaryPlus(toNumeric(top)));
					}
				} else {
					if (level >= 1) {
						tok = lexer.pushBack(tok);
						break;
					}
					// Stacked operands are collapsed first, so "2x + 1" adds to 2x. The right side
					// is read at level 1 and stops at the next + or -, which groups left to right:
					// "1 - 2 + 3" is (1 - 2) + 3.
					collapseStack(stack);
					Expression2 last = stack.pop();
					Expression2 top = parseExpression(stopAt, 1);
					Expression2 expr;
					// With percentArithmetic set and a percentage on the right, the addition is
					// built as PercentAdd instead of the generic binary node.
					if (percentArithmetic && top instanceof Percent
							&& last instanceof Expression) {
						expr = new PercentAdd((Expression) last, (Expression) top);
					} else {
						expr = BinaryExprFactory.create(last, top);
					}
					stack.push(expr);
				}
			} else if (tok == TokenTable.MINUS) {
				// A leading - reads its operand at level 4, which still takes ^. A number literal
				// is negated in place, while "-2^2" arrives as Power(2, 2) and, with a Numeric
				// base, is rebuilt below as Power(-2, 2). Other operands get a negation from
				// UnaryExprFactory.
				if (stack.isEmpty()) {
					Expression2 top = parseExpression(stopAt, 4);
					Expression2 signApplied = prependSign(top, tok, true);
					if (signApplied == null) {
						if (top instanceof Power) {
							Power power = (Power) top;
							Expression base = power.getLeft();
							if (base instanceof Numeric) {
								signApplied = new Power(((Numeric) base).negate(),
										power.getRight());
							} else {
								signApplied = UnaryExprFactory.create(top);
							}
						} else {
							signApplied = UnaryExprFactory.create(top);
						}
					}
					stack.push(signApplied);
				} else {
					if (level >= 1) {
						tok = lexer.pushBack(tok);
						break;
					}
					collapseStack(stack);
					Expression2 last = stack.pop();
					Expression2 top = parseExpression(stopAt, 1);
					Expression2 expr;
					// Same rule as for +: with percentArithmetic set, a percentage on the right
					// makes a PercentSubtract.
					if (percentArithmetic && top instanceof Percent
							&& last instanceof Expression) {
						expr = new PercentSubtract((Expression) last, (Expression) top);
					} else {
						expr = BinaryVariantFactory.create(last, top);
					}
					stack.push(expr);
				}
			} else if (tok == TokenTable.TIMES || tok == TokenTable.DOT) {
				if (level >= 2) {
					tok = lexer.pushBack(tok);
					break;
				}
				// Stacked operands are collapsed into the left side, and the right side is read at
				// level 2, so a following * or + ends it. A missing left side gets a placeholder
				// positioned at the operator, and the last argument is true only for DOT.
				collapseStack(stack);
				stack.push(OrderedBinaryFactory.create(popOperand(stack, tok),
						parseExpression(stopAt, 2), false, tok == TokenTable.DOT));
			} else if (tok == TokenTable.SLASH) {
				if (level >= 3) {
					tok = lexer.pushBack(tok);
					break;
				}
				// Only the top operand is popped at first, so integer pairs can form fractions:
				// "3/4" gives Fraction 3/4, and "2 3/4", with 2 below on the stack, gives
				// MixedFraction 2 3/4. A Divide or a plain Fraction on top folds a further divisor
				// into its denominator, so 1/2/3 becomes 1/(2·3), and a denominator already
				// written as (p·q) gets the new factor added to that product.
				Expression2 div = null;
				Expression2 top = popOperand(stack, tok);
				Expression2 divisor;
				if (top instanceof IntegerValue) {
					// The divisor is read at level 4 and stops at the first space after its
					// operand, so "3/4 x" divides 3 by 4 only.
					divisor = parseExpression(stopAt, 4);
					if (divisor instanceof IntegerValue) {
						Fraction fraction = new Fraction((IntegerValue) top,
								(IntegerValue) divisor);
						if (!stack.isEmpty()) {
							Expression2 whole = stack.peek();
							if (whole instanceof IntegerValue) {
								IntegerValue num = (IntegerValue) whole;
								div = new MixedFraction(num, fraction);
								stack.pop();
							} else {
								div = fraction;
							}
						} else {
							div = fraction;
						}
					}
				} else if (top instanceof Divide) {
					divisor = parseExpression(stopAt, 4);
					if (divisor.valueType() == ValueType.Number) {
						Divide fraction = (Divide) top;
						Expression bottom = fraction.getRight();
						Multiply mult;
						if (bottom instanceof Parenthesized
								&& ((Parenthesized) bottom).getInner() instanceof Multiply) {
							mult = new Multiply(((Parenthesized) bottom).getInner(),
									toNumeric(divisor));
						} else {
							mult = new Multiply(bottom, toNumeric(divisor));
						}
						div = new Divide(fraction.getLeft(),
								new Parenthesized(mult,
										TokenTable.LPAREN.getText(),
										TokenTable.RPAREN.getText()));
					}
				} else if (top instanceof Fraction
						&& !(top instanceof MixedFraction)) {
					Fraction fraction = (Fraction) top;
					divisor = parseExpression(stopAt, 4);
					if (divisor.valueType() == ValueType.Number) {
						BigInteger n = fraction.getNumerator();
						BigInteger d = fraction.getDenominator();
						Multiply mult = new Multiply(new IntegerValue(d),
								toNumeric(divisor));
						div = new Divide(new IntegerValue(n), new Parenthesized(
								mult, TokenTable.LPAREN.getText(),
								TokenTable.RPAREN.getText()));
					}
				} else {
					divisor = null;
				}
				// No special form applied, either because the top was another kind or because the
				// divisor was not a number, so the general division is built.
				if (div == null) {
					if (divisor == null) {
						// Inside an operand at level 2 or above, a matrix dividend is put back and
						// the / is left to the outer call, so for matrices "A * B / C" divides the
						// product A * B by C.
						if (level >= 2 && top.valueType() == ValueType.Matrix) {
							stack.push(top);
							tok = lexer.pushBack(tok);
							break;
						}
						divisor = parseExpression(stopAt, 4);
					}
					Expression2 dividend;
					// Operands stacked before the top are multiplied in first, so "2 x / 3"
					// divides 2x by 3.
					if (!stack.isEmpty()) {
						stack.push(top);
						collapseStack(stack);
						dividend = popOperand(stack, null);
					} else {
						dividend = top;
					}
					div = FlaggedBinaryFactory.create(dividend, divisor, true);
				}
				stack.push(div);
			} else if (tok == TokenTable.DIVIDE_COLON
					|| tok == TokenTable.DIVIDE_SIGN) {
				if (level >= 2) {
					tok = lexer.pushBack(tok);
					break;
				}
				collapseStack(stack);
				stack.push(FlaggedBinaryFactory.create(popOperand(stack, tok),
						parseExpression(stopAt, 2), false));
			} else if (tok == TokenTable.PERCENT) {
				// Postfix % and ! apply to the top operand only: "2 3!" stacks 2 and 3! and
				// multiplies them later.
				Expression node = popNode(stack, tok);
				stack.push(new Percent(node));
			} else if (tok == TokenTable.FACTORIAL) {
				Expression node = popNode(stack, tok);
				stack.push(new Factorial(node));
			} else if (tok.getType() == TokenType.RELATION) {
				// Inside a delimited parse the relation is built here. The stacked operands form
				// the left side, and the rest up to stopAt, at the same level, forms the right
				// side, so "(x < 1)" keeps its relation inside the parentheses. At the top, with
				// stopAt null, the token goes back to parse.
				if (stopAt != null) {
					Expression2 top = parseExpression(stopAt, level);
					Expression2 expr;
					if (stack.isEmpty()) {
						expr = new EmptyExpression();
					} else {
						collapseStack(stack);
						expr = stack.pop();
					}
					expr = applyRelation(tok, expr, top);
					stack.push(expr);
				} else {
					if (level >= 0) {
						tok = lexer.pushBack(tok);
						break;
					}
				}
			} else if (tok == TokenTable.DEGREE || tok == TokenTable.DEGREE_SIGN) {
				// The degree sign turns a plain number into a degree Measurement, as in "30°", and
				// wraps anything else in DegreeFunction. Above level 4, with an operand already
				// read, it is left to the outer call.
				if (level > 4 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression node = popNode(stack, tok);
				if (node instanceof Numeric && !(node instanceof Measurement)) {
					stack.push(new Measurement((Numeric) node, AngleMeasure.DEGREE));
				} else {
					stack.push(new DegreeFunction(node));
				}
			} else if (tok == TokenTable.PRIME || tok == TokenTable.PRIME_SIGN) {
				if (level > 2) {
					tok = lexer.pushBack(tok);
					break;
				}
				// A prime after a degree value and a number reads as minutes: "30° 15'" stacks
				// [30°, 15], and these become 30°15' by converting 30° to degree-minute form and
				// adding 15'. For a negative degree part the minutes are subtracted, so -30 and 15
				// give -30°15'. Otherwise the prime is the derivative of the collapsed stack.
				boolean found = false;
				if (stack.size() > 1) {
					Expression2 part = stack.get(stack.size() - 1);
					if (part instanceof Numeric && !(part instanceof Measurement)) {
						Expression2 previous = stack.get(stack.size() - 2);
						if (previous instanceof Measurement) {
							Measurement measure = (Measurement) previous;
							// degrees followed by minutes
							if (measure.getMeasure() == AngleMeasure.DEGREE) {
								found = true;
								stack.pop();
								stack.pop();
								AngleMeasure unit = AngleMeasure.DEGREE_MINUTE;
								Measurement converted = measure.convertTo(unit);
								Measurement right = new Measurement((Numeric) part, unit);
								stack.push(converted.signum() < 0
										? (Measurement) converted.subtract(right)
										: (Measurement) converted.add(right));
							}
						}
					}
				}
				if (!found) {
					collapseStack(stack);
					Expression node = popNode(stack, null);
					stack.push(new DerivativeFunction(node, null));
				}
			} else if (tok == TokenTable.DOUBLE_PRIME_SIGN
					|| tok == TokenTable.DOUBLE_PRIME) {
				if (level > 2) {
					tok = lexer.pushBack(tok);
					break;
				}
				// A double prime reads seconds after degrees, or after degrees and minutes, so
				// stack [30°15', 20] gives 30°15'20"; otherwise it is a second derivative.
				boolean found = false;
				if (stack.size() > 1) {
					Expression2 part = stack.get(stack.size() - 1);
					if (part instanceof Numeric && !(part instanceof Measurement)) {
						Expression2 previous = stack.get(stack.size() - 2);
						if (previous instanceof Measurement) {
							Measurement measure = (Measurement) previous;
							// degrees or degrees and minutes followed by seconds
							if (measure.getMeasure() == AngleMeasure.DEGREE
									|| measure.getMeasure() == AngleMeasure.DEGREE_MINUTE) {
								found = true;
								stack.pop();
								stack.pop();
								AngleMeasure unit = AngleMeasure.DEGREE_MINUTE_SECOND;
								Measurement converted = measure.convertTo(unit);
								Measurement right = new Measurement((Numeric) part, unit);
								stack.push(converted.signum() < 0
										? (Measurement) converted.subtract(right)
										: (Measurement) converted.add(right));
							}
						}
					}
				}
				if (!found) {
					collapseStack(stack);
					Expression node = popNode(stack, null);
					stack.push(new DerivativeFunction(new DerivativeFunction(node, null), null));
				}
			} else if (tok == TokenTable.POWER) {
				// The exponent is read at level 4, which still accepts ^, so powers group to the
				// right: "2^3^2" is 2^(3^2). Only the top operand is the base, so "2x^2" is 2·x².
				// A base of EConstant gives Exponential. A matrix base with the exponent variable
				// T gives Transpose, and T, which reading the exponent recorded as a variable, is
				// removed again.
				if (level > 4) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 base = popOperand(stack, tok);
				Expression2 exp = parseExpression(stopAt, 4);
				Expression2 expr;
				if (base instanceof EConstant) {
					expr = new Exponential(toNumeric(exp));
				} else if (base.valueType() == ValueType.Matrix) {
					if (exp instanceof Variable
							&& ((Variable) exp).getName().equals("T")) {
						variables.remove(exp);
						expr = new Transpose((us.evveno.matrix.Expression) base);
					} else {
						expr = new us.evveno.matrix.Power((us.evveno.matrix.Expression) base,
								new ScalarExpr(toNumeric(exp)));
					}
				} else {
					expr = new Power(toNumeric(base), toNumeric(exp));
				}
				stack.push(expr);
			} else if (tok == TokenTable.IMAGINARY) {
				// After a Numeric, i forms a Multiply with true as the third argument; after a
				// matrix, it forms a Product with i as a matrix. After anything else both stay
				// stacked for collapseStack.
				if (level >= 4 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				if (stack.isEmpty()) {
					stack.push(ComplexNumber.I);
				} else {
					Expression2 expr = stack.pop();
					if (expr instanceof Numeric) {
						stack.push(new Multiply((Numeric) expr,
								ComplexNumber.I, true));
					} else if (expr.valueType() == ValueType.Matrix) {
						stack.push(new Product((us.evveno.matrix.Expression) expr,
								toMatrix(ComplexNumber.I)));
					} else {
						stack.push(expr);
						stack.push(ComplexNumber.I);
					}
				}
			} else if (tok == TokenTable.PI || tok == TokenTable.PI_WORD) {
				if (level >= 4 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				stack.push(Pi.INSTANCE);
			} else if (tok == TokenTable.ANS) {
				if (level >= 4 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// ANS becomes a variable named by the ANS token and bound to the context's last
				// result: a Binding for a numeric result, a matrix Variable for a matrix result,
				// and an unbound Binding when there is no context or result.
				Expression2 expr;
				if (functions != null) {
					expr = functions.getLastResult();
				} else {
					expr = null;
				}
				Variable variable;
				if (expr instanceof Expression) {
					variable = new Binding(TokenTable.ANS.getText(), null, (Expression) expr);
				} else if (expr instanceof us.evveno.matrix.Expression) {
					variable = new us.evveno.matrix.Variable(TokenTable.ANS.getText(), null,
							(us.evveno.matrix.Expression) expr);
				} else {
					variable = new Binding(TokenTable.ANS.getText(), null, null);
				}
				lastResultUsed = true;
				stack.push(variable);
			} else if (tok.getType() == TokenType.FUNCTION) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// Names defined in the context are tried first. A function without parameters
				// reads no bare argument, and missing arguments are padded with EmptyExpression,
				// so f(1) for f(a, b) gives [1, empty]. g() for a parameterless g parses as one
				// empty item, and that item is cleared.
				UserFunctionCall call = null;
				if (functions != null) {
					UserFunction func = functions.findFunction(tok.getText());
					if (func != null) {
						int size = func.getParams().size();
						List<Expression2> args = parseSequence(stopAt, size == 0);
						if (size > args.size()) {
							for (int i = args.size(); i < size; i++) {
								args.add(new EmptyExpression());
							}
						} else if (size == 0 && args.size() == 1
								&& args.get(0) instanceof EmptyExpression) {
							args.clear();
						}
						call = new UserFunctionCall(func, args);
					}
				}
				Expression2 call2;
				// A NodeFactory comes from a prefix ^ or prime after the name: the function is
				// applied to the factory's function argument and the factory builds the final node. A
				// token applyFunction does not know becomes an UnknownExpression.
				if (call == null) {
					Expression node = parseValue(stopAt);
					if (node instanceof NodeFactory) {
						NodeFactory factory = (NodeFactory) node;
						Expression functionArgument = factory.getFunctionArgument();
						UnaryFunction func = applyFunction(tok, functionArgument);
						if (func != null) {
							call2 = factory.buildCall(func);
						} else {
							call2 = call;
						}
					} else {
						call2 = applyFunction(tok, node);
					}
					if (call2 == null) {
						call2 = new UnknownExpression(tok.getText());
					}
				} else {
					call2 = call;
				}
				stack.push(call2);
			} else if (tok == TokenTable.ROOT) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// The root degree comes either in brackets right after ROOT or as an integer token
				// directly after it; anything else puts the next token back and leaves the name as
				// an UnknownExpression.
				Token next = lexer.next();
				if (next == TokenTable.LBRACKET) {
					Expression n = toNumeric(parseExpression(TokenTable.RBRACKET, 0));
					Token t = lexer.next();
					// A missing "]" is accepted: any other token is put back for the base.
					if (t != null && t != TokenTable.RBRACKET) {
						lexer.pushBack(t);
					}
					Expression base = parseValue(stopAt);
					if (base instanceof NodeFactory) {
						NodeFactory factory = (NodeFactory) base;
						Expression functionArgument = factory.getFunctionArgument();
						stack.push(factory.buildWrapped(new Root(functionArgument, n)));
					} else {
						stack.push(new Root(base, n));
					}
				} else if (next != null) {
					// noExp keeps an E after the degree from being read as its exponent, and
					// dotted text is rejected as a degree.
					Expression part = parseNumber(next, true);
					if (part instanceof IntegerValue) {
						Expression base = parseValue(stopAt);
						if (base instanceof NodeFactory) {
							NodeFactory factory = (NodeFactory) base;
							Expression functionArgument = factory.getFunctionArgument();
							stack.push(factory.buildWrapped(new Root(functionArgument, part)));
						} else {
							stack.push(new Root(base, part));
						}
					} else {
						lexer.pushBack(next);
						stack.push(new UnknownExpression(tok.getText()));
					}
				} else {
					stack.push(new UnknownExpression(tok.getText()));
				}
			} else if (tok == TokenTable.LOG) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// The base comes in brackets after LOG; otherwise LogFunction.TEN is used. A
				// NodeFactory argument goes through buildCall, as in the built-in function branch.
				Token next = lexer.next();
				Expression base;
				if (next == TokenTable.LBRACKET) {
					base = toNumeric(parseExpression(TokenTable.RBRACKET, 0));
					Token t = lexer.next();
					if (t != null && t != TokenTable.RBRACKET) {
						lexer.pushBack(t);
					}
				} else {
					lexer.pushBack(next);
					base = LogFunction.TEN;
				}
				Expression value = parseValue(stopAt);
				if (value instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) value;
					Expression functionArgument = factory.getFunctionArgument();
					stack.push(factory.buildCall(new LogFunction(functionArgument, base)));
				} else {
					stack.push(new LogFunction(value, base));
				}
			} else if (tok == TokenTable.LG) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// LG takes its base only as an integer token right after it, read without an
				// exponent, and uses buildWrapped rather than buildCall for a NodeFactory.
				Token next = lexer.next();
				if (next != null) {
					Expression base = parseNumber(next, true);
					if (base instanceof IntegerValue) {
						Expression value = parseValue(stopAt);
						if (value instanceof NodeFactory) {
							NodeFactory factory = (NodeFactory) value;
							Expression functionArgument = factory.getFunctionArgument();
							stack.push(factory.buildWrapped(new LogFunction(functionArgument, base)));
						} else {
							stack.push(new LogFunction(value, base));
						}
					} else {
						lexer.pushBack(next);
						stack.push(new UnknownExpression(tok.getText()));
					}
				} else {
					stack.push(new UnknownExpression(tok.getText()));
				}
			} else if (tok == TokenTable.NCR) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// parseArguments returns at least one item, so appending one EmptyExpression
				// brings a function that needs two arguments up to its minimum: GCD with only 12
				// gets [12, empty].
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new CombinationFunction(args));
			} else if (tok == TokenTable.NPR) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new PermutationFunction(args));
			} else if (tok == TokenTable.GCD) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new GreatestCommonDivisor(args));
			} else if (tok == TokenTable.LCM) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new LeastCommonMultiple(args));
			} else if (tok == TokenTable.MOD) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new ModFunction(args));
			} else if (tok == TokenTable.MIN) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Min(args));
			} else if (tok == TokenTable.MAX) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Max(args));
			} else if (tok == TokenTable.LENGTH) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Length(args));
			} else if (tok == TokenTable.SUM) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Sum(args));
			} else if (tok == TokenTable.AVG || tok == TokenTable.MEAN) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Mean(args, tok == TokenTable.MEAN));
			} else if (tok == TokenTable.MEDIAN) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Median(args));
			} else if (tok == TokenTable.MODE) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new Mode(args));
			} else if (tok == TokenTable.QUANTILE) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new Quantile(args));
			} else if (tok == TokenTable.VAR || tok == TokenTable.VARP) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				// The flag is true for VAR and false for VARP; STDEV, COV, CORR and MEAN pass
				// their flags the same way.
				stack.push(new Variance(args, tok == TokenTable.VAR));
			} else if (tok == TokenTable.STDEV || tok == TokenTable.STDEVP) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 1) {
					args.add(new EmptyExpression());
				}
				stack.push(new StandardDeviation(args, tok == TokenTable.STDEV));
			} else if (tok == TokenTable.COV || tok == TokenTable.COVP) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new Covariance(args, tok == TokenTable.COV));
			} else if (tok == TokenTable.CORR || tok == TokenTable.CORRP) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				List<Expression> args = parseArguments(stopAt);
				if (args.size() < 2) {
					args.add(new EmptyExpression());
				}
				stack.push(new Correlation(args, tok == TokenTable.CORR));
			} else if (tok == TokenTable.NORM) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// Matrix functions read their argument with parseFactor, not parseValue, so it
				// skips toNumeric and a matrix reaches toMatrix unchanged.
				Expression2 arg = parseFactor(stopAt);
				if (arg instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) arg;
					Expression functionArgument = factory.getFunctionArgument();
					stack.push(factory.buildWrapped(new Norm(toMatrix(functionArgument))));
				} else {
					stack.push(new Norm(toMatrix(arg)));
				}
			} else if (tok == TokenTable.DET) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 arg = parseFactor(stopAt);
				if (arg instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) arg;
					Expression functionArgument = factory.getFunctionArgument();
					stack.push(factory.buildWrapped(
							new Determinant(toMatrix(functionArgument))));
				} else {
					stack.push(new Determinant(toMatrix(arg)));
				}
			} else if (tok == TokenTable.TRACE) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 arg = parseFactor(stopAt);
				if (arg instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) arg;
					Expression functionArgument = factory.getFunctionArgument();
					stack.push(factory.buildWrapped(
							new Trace(toMatrix(functionArgument))));
				} else {
					stack.push(new Trace(toMatrix(arg)));
				}
			} else if (tok == TokenTable.ADJ) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 arg = parseFactor(stopAt);
				if (arg instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) arg;
					Expression functionArgument = factory.getFunctionArgument();
					// ADJ uses buildPrimary, while the other matrix functions use buildWrapped.
					stack.push(factory.buildPrimary(
							new Adjugate(toMatrix(functionArgument))));
				} else {
					stack.push(new Adjugate(toMatrix(arg)));
				}
			} else if (tok == TokenTable.RANK) {
				if (level >= 3 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 arg = parseFactor(stopAt);
				if (arg instanceof NodeFactory) {
					NodeFactory factory = (NodeFactory) arg;
					Expression functionArgument = factory.getFunctionArgument();
					stack.push(factory.buildWrapped(
							new Rank(toMatrix(functionArgument))));
				} else {
					stack.push(new Rank(toMatrix(arg)));
				}
			} else if (tok == TokenTable.LPAREN) {
				// With nothing read yet, or at levels 0 and 1, "(" starts a parenthesized operand;
				// so "2(3)" at the top stacks 2 and (3) for an implicit product.
				if (level >= 2 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				Expression2 inner = parseExpression(TokenTable.RPAREN, 0);
				if (inner.valueType() == ValueType.Matrix) {
					stack.push(new Parentheses((us.evveno.matrix.Expression) inner));
				} else {
					stack.push(new Parenthesized(toNumeric(inner),
							TokenTable.LPAREN.getText(), TokenTable.RPAREN.getText()));
				}
				// The closing ")" is consumed when present; any other token is put back, and the
				// end of input is accepted.
				Token closing = lexer.next();
				if (closing != TokenTable.RPAREN && closing != null) {
					lexer.pushBack(closing);
				}
			} else if (tok == TokenTable.RPAREN) {
				// Inside a comma list a ")" ends the item and is pushed back after the loop for
				// parseUntil; elsewhere a stray ")" only collapses the operands read so far.
				if (stopAt == TokenTable.COMMA) {
					break;
				}
				collapseStack(stack);
			} else if (tok == TokenTable.LBRACKET) {
				if (level >= 2 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// Vector and matrix literals: items are space-separated, and allowEmpty drops the
				// empty items that repeated spaces produce. Any row item makes the result a
				// RowMatrix, and a lone scalar item becomes a one-element row.
				List<Expression2> items = parseUntil(TokenTable.SPACE, TokenTable.RBRACKET, true, 0);
				boolean hasVector = false;
				boolean hasMatrix = false;
				for (Expression2 item : items) {
					if (item instanceof VectorExpr) {
						hasVector = true;
						continue;
					}
					if (item instanceof RowMatrix) {
						hasMatrix = true;
					}
				}
				// An item that is already a RowMatrix instead gives a VectorExpr of all items
				// converted by toNumeric.
				if (hasMatrix) {
					List<Expression> elements = new ArrayList<Expression>(items.size());
					for (Expression2 item : items) {
						elements.add(toNumeric(item));
					}
					stack.push(new VectorExpr(elements));
				} else if (hasVector) {
					// a list of rows makes a matrix
					List<VectorExpr> rows = new ArrayList<VectorExpr>();
					for (Expression2 item : items) {
						if (item instanceof VectorExpr) {
							rows.add((VectorExpr) item);
							continue;
						}
						rows.add(new VectorExpr(toNumeric(item)));
					}
					stack.push(new RowMatrix(rows));
				} else {
					List<Expression> elements = new ArrayList<Expression>(items.size());
					for (Expression2 item : items) {
						elements.add(toNumeric(item));
					}
					stack.push(new VectorExpr(elements));
				}
				Token closing = lexer.next();
				assert closing == TokenTable.RBRACKET || closing == null;
				// Inside a space-separated item a SPACE is pushed back after the "]", so the item
				// ends there even when another bracket follows at once, as in "[[1 2][3 4]]"; any
				// empty item this creates before an outer "]" is dropped by allowEmpty.
				if (stopAt == TokenTable.SPACE && closing != null) {
					lexer.pushBack(TokenTable.SPACE);
				}
			} else if (tok == TokenTable.RBRACKET) {
				// Inside a comma or space list a "]" ends the item and is pushed back after the
				// loop so the list reader sees it; elsewhere it only collapses the stack.
				if (stopAt == TokenTable.COMMA) {
					break;
				}
				if (stopAt == TokenTable.SPACE) {
					break;
				}
				collapseStack(stack);
			} else if (tok == TokenTable.SPACE) {
				// Above level 2, a space ends an operand once something is read, which separates
				// function arguments from what follows; at lower levels spaces are skipped.
				if (level > 2 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
			} else if (tok == TokenTable.NEWLINE) {
				// A newline ends any operand above level 2, even one with nothing read yet.
				if (level > 2) {
					tok = lexer.pushBack(tok);
					break;
				}
			} else if (tok == TokenTable.COMMENT) {
				// A comment ends an operand above level 0 that has content. Otherwise the rest of
				// the input is saved in remainingInput, and if nothing came before it, an
				// EmptyExpression built with true becomes the value.
				if (level >= 1 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				remainingInput = lexer.rest();
				if (stack.isEmpty()) {
					stack.push(new EmptyExpression(true));
				}
			} else {
				// A comma outside a comma list goes back to the caller; at the top, parse keeps it
				// as UnknownExpression text.
				if (tok == TokenTable.COMMA) {
					tok = lexer.pushBack(tok);
					break;
				}
				// At level 4 and above, a further name or number after an operand belongs to the
				// outer call, so with tokens 2 and x, "-2x" negates only 2 before the product.
				if (level >= 4 && !stack.isEmpty()) {
					tok = lexer.pushBack(tok);
					break;
				}
				// SERIES_SUM and SERIES_PRODUCT take "[body, range...]" and then an operand. The
				// first item is the body; one more item is the range, and several more are joined
				// into a comma ExpressionSet. Without a closing "]" the operand is empty, and
				// without a "[" right after it the token is parsed like any other name.
				if (tok == TokenTable.SERIES_SUM || tok == TokenTable.SERIES_PRODUCT) {
					Token next = lexer.next();
					if (next == TokenTable.LBRACKET) {
						List<Expression2> parts = parseUntil(TokenTable.COMMA, TokenTable.RBRACKET, false, 0);
						Expression2 body;
						if (parts.size() > 0) {
							body = parts.get(0);
						} else {
							body = new EmptyExpression();
						}
						Expression range;
						if (parts.size() > 2) {
							ExpressionSet sequence = ExpressionSet.withSeparator(TokenTable.COMMA.getText());
							sequence.getItems().addAll(parts.subList(1, parts.size()));
							range = toNumeric(sequence);
						} else {
							range = toNumeric(parts.size() > 1 ? parts.get(1)
									: new EmptyExpression());
						}
						Token closing = lexer.next();
						Expression operand;
						if (closing == TokenTable.RBRACKET) {
							operand = toNumeric(parseFactor(stopAt));
						} else {
							if (closing != null) {
								lexer.pushBack(closing);
							}
							operand = new EmptyExpression();
						}
						if (tok == TokenTable.SERIES_SUM) {
							stack.push(new SumFunction(body, range, operand));
						} else {
							stack.push(new us.evveno.function.Product(body, range, operand));
						}
						// The next token is read here because continue skips the read at the
						// loop's end.
						tok = lexer.next();
						continue;
					}
					if (next != null) {
						lexer.pushBack(next);
					}
				}
				String text = tok.getText();
				// Single letters and registered multi-letter names are variables with an optional
				// index: "_" and an operand, a bracketed index, or an integer token directly after
				// the name, so x followed by 2 gives x indexed by 2. The lexer position is saved
				// first so the index can be undone.
				if (text.length() == 1 && Character.isLetter(text.charAt(0))
						|| tok.getType() == TokenType.VARIABLE) {
					int mark = lexer.getPos();
					Token next = lexer.next();
					boolean matrix;
					Expression2 index;
					if (next == TokenTable.UNDERSCORE) {
						// Level 5 stops before ^ and °, so "x_1^2" squares the indexed variable
						// x_1.
						index = parseExpression(stopAt, 5);
						matrix = false;
					} else if (next == TokenTable.LBRACKET) {
						// A name stored as a MatrixExpr takes the bracket literal as its index,
						// and only a VectorExpr index makes the result a MatrixExpr.
						if (variables.get(new Variable(text, null)) instanceof MatrixExpr) {
							lexer.pushBack(next);
							index = parseExpression(stopAt, 5);
							matrix = index instanceof VectorExpr;
						} else {
							// For other names everything up to "]" is the index, and the "]" is
							// consumed when present.
							index = parseExpression(TokenTable.RBRACKET, 0);
							Token closing = lexer.next();
							if (closing != TokenTable.RBRACKET && closing != null) {
								lexer.pushBack(closing);
							}
							matrix = false;
						}
					} else if (next != null) {
						Expression number = parseNumber(next, true);
						if (number instanceof IntegerValue) {
							index = number;
						} else {
							// The token is not an integer, so it is put back and the name has no
							// index.
							lexer.pushBack(next);
							index = null;
						}
						matrix = false;
					} else {
						index = null;
						matrix = false;
					}
					Variable variable;
					if (matrix) {
						variable = new MatrixExpr(text, index);
					} else {
						variable = new us.evveno.function.Variable(text, index);
					}
					Variable known = variables.get(variable);
					if (known != null) {
						// When the stored entry has a concrete kind different from the new one,
						// the name is rebuilt as the other class: a plain Variable becomes a
						// MatrixExpr, and a MatrixExpr becomes a plain Variable.
						if (known.valueType() != ValueType.Variable && variable.valueType() != known.valueType()) {
							// known under the other kind
							if (!matrix) {
								stack.push(new MatrixExpr(text, index));
							} else {
								stack.push(new us.evveno.function.Variable(text, index));
							}
						} else {
							stack.push(variable);
						}
					} else if (tok == TokenTable.E) {
						if (index != null) {
							lexer.seek(mark);
						}
						stack.push(EConstant.INSTANCE);
					} else if (tok.getType() == TokenType.VARIABLE) {
						// Registered multi-letter names take no index either: the index is undone
						// and an unindexed variable is pushed.
						if (index != null) {
							lexer.seek(mark);
							stack.push(new us.evveno.function.Variable(text, null));
						} else {
							stack.push(variable);
						}
					} else {
						// Only new single-letter names are recorded here, so getVariables reports
						// them and later uses of the name find them.
						stack.push(variable);
						variables.put(variable, variable);
					}
				} else {
					// Anything else is read as a number literal, with an exponent allowed.
					stack.push(parseNumber(tok, false));
				}
			}
			tok = lexer.next();
		}
		// When the loop stopped on stopAt, that token is pushed back so the caller, such as
		// parseUntil or the LPAREN branch, consumes the closing token itself.
		if (stopAt != null && tok != null) {
			lexer.pushBack(tok);
		}
		collapseStack(stack);
		Expression2 result;
		// After collapsing, the stack holds one item or none; an empty parse gives an
		// EmptyExpression at the current position.
		if (stack.size() == 1) {
			result = stack.pop();
		} else {
			ParseInfo info = new ParseInfo(lexer.getPos());
			result = new EmptyExpression(info);
		}
		return result;
	}

	/**
	 * Joins a relation token with its sides and builds chains. If left is already a relation, its
	 * right side becomes the new left operand, so "1 < x" followed by "< 3" gives a chain of 1 < x
	 * and x < 3; an existing chain gets the new term appended in place. A first "=" goes through
	 * makeEquation, so matrix equations are possible, and "=" with an empty right side returns the
	 * left side unchanged. Unsupported tokens throw CalcException.
	 */
	public Expression2 applyRelation(Token tok, Expression2 left, Expression2 right)
			throws CalcException {
		RelationalOp relation = null;
		Expression2 lhs;
		RelationalOp lastRel;
		ExpressionChain chain;
		Expression2 expr;
		if (left instanceof RelationalOp) {
			lastRel = (RelationalOp) left;
			lhs = lastRel.getRight();
			chain = null;
			expr = null;
		} else if (left instanceof ExpressionChain) {
			chain = (ExpressionChain) left;
			List<RelationalOp> terms = chain.getTerms();
			RelationalOp last = terms.get(terms.size() - 1);
			lhs = last.getRight();
			expr = chain;
			lastRel = null;
		} else {
			lhs = left;
			chain = null;
			expr = null;
			lastRel = null;
		}
		if (tok == TokenTable.EQUALS) {
			if (!(right instanceof EmptyExpression)) {
				if (lastRel != null || expr != null) {
					relation = new EqualityRelation(toNumeric(lhs),
							toNumeric(right));
				} else {
					return makeEquation(lhs, right);
				}
			}
		} else if (tok == TokenTable.GREATER) {
			relation = new GreaterThan(toNumeric(lhs), toNumeric(right));
		} else if (tok == TokenTable.GREATER_EQUAL) {
			relation = new GreaterOrEqual(toNumeric(lhs), toNumeric(right));
		} else if (tok == TokenTable.LESS) {
			relation = new LessThan(toNumeric(lhs), toNumeric(right));
		} else if (tok == TokenTable.LESS_EQUAL) {
			relation = new LessOrEqual(toNumeric(lhs), toNumeric(right));
		} else if (tok == TokenTable.NOT_EQUAL) {
			relation = new NotEqual(toNumeric(lhs), toNumeric(right));
		} else {
			throw new CalcException("Not supported: " + tok);
		}
		if (relation == null) {
			if (lastRel != null) {
				expr = lastRel;
			} else if (expr == null) {
				expr = lhs;
			}
		} else {
			if (lastRel != null) {
				expr = new ExpressionChain(lastRel, relation);
			} else if (chain != null) {
				// The chain is changed in place; expr already refers to it from above.
				chain.getTerms().add(relation);
			} else {
				expr = relation;
			}
		}
		return expr;
	}

	/**
	 * With a context, builds a fresh TokenTable with each user function name as a FUNCTION token
	 * and each known variable name longer than one character as a VARIABLE token. Single letters
	 * need no entry, because parseExpression treats any one-letter letter token as a name. Without
	 * a context the shared TokenTable.TOKENS is used.
	 */
	protected void initSymbols() {
		if (functions != null) {
			symbolTable = new TokenTable();
			for (UserFunction def : functions.getDefinitions()) {
				symbolTable.register(new Token(def.getName(), TokenType.FUNCTION));
			}
			if (variables.size() > 0) {
				for (Variable formVar : variables.values()) {
					String name = formVar.getName();
					if (name.length() > 1) {
						symbolTable.register(new Token(name, TokenType.VARIABLE));
					}
				}
			}
		} else {
			symbolTable = TokenTable.TOKENS;
		}
	}

	/**
	 * Returns the live key view of the map, so it also shows variables added later by parsing,
	 * makeEquation and toMatrix.
	 */
	public Set<Variable> getVariables() {
		return variables.keySet();
	}

	/**
	 * Converts an operand for matrix use. A numeric value loses one level of parentheses and is
	 * wrapped as a ScalarExpr, with unknown and empty values mapped to UnknownExpr and EmptyExpr.
	 * A matrix passes through. A bare variable becomes a numeric Variable, is recorded, and is
	 * wrapped as a ScalarExpr. Other types go through MatrixOps.asMatrixObject.
	 */
	protected us.evveno.matrix.Expression toMatrix(Expression2 expr) {
		us.evveno.matrix.Expression matrix;
		if (expr.valueType() == ValueType.Number) {
			Expression2 extract;
			if (expr instanceof Parenthesized) {
				extract = ((Parenthesized) expr).getBody();
			} else {
				extract = expr;
			}
			if (extract instanceof UnknownExpression) {
				matrix = new UnknownExpr(((UnknownExpression) extract).getName());
			} else if (extract instanceof EmptyExpression) {
				matrix = new EmptyExpr();
			} else {
				matrix = new ScalarExpr((Expression) extract);
			}
		} else if (expr.valueType() == ValueType.Matrix) {
			matrix = (us.evveno.matrix.Expression) expr;
		} else if (expr.valueType() == ValueType.Variable) {
			us.evveno.function.Variable variable = new us.evveno.function.Variable((Variable) expr);
			variables.put(variable, variable);
			matrix = new ScalarExpr(variable);
		} else {
			matrix = MatrixOps.asMatrixObject(expr);
		}
		return matrix;
	}

	/**
	 * An empty stack yields an EmptyExpression placed at first when first is given, and that value
	 * then passes through toNumeric.
	 */
	protected Expression popNode(Stack<Expression2> stack, Token first) {
		return toNumeric(popOperand(stack, first));
	}

	/**
	 * True when the most recent parse read ANS.
	 */
	public boolean isLastResultUsed() {
		return lastResultUsed;
	}

	/**
	 * Text after a comment in the most recent parse, or null.
	 */
	public String getRemainingInput() {
		return remainingInput;
	}
}
