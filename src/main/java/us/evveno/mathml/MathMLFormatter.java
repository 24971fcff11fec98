/*
 * Converts expression trees into MathML markup text. format wraps the output in a math element and
 * hands the root to appendAny, which tests the node's type in a fixed order and sends it to a
 * specialised append method. Those methods recurse back through appendAny, appendOperand and the
 * precedence helpers, and all of them write into one shared StringBuilder. Precedence numbers from
 * precedenceOf decide where an mfenced is put around a sub-expression. Instance settings for
 * inline or block layout, number separators and semantic attributes shape how numbers and
 * fractions are written, and annotateTypes is switched off during a compound number so that only
 * its outer mrow carries a type annotation.
 */
package us.evveno.mathml;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.logging.Logger;

import us.evveno.expr.BinaryRelation;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CommentedExpression;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.Expression2;
import us.evveno.expr.ExpressionChain;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.Reducible;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.Variable;
import us.evveno.expr.VariableKind;
import us.evveno.expr.nodes.BinaryNode;
import us.evveno.expr.nodes.ExtendedBinaryNode;
import us.evveno.expr.nodes.FlaggedBinaryNode;
import us.evveno.expr.nodes.FunctionNode;
import us.evveno.expr.nodes.NamedNaryNode;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.expr.nodes.UnaryNode;
import us.evveno.expr.collections.Composite;
import us.evveno.expr.collections.DelimitedList;
import us.evveno.expr.collections.ExpressionSet;
import us.evveno.expr.collections.SetExpression;
import us.evveno.expr.collections.Tuple;
import us.evveno.matrix.AbstractTransform;
import us.evveno.matrix.BinaryExpr;
import us.evveno.matrix.Determinant;
import us.evveno.matrix.EmptyExpr;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.Norm;
import us.evveno.matrix.Parentheses;
import us.evveno.matrix.Power;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.Transpose;
import us.evveno.matrix.UnknownExpr;
import us.evveno.matrix.VectorExpr;
import us.evveno.function.AbsFunction;
import us.evveno.function.AbstractExpression;
import us.evveno.function.ConditionalFunction;
import us.evveno.function.DegreeFunction;
import us.evveno.function.EConstant;
import us.evveno.function.Exponential;
import us.evveno.function.FunctionPower;
import us.evveno.function.InverseFunction;
import us.evveno.function.IterativeFunction;
import us.evveno.function.LogFunction;
import us.evveno.function.Root;
import us.evveno.function.SqrtFunction;
import us.evveno.function.SumFunction;
import us.evveno.function.UnaryFunction;
import us.evveno.algebra.poly.Expression;
import us.evveno.algebra.poly.Sum;
import us.evveno.algebra.poly.SumExpression;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.Product;
import us.evveno.algebra.poly.Quotient;
import us.evveno.algebra.poly.RadicalTerm;
import us.evveno.algebra.poly.RootOfUnity;
import us.evveno.algebra.poly.SubstitutedExpression;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.complex.Alternatives;
import us.evveno.complex.BooleanValue;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.MixedFraction;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.measure.Measurement;
import us.evveno.measure.MeasureUnit;
import us.evveno.context.UserFunction;
import us.evveno.parser.TokenTable;
import us.evveno.parser.ParseInfo;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;

public class MathMLFormatter implements Formatter {
	/**
	 * Used only to warn about node types that fall through to the plain-text fallbacks.
	 */
	private static final Logger LOGGER = Logger.getLogger("MathMLFormat");
	/**
	 * Pairs of literal text and replacement entity that escapeXml applies in array order. The
	 * ampersand pair has to stay first, or the entities produced by the later pairs would be
	 * escaped a second time.
	 */
	private static final String[][] XML_ESCAPES = {
			{"&", "&amp;"},
			{"\"", "&quot;"},
			{"<", "&lt;"},
			{">", "&gt;"},
			{"'", "&apos;"}
	};
	/**
	 * When true, numbers that carry a ParseInfo get m:pi attributes holding their start and end
	 * offsets. Numbers without one may instead get a type annotation.
	 */
	private boolean semantics = true;
	/**
	 * Cleared temporarily by appendNumeric while a fraction, complex number or measurement is
	 * written, so the numbers nested inside it carry no annotation of their own. It is restored
	 * before that method returns.
	 */
	private boolean annotateTypes = true;
	/**
	 * Null keeps the '.' found in formatted numbers. Otherwise it replaces the first '.' that
	 * appendNumber finds.
	 */
	private String decimalSeparator;
	/**
	 * Null disables digit grouping entirely. groupSize is set only when this is non-null.
	 */
	private String groupSeparator;
	private int groupSize;
	/**
	 * Selects linear layout, for example a/b, over stacked mfrac elements. It also lowers the
	 * precedence that precedenceOf gives to fractions.
	 */
	private boolean inline;
	
	public MathMLFormatter(GraphSettings settings) {
		// A null settings object leaves every separator null, so numbers are written as formatted
		// and semantics stays at its default of true.
		if (settings != null) {
			decimalSeparator = settings.getDecimalSeparator();
			groupSeparator = settings.getGroupingSeparator();
			if (groupSeparator != null) {
				// With no decimal separator configured, the '.' already in formatted numbers stays
				// as the decimal point, so a '.' group separator would be ambiguous. It is
				// switched to ',' instead.
				if ((decimalSeparator == null) && groupSeparator.equals(".")) {
					groupSeparator = ",";
				}
				groupSize = 3;
			}

			semantics = settings.isSemantics();
		}
	}
	
	/**
	 * Create a formatter to produce either inline or block output.
	 * @param inline true for inline output, false for block MathML
	 */
	public MathMLFormatter(boolean inline) {
		// This constructor sets no separators, so appendNumber neither groups digits nor replaces
		// the decimal point.
		super();
		this.inline = inline;
		// Semantic attributes are written only for block output.
		semantics = !inline;
	}
	
	/**
	 * Converts an operator or a unicode character to HTML entity format &#xxx;
	 * @param s the operator symbol 
	 * @return an XML expression for the operator
	 */
	protected String convertOperator(String s) {
		// A null symbol is returned unchanged, which appendFenced relies on when it passes a
		// separator through.
		if (s != null) {
			if ("-".equals(s)) {
				s = "&#x2212;";
			}
			else if ("->".equals(s)) {
				s = "&#x2192;";
			}
			else if ("<>".equals(s)) {
				s = "&#x2260;";
			}
			else if ("<=".equals(s)) {
				s = "&#x2264;";
			}
			else if ("<".equals(s)) {
				s = "&lt;";
			}
			else if (">=".equals(s)) {
				s = "&#x2265;";
			}
			else if ((s.length() == 1) && (s.charAt(0) > 0x100)) {
				s = "&#x" + Integer.toHexString(s.charAt(0)) + ";";
			}
		}
		return s;
	}
	
	@Override
	public String format(Expression2 expression) {
		StringBuilder builder = new StringBuilder();
		// The root element carries only the MathML namespace and no display attribute, whichever
		// constructor was used.
		builder.append("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">");
		appendAny(expression, builder);
		return builder.append("</math>").toString();
	}
	/**
	 * Append a numeric string s into the builder, inserting group separators
	 * into the integer part and replacing the decimal point with the
	 * configured decimal separator.
	 * @param buf output builder buffer
	 * @param s input number
	 * @param testDecimal whether s may contain a decimal point or an exponent
	 * @param grouping whether digit grouping is applied
	 */
	protected void appendNumber(StringBuilder buf, String s, boolean testDecimal, boolean grouping) {
		// dp ends up as the length of the integer part. For "12345.67" it is 5, and for "1234E5"
		// it is 4; when neither mark is present it is the full length.
		int dp, len = s.length();
		if (testDecimal) {
			// Find position of decimal mark, exponent or end
			dp = s.indexOf('.');
			// Only when no '.' exists are the exponent markers searched. A '.' earlier in the
			// string takes priority, and any exponent after it is copied along with the fraction
			// digits.
			if (dp == -1) {
				dp = s.indexOf('E');
				if (dp == -1) {
					dp = s.indexOf('e');
				}
				if (dp == -1) {
					dp = len;
				}
			}
		}
		else {
			// No decimal required
			dp = len;
		}
		// Grouping needs more integer digits than one group. For "1234", dp is 4, so the first
		// chunk is (3 % 3) + 1 = 1 character, which gives "1" and then ",234".
		if (grouping && (groupSeparator != null) && (dp > groupSize)) {
			int sum = 0;
			sum = ((dp - 1) % groupSize) + 1;
			// A leading sign must not stand alone as a group. For "-123456", dp is 7 and the first
			// chunk would be only "-", so it is widened to "-123", and the result is "-123,456".
			if ((sum == 1) &&
					((s.charAt(0) == '-') || (s.charAt(0) == '+'))) {
				sum += groupSize;
			}
			buf.append(s.substring(0, sum));
			while (sum < dp) {
				buf.append(groupSeparator);
				// sum advances by groupSize inside the substring call, so each pass copies one
				// full group and moves the cursor past it.
				buf.append(s.substring(sum, sum += groupSize));
			}
			if (dp < len) {
				// Decimal found directly
				if ((s.charAt(dp) == '.') && (decimalSeparator != null)) {
					buf.append(decimalSeparator);
					buf.append(s.substring(dp + 1));
				}
				else {
					buf.append(s.substring(dp));
				}
			}
		}
		else if ((decimalSeparator != null) && (dp < len) && (s.charAt(dp) == '.')) {
			buf.append(s.substring(0, dp));
			buf.append(decimalSeparator);
			buf.append(s.substring(dp + 1));
		}
		else {
			buf.append(s);
		}
	}
	protected void appendInteger(StringBuilder builder, BigInteger value, ParseInfo info, boolean grouping) {
		String s;
		
		// With semantics on and a ParseInfo present, the source text recorded in info is printed
		// instead of value. The caller must make sure that text matches the number being shown.
		if (semantics && (info != null)) {
			builder.append("<mn m:pi='s:");
			builder.append(info.start);
			builder.append(",e:");
			builder.append(info.end);
			builder.append(",t:e'>");
			s = info.text;
		}
		else {
			builder.append("<mn>");
			s = value.toString();
		}
		// Integers have no decimal part, so the decimal search is skipped.
		appendNumber(builder, s, false, grouping);
		builder.append("</mn>");
	}
	/**
	 * value.format(true) is used both for the annotation and for the displayed digits. grouping is
	 * false for binary, octal and hexadecimal formats, as chosen by appendNumeric.
	 */
	protected void appendRadixNumber(StringBuilder builder, DecimalValue value, boolean grouping) {
		builder.append("<mn");
		if (semantics) {
			ParseInfo info = value.getLabel();
			// Source offsets take priority over a type annotation; at most one of the two
			// attribute sets is written.
			if (info != null) {
				builder.append(" m:pi='s:");
				builder.append(info.start);
				builder.append(",e:");
				builder.append(info.end);
				builder.append(",t:e'");
			}
			else if (annotateTypes) {
				builder.append(" m:ci='t:s' m:ct='");
				builder.append(escapeXml(value.format(true)));
				builder.append('\'');
			}
		}
		builder.append('>');
		appendNumber(builder, value.format(true), true, grouping);
		builder.append("</mn>");
	}
	/**
	 * Unlike the other number writers, this one always applies grouping to finite values.
	 */
	protected void appendDoubleNumber(StringBuilder builder, DoubleValue value) {
		builder.append("<mn");
		if (semantics) {
			ParseInfo info = value.getLabel();
			if (info != null) {
				builder.append(" m:pi='s:");
				builder.append(info.start);
				builder.append(",e:");
				builder.append(info.end);
				builder.append(",t:e'");
			}
			else if (annotateTypes) {
				builder.append(" m:ci='t:s' m:ct='");
				builder.append(escapeXml(value.format(true)));
				builder.append('\'');
			}
		}
		builder.append('>');
		double x = value.doubleValue();
		// Infinities are written as the infinity sign, with a minus sign before it when negative,
		// instead of the formatted text.
		if (Double.isInfinite(x)) {
			if (x < 0) {
				builder.append("&#x2212;");
			}
			builder.append("&#x221E;");
		}
		else if (Double.isNaN(x)) {
			builder.append("NaN");
		}
		else {
			appendNumber(builder, value.format(true), true, true);
		}
		builder.append("</mn>");
	}
	/**
	 * The decimal search is skipped here, so a '.' in the formatted text is never replaced.
	 */
	protected void appendFixedNumber(StringBuilder builder, IntegerValue value, boolean grouping) {
		builder.append("<mn");
		if (semantics) {
			ParseInfo info = value.getLabel();
			if (info != null) {
				builder.append(" m:pi='s:");
				builder.append(info.start);
				builder.append(",e:");
				builder.append(info.end);
				builder.append(",t:e'");
			}
			else if (annotateTypes) {
				builder.append(" m:ci='t:s' m:ct='");
				builder.append(escapeXml(value.format(true)));
				builder.append('\'');
			}
		}
		builder.append('>');
		appendNumber(builder, value.format(true), false, grouping);
		builder.append("</mn>");
	}
	/**
	 * A null open, close or separator becomes U+2063, the invisible separator, so the mfenced
	 * attribute is never empty. Each element is written with appendAny, so any parentheses inside
	 * an element are kept.
	 */
	protected void appendFenced(Collection<? extends Expression2> elements, String open, String close, String sep, StringBuilder builder) {
		builder.append("<mfenced open=\"");
		builder.append(open == null ? "&#x2063;" : open);
		builder.append("\" close=\"");
		builder.append(close == null ? "&#x2063;" : close);
		builder.append("\" separators=\"");
		builder.append(sep == null ? "&#x2063;" : convertOperator(sep));
		builder.append("\">");
		for (Expression2 expr : elements) {
			appendAny(expr, builder);
		}
		builder.append("</mfenced>");
	}
	protected void appendSymbol(Variable expr, StringBuilder builder) {
		// A substituted variable is shown by its inner expression instead of its own name.
		if (expr instanceof SubstitutedExpression) {
			appendAny(((SubstitutedExpression)expr).getInner(), builder);
		}
		else {
			Expression2 value = expr.getValue();
		
			// A variable with a value is written as its name with that value as a subscript, for
			// example x with value 1 becomes x₁. appendPowerOrSubSup builds a value-less copy when
			// it needs only the base name.
			if (value != null) {
				builder.append("<msub>");
				builder.append("<mi>");
				builder.append(expr.getName());
				builder.append("</mi>");
				appendOperand(value, builder);
				builder.append("</msub>");
			}
			else {
				builder.append("<mi>");
				builder.append(expr.getName());
				builder.append("</mi>");
			}
		}
	}
	/**
	 * Dispatch order matters: BinaryExpr and ExtendedBinaryNode are tested before the prefix
	 * FlaggedBinaryNode case. A prefix FlaggedBinaryNode is drawn as a quotient with its own
	 * symbol as the inline operator.
	 */
	protected void appendBinaryNode(BinaryNode<?, ?> expr, StringBuilder builder) {
		if (expr instanceof BinaryExpr) {
			appendBinaryOperation((BinaryExpr)expr, builder);
		}
		else if (expr instanceof ExtendedBinaryNode) {
			appendExtendedBinary((ExtendedBinaryNode<?, ?>) expr, builder);
		}
		else if ((expr instanceof FlaggedBinaryNode) && ((FlaggedBinaryNode)expr).isPrefix()) {
			appendQuotient(expr.getLeft(), expr.getRight(), convertOperator(expr.getSymbol()), builder);
		}
		else {
			builder.append("<mrow>");
			// The left side is fenced only when its precedence is strictly lower, and the right
			// side when it is lower or equal. So (a−b)−c loses its parentheses, while a−(b−c)
			// keeps them.
			appendWithPrecedence(expr.getLeft(), builder, expr.precedence());
			builder.append("<mo>");
			String op = convertOperator(expr.getSymbol());
			if (expr instanceof OrderedBinaryNode) {
				OrderedBinaryNode<?, ?> ord = (OrderedBinaryNode<?, ?>)expr;
				// Ordered products replace the node's symbol: prefix ones use the invisible times
				// U+2062, strict ones the middle dot, and the rest the × sign.
				op = ord.isPrefix() ? "&#x2062;" : 
					(ord.isStrict() ? "&#x00B7;" : "&#x00D7;");
			}
			builder.append(op);
			builder.append("</mo>");
			appendOperandWithPrecedence(expr.getRight(), builder, expr.precedence());
			builder.append("</mrow>");
		}
	}
	protected void appendFunction(FunctionNode<?, ?> expr, StringBuilder builder) {
		if (expr instanceof UnaryFunction) {
			appendFunctionCall((UnaryFunction)expr, builder);
		}
		else if (expr instanceof Determinant) {
			Expression2 arg = ((Determinant)expr).getArgument();
			
			if (arg instanceof RowMatrix) {
				appendMatrix((RowMatrix)arg, builder, "|", "|");
			}
			else if (arg instanceof VectorExpr) {
				appendRow((VectorExpr)arg, builder, "|", "|");
			}
			else {
				builder.append("<mfenced open=\"");
				builder.append("|");
				builder.append("\" close=\"");
				builder.append("|");
				builder.append("\">");
				appendOperand(arg, builder);
				builder.append("</mfenced>");
			}
		}
		else if (expr instanceof Norm) {
			Expression2 arg = ((Norm)expr).getArgument();
			
			if (arg instanceof RowMatrix) {
				appendMatrix((RowMatrix)arg, builder, "\u2016", "\u2016");
			}
			else if (arg instanceof VectorExpr) {
				appendRow((VectorExpr)arg, builder, "\u2016", "\u2016");
			}
			else {
				builder.append("<mfenced open=\"");
				builder.append("\u2016");
				builder.append("\" close=\"");
				builder.append("\u2016");
				builder.append("\">");
				appendOperand(arg, builder);
				builder.append("</mfenced>");
			}
		}
		else {
			// A generic function is written as name, the function-application character U+2061,
			// then the argument. The argument is fenced when its precedence is not above the
			// function's.
			builder.append("<mrow>");
			Expression2 arg = expr.getArgument();
			builder.append("<mi>");
			builder.append(expr.getName());
			builder.append("</mi>");
			builder.append("<mo>");
			builder.append("&#x2061;");
			builder.append("</mo>");
			appendOperandWithPrecedence(arg, builder, expr.precedence());
			builder.append("</mrow>");
		}
	}
	protected void appendNaryFunction(NamedNaryNode<?, ?> value, StringBuilder builder) {
		builder.append("<mrow>");
		builder.append("<mi>");
		builder.append(value.getFunctionName());
		builder.append("</mi>");
		builder.append("<mo>");
		builder.append("&#x2061;");
		builder.append("</mo>");
		// A bare mfenced defaults to parentheses with comma separators, so the operands are
		// written one after another.
		builder.append("<mfenced>");
		for (Iterator<?> iter = value.getOperands().iterator(); iter.hasNext(); ) {
			Expression2 opd = (Expression2) iter.next();
			
			appendAny(opd, builder);
		}
		builder.append("</mfenced>");
		builder.append("</mrow>");
	}
	protected void appendExtendedBinary(ExtendedBinaryNode<?, ?> expr, StringBuilder builder) {
		Expression2 a = expr.getLeft();
		Expression2 b = expr.getRight();

		// For a function power, the left operand must be a UnaryFunction, because the cast fails
		// otherwise. The exponent goes on the function name, as in sin²x, and the function's own
		// argument follows the application character.
		if (expr instanceof FunctionPower) {
			UnaryFunction f;
			us.evveno.function.Expression g;
			
			builder.append("<mrow>");
			f = ((UnaryFunction)a);
			g = f.getArgument();
			builder.append("<msup>");
			builder.append("<mi>");
			builder.append(f.getName());
			builder.append("</mi>");
			appendOperand(b, builder);
			builder.append("</msup>");
			builder.append("<mo>");
			builder.append("&#x2061;");
			builder.append("</mo>");
			appendOperandWithPrecedence(g, builder, f.precedence());
			builder.append("</mrow>");
		}
		else {
			// Any other extended binary node is written as a plain power, or as a sub/superscript
			// when the base has a subscript value.
			appendPowerOrSubSup(a, b, builder);
		}
	}
	protected void appendBinaryRelation(BinaryRelation expr, StringBuilder builder) {
		builder.append("<mrow>");
		appendWithPrecedence(expr.getLeft(), builder, expr.precedence());
		builder.append("<mo>");
		builder.append(convertOperator(expr.symbol()));
		builder.append("</mo>");
		appendOperandWithPrecedence(expr.getRight(), builder, expr.precedence());
		builder.append("</mrow>");
	}
	protected void appendUnaryOperation(UnaryNode<?, ?> expr, StringBuilder builder) {
		if (expr instanceof FunctionNode) {
			appendFunction((FunctionNode<?, ?>)expr, builder);
		}
		else if (expr instanceof AbstractTransform) {
			appendTransform((AbstractTransform)expr, builder);
		}		
		else if (expr instanceof us.evveno.matrix.UnaryFunction) {
			appendFunction((FunctionNode<?, ?>)expr, builder);
		}
		else if (expr instanceof Exponential) {
			builder.append("<msup>");
			appendAny(EConstant.INSTANCE, builder);
			appendOperand(expr.getOperand(), builder);
			builder.append("</msup>");
		}
		else if (expr instanceof InverseFunction) {
			InverseFunction inverse = (InverseFunction)expr;
			UnaryFunction f;
			us.evveno.function.Expression g;
			
			builder.append("<mrow>");
			f = ((UnaryFunction)inverse.getOperand());
			g = f.getArgument();
			builder.append("<msup>");
			builder.append("<mi>");
			builder.append(f.getName());
			builder.append("</mi>");
			builder.append("<mo>");
			builder.append(TokenTable.PRIME_SIGN.getText());
			builder.append("</mo>");
			builder.append("</msup>");
			builder.append("<mo>&#x2061;</mo>");
			appendOperandWithPrecedence(g, builder, f.precedence());
			builder.append("</mrow>");
		}
		else {
			builder.append("<mrow>");
			String s = convertOperator(expr.getSymbol());
			// Prefix operators come before the operand, and the operand is fenced when its
			// precedence is lower or equal. Postfix operators come after it, and the operand is
			// fenced only when its precedence is strictly lower.
			if (expr.isPrefix()) {
				builder.append("<mo>");
				builder.append(s);
				builder.append("</mo>");
				appendOperandWithPrecedence(expr.getOperand(), builder, expr.precedence());
			}
			else {
				appendWithPrecedence(expr.getOperand(), builder, expr.precedence());
				builder.append("<mo>");
				// A degree node prints TokenTable.DEGREE_SIGN text instead of its converted
				// symbol.
				if (expr instanceof DegreeFunction) {
					builder.append(TokenTable.DEGREE_SIGN.getText());
				}
				else {
					builder.append(s);
				}
				builder.append("</mo>");
			}
			builder.append("</mrow>");
		}
	}
	protected void appendTransform(AbstractTransform expr, StringBuilder builder) {
		if (expr instanceof Transpose) {
			Transpose transpose = (Transpose)expr;
			// Transpose is drawn as a power with a variable named T as the exponent, so a variable
			// with a subscript value gets msubsup.
			appendPowerOrSubSup(transpose.getOperand(), new Variable("T", null), builder);
		}
		else {
			builder.append("<mrow>");
			String s = convertOperator(expr.getSymbol());
			if (expr.isPrefix()) {
				builder.append("<mo>");
				builder.append(s);
				builder.append("</mo>");
				appendOperandWithPrecedence(expr.getOperand(), builder, expr.precedence());
			}
			else {
				appendWithPrecedence(expr.getOperand(), builder, expr.precedence());
				builder.append("<mo>");
				builder.append(s);
				builder.append("</mo>");
			}
			builder.append("</mrow>");
		}
	}
	protected void appendMatrixOrVector(MatrixValue expr, StringBuilder builder) {
		if (expr instanceof VectorExpr) {
			appendRow((VectorExpr)expr, builder, "[", "]");
		}
		else if (expr instanceof RowMatrix) {
			appendMatrix((RowMatrix)expr, builder, "[", "]");
		}
		else if (expr instanceof ScalarExpr){
			appendAny(((ScalarExpr)expr).getValue(), builder);
		}
		else {
			appendUnsupported(expr, builder);
		}
	}
	protected void appendRow(VectorExpr vec, StringBuilder builder, String open, String close) {
		builder.append("<mfenced open=\"");
		builder.append(open);
		builder.append("\" close=\"");
		builder.append(close);
		// The elements are separated by commas inside the given delimiters. An empty vector leaves
		// an empty mfenced.
		builder.append("\" separators=\",\">");
		List<us.evveno.function.Expression> elements = vec.getElements();
		if (elements.size() > 0) {
			for (us.evveno.function.Expression value : elements) {
				appendAny(value, builder);
			}
		}
		builder.append("</mfenced>");
	}
	protected void appendMatrix(RowMatrix matrix, StringBuilder builder, String open, String close) {
		builder.append("<mfenced open=\"");
		builder.append(open);
		builder.append("\" close=\"");
		builder.append(close);
		// The separators are empty because the rows form a table and need no commas. An empty
		// matrix omits the mtable, which leaves only the delimiters.
		builder.append("\" separators=\"\">");
		List<VectorExpr> rows = matrix.getRows();
		if (rows.size() > 0) {
			// Cells are right-aligned, so numbers of different widths line up on their last digit.
			builder.append("<mtable columnalign=\"right\">");
			for (VectorExpr row : rows) {
				builder.append("<mtr>");
				for (us.evveno.function.Expression value : row.getElements()) {
					builder.append("<mtd>");
					appendAny(value, builder);
					builder.append("</mtd>");
				}
				builder.append("</mtr>");
			}
			builder.append("</mtable>");
		}
		builder.append("</mfenced>");
	}
	protected void appendBinaryOperation(BinaryExpr expr, StringBuilder builder) {
		// Powers go through the same sub/superscript logic as other exponent forms. Other matrix
		// operations use the infix layout of appendBinaryNode.
		if (expr instanceof Power) {
			appendPower((Power)expr, builder);
		}
		else {
			builder.append("<mrow>");
			appendWithPrecedence(expr.getLeft(), builder, expr.precedence());
			builder.append("<mo>");
			String op = convertOperator(expr.getSymbol());
			if (expr instanceof OrderedBinaryNode) {
				OrderedBinaryNode ord = (OrderedBinaryNode)expr;
				op = ord.isPrefix() ? "&#x2062;" : 
					(ord.isStrict() ? "&#x00B7;" : "&#x00D7;");
			}
			builder.append(op);
			builder.append("</mo>");
			appendOperandWithPrecedence(expr.getRight(), builder, expr.precedence());
			builder.append("</mrow>");
		}
	}
	protected void appendExpression(us.evveno.matrix.Expression expr, StringBuilder builder) {
		if (expr instanceof MatrixValue) {
			appendMatrixOrVector((MatrixValue)expr, builder);
		}
		else if (expr instanceof BinaryExpr) {
			appendBinaryOperation((BinaryExpr)expr, builder);
		}
		else if (expr instanceof AbstractTransform) {
			appendTransform((AbstractTransform)expr, builder);
		}		
		else if (expr instanceof us.evveno.matrix.UnaryFunction) {
			appendFunction((FunctionNode<?, ?>)expr, builder);
		}
		else if (expr instanceof Parentheses) {
			appendDelimited((Parentheses)expr, builder);
		}
		else if ((expr instanceof UnknownExpr) || (expr instanceof EmptyExpr)) {
			builder.append("<mi>");
			builder.append(escapeXml(expr.format(true)));
			builder.append("</mi>");
		}
		else {
			appendUnsupported(expr, builder);
		}
	}
	/**
	 * The node's own open and close strings are used without escaping. The inner expression loses
	 * one parenthesis layer, so the brackets are not doubled.
	 */
	protected void appendDelimited(Parentheses expr, StringBuilder builder) {
		builder.append("<mfenced open=\"");
		builder.append(expr.getOpen());
		builder.append("\" close=\"");
		builder.append(expr.getClose());
		builder.append("\">");
		appendOperand(expr.getInner(), builder);
		builder.append("</mfenced>");
	}
	protected void appendPower(Power expr, StringBuilder builder) {
		appendPowerOrSubSup(expr.getLeft(), expr.getRight(), builder);
	}
	protected void appendComment(CommentedExpression expr, StringBuilder builder) {
		// The builder length taken before the expression is written shows whether anything was
		// written. The space before "//" is added only in that case.
		int len = builder.length();
		appendAny(expr.getExpression(), builder);
		String text = expr.getComment();
		builder.append("<mtext>");
		if (builder.length() != len) {
			builder.append(" ");
		}
		builder.append("//");
		// A null or empty comment leaves just the "//" marker.
		if ((text != null) && (text.length() > 0)) {
			builder.append(" ");
			builder.append(escapeXml(text));
		}
		builder.append("</mtext>");
	}
	protected void appendFunctionCall(UnaryFunction value, StringBuilder builder) {
		if (value instanceof SqrtFunction) {
			SqrtFunction sqrt = (SqrtFunction)value;
			appendSquareRoot(sqrt.getArgument(), builder);
		}
		else if (value instanceof Root) {
			Root rt = (Root)value;
			// mroot takes the radicand first and the index second, which matches the order of
			// these two arguments.
			appendRoot(rt.getArgument(), rt.getExponent(), builder);
		}
		else if (value instanceof AbsFunction) {
			AbsFunction fn = (AbsFunction)value;
			us.evveno.function.Expression arg = fn.getArgument();
			
			builder.append("<mfenced open=\"");
			builder.append("|");
			builder.append("\" close=\"");
			builder.append("|");
			builder.append("\">");
			appendOperand(arg, builder);
			builder.append("</mfenced>");
		}
		else if (value instanceof ConditionalFunction) {
			appendCases((ConditionalFunction)value, builder);
		}
		else if (value instanceof IterativeFunction) {
			IterativeFunction fn = (IterativeFunction)value;
			
			builder.append("<mrow>");
			builder.append("<munderover>");
			builder.append("<mo>");
			// Any iterative function that is not a SumFunction is shown with the product sign.
			if (fn instanceof SumFunction) {
				builder.append("&#x2211;");
			}
			else {
				builder.append("&#x220F;");
			}
			builder.append("</mo>");
			appendAny(fn.getLowerBound(), builder);
			appendAny(fn.getUpperBound(), builder);
			builder.append("</munderover>");
			appendOperandWithPrecedence(fn.getArgument(), builder, fn.precedence());
			builder.append("</mrow>");
		}
		else {
			builder.append("<mrow>");
			Expression2 arg = value.getArgument();
			if (value instanceof LogFunction) {
				LogFunction logFn = (LogFunction)value;
				us.evveno.function.Expression base = logFn.getBase();
				// A base-ten logarithm shows only the function's name. Any other base is written
				// as a "log" subscripted by that base.
				if (base.matches(LogFunction.TEN)) {
					builder.append("<mi>");
					builder.append(value.getName());
					builder.append("</mi>");
				}
				else {
					builder.append("<msub>");
					builder.append("<mi>");
					builder.append("log");
					builder.append("</mi>");
					appendAny(base, builder);
					builder.append("</msub>");
				}
			}
			else {
				builder.append("<mi>");
				builder.append(value.getName());
				builder.append("</mi>");
			}
			builder.append("<mo>");
			builder.append("&#x2061;");
			builder.append("</mo>");
			appendOperandWithPrecedence(arg, builder, value.precedence());
			builder.append("</mrow>");
		}
	}
	protected void appendCases(ConditionalFunction value, StringBuilder builder) {
		// The cases have an open brace and an invisible closing delimiter. Guards and values are
		// read by the same index, so the values list needs at least as many entries as the guards,
		// or get throws.
		builder.append("<mfenced open=\"{\" close=\"&#x2063;\" separators=\",\">");
		List<Reducible> onCondition = value.getGuards(); 
		List<us.evveno.function.Expression> onTrue = value.getValues();
		Reducible el;
		us.evveno.function.Expression obj;
		
		builder.append("<mtable columnalign=\"left\">");
		for (int i = 0; i < onCondition.size(); i++) {
			el = onCondition.get(i);
			obj = onTrue.get(i);
			builder.append("<mtr>");
			builder.append("<mtd>");
			// Each row shows the guard first, followed by a comma, then the value it selects.
			appendAny(el, builder);
			builder.append("<mo>,</mo></mtd>");
			builder.append("<mtd>");
			appendAny(obj, builder);
			builder.append("</mtd>");
			builder.append("</mtr>");
		}
		builder.append("</mtable>");
		builder.append("</mfenced>");
	}
	protected void appendConstant(AbstractExpression expr, StringBuilder builder) {
		builder.append("<mi>");
		// The formatted text goes into the identifier without escaping.
		builder.append(expr.format(true));
		builder.append("</mi>");
	}
	protected void appendChain(ExpressionChain chain, StringBuilder builder) {
		// terms must not be empty, because get(0) throws. The first term writes both of its sides,
		// and each later term adds only its operator and right side, so a<b<c is not written as
		// a<b b<c.
		List<RelationalOp> terms = chain.getTerms();
		builder.append("<mrow>");
		RelationalOp term = terms.get(0);
		appendWithPrecedence(term.getLeft(), builder, term.precedence());
		builder.append("<mo>");
		builder.append(convertOperator(term.symbol()));
		builder.append("</mo>");
		appendOperandWithPrecedence(term.getRight(), builder, term.precedence());
		for (int i = 1; i < terms.size(); i++) {
			term = terms.get(i);
			builder.append("<mo>");
			builder.append(convertOperator(term.symbol()));
			builder.append("</mo>");
			appendOperandWithPrecedence(term.getRight(), builder, term.precedence());
		}
		builder.append("</mrow>");
	}
	protected void appendSum(Sum sum, StringBuilder builder) {
		builder.append("<mrow>");
		// The constant part is written first when it has any terms. Otherwise isFirst stays true,
		// so the first fraction gets no leading operator.
		MonomialSum pos = sum.getConstantTerm();
		boolean isFirst;
		
		if (pos.termCount() > 0) {
			appendSumTerms(pos, builder);
			isFirst = false;
		}
		else {
			isFirst = true;
		}
		// Without a constant term, the first fraction is written with no leading operator. Later
		// fractions of negative degree get a minus and are passed with negate set, which
		// negates the numerator, so the sign is not shown twice.
		for (us.evveno.algebra.poly.Fraction fe : sum.getTerms()) {
			boolean negate;
			
			if (isFirst) {
				negate = false;
			}
			else if (fe.degree() >= 0) {
				builder.append("<mo>");
				builder.append("+");
				builder.append("</mo>");
				negate = false;
			}
			else {
				builder.append("<mo>");
				builder.append("&#x2212;");
				builder.append("</mo>");
				negate = true;					
			}
			appendQuotientTerm(fe, builder, negate);
			isFirst = false;
		}
		builder.append("</mrow>");
	}
	/**
	 * reversed negates the coefficient; it is set by callers that have already written a minus
	 * sign.
	 */
	protected void appendTerm(Monomial term, StringBuilder builder, boolean reversed) {
		builder.append("<mrow>");
		Expression pre = term.getConstant();
		SortedMap<? extends Variable, Numeric> after = term.getTerms();
		// isPositive is true when variables follow, so a coefficient of 1 is omitted. For example,
		// 1·x² is written as just x². In that case the returned true tells appendVariableTerms
		// that nothing has been written yet, so no invisible times comes before the first
		// variable.
		boolean isFirst = appendFactorWithPrecedence(pre, builder, after.size() > 0, reversed, 130);
		
		appendVariableTerms(after, isFirst, builder);
		builder.append("</mrow>");
	}
	protected void appendSumTerms(MonomialSum value, StringBuilder builder) {
		int size = value.termCount();
		
		// An empty sum is written as the number 0 instead of an empty row.
		if (size != 0) {
			builder.append("<mrow>");
			List<Monomial> values = value.termList();
			boolean reversed;
			
			for (int i = 0; i < values.size(); i++) {
				Monomial pm = values.get(i);
				
				if (i > 0) {
					// A later term whose constant has negative degree gets a minus sign and is
					// written with reversed set. The coefficient is then negated, so the sign does
					// not appear twice.
					if (pm.getConstant().getDegree() >= 0) {
						builder.append("<mo>");
						builder.append("+");
						builder.append("</mo>");
						reversed = false;
					}
					else {
						builder.append("<mo>");
						builder.append("&#x2212;");
						builder.append("</mo>");
						reversed  = true;					
					}
				}
				else {
					reversed = false;
				}
				appendTerm(pm, builder, reversed);
			}
			builder.append("</mrow>");
		}
		else {
			appendNumeric(IntegerValue.ZERO, builder, false);
		}
	}
	protected void appendQuotientTerm(us.evveno.algebra.poly.Fraction value, StringBuilder builder, boolean negate) {
		Polynomial numer = value.getNumerator();
		// negate hands the fraction a negated numerator, because appendSum has already written the
		// minus sign.
		appendQuotient(negate ? numer.negated() : numer, value.getDenominator(), "/", builder);
	}
	protected void appendSequence(ExpressionSet set, StringBuilder builder) {
		List<Expression2> valList = set.getItems();
		boolean isUnique = set.isUnique();
		// When set.isInline() returns true, the items are stacked in a left-aligned table, one
		// item per row.
		boolean isVertical = set.isInline();
		String open = set.getOpen();
		String close = set.getClose();
		String sep = convertOperator(set.getSeparator());
		
		// The mfenced separators attribute is read one character per separator. Multi-character
		// separators, including converted ones such as "&#x2212;", therefore need the explicit
		// mrow layout, as do vertical and unique sequences.
		if (isUnique || isVertical || ((sep != null) && (sep.length() > 1))) {
			builder.append("<mrow>");
			if (open != null) {
				builder.append("<mo>");
				builder.append(convertOperator(open));
				builder.append("</mo>");
			}
			if (isVertical) {
				builder.append("<mtable");
				
				builder.append(" columnalign=\"left\"");
				builder.append(">");
			}
			int idx = 0;
			
			for (Expression2 item : valList) {
				if (isVertical) {
					builder.append("<mtr><mtd>");
				}
				// The separator is written before every item except the first. In the vertical
				// layout it therefore sits at the start of the next row.
				if ((idx > 0) && (sep != null)) {
					if (isUnique) {
						// Unique sequences ask the renderer to break the line after each
						// separator.
						builder.append("<mo linebreak='newline' linebreakstyle='after'>");
					}
					else {
						builder.append("<mo>");						
					}
					builder.append(sep);
					builder.append("</mo>");
				}
				appendAny(item, builder);
				idx++;
				if (isVertical) {
					builder.append("</mtd></mtr>");
				}
			}
			if (isVertical) {
				builder.append("</mtable>");
			}
			if (close != null) {
				builder.append("<mo>");
				builder.append(convertOperator(close));
				builder.append("</mo>");
			}
			builder.append("</mrow>");
		}
		else {
			// This simple case is left to mfenced, which writes a single-character separator
			// between the items.
			appendFenced(valList, open, close, sep, builder);
		}
	}
	protected void appendSet(Composite set, StringBuilder builder) {
		// A composite is written as a braced, comma-separated list of its members.
		appendFenced(set.getMembers(), "{", "}", ",", builder);
	}
	protected void appendCollection(Tuple collection, StringBuilder builder, boolean asMixed) {
		int len = collection.size();
		// An empty tuple is written as the single character U+00D8 instead of empty brackets.
		if (len == 0) {
			builder.append("<mi>");
			builder.append("&#x00D8;");
			builder.append("</mi>");
		}
		else {
			// A SetExpression uses braces and any other tuple uses square brackets. The default
			// mfenced separators insert the commas, and each element is written as a number with
			// asMixed passed on.
			boolean isSet = collection instanceof SetExpression;
			
			builder.append("<mfenced open=\"");
			builder.append(isSet ? "{" : "[");
			builder.append("\" close=\"");
			builder.append(isSet ? "}" : "]");
			builder.append("\">");
			for (Value el : collection.getElements()) {
				appendNumeric(el, builder, asMixed);
			}
			builder.append("</mfenced>");
		}
	}
	protected void appendDelimitedList(DelimitedList expr, StringBuilder builder) {
		String open = expr.getOpenDelim();
		String close = expr.getCloseDelim();
		appendFenced(expr.getTerms(), open, close, ",", builder);
	}	
	/**
	 * The branches are tested in order and the first match wins, so node types that implement
	 * several of these interfaces are drawn by the earliest branch. Values, for example, are
	 * tested before AbstractExpression and Variable.
	 */
	protected void appendAny(Expression2 expr, StringBuilder builder) {
		if (expr instanceof BinaryNode) {
			appendBinaryNode((BinaryNode<?, ?>) expr, builder);
		}
		else if (expr instanceof UnaryFunction) {
			appendFunctionCall((UnaryFunction)expr, builder);
		}
		else if (expr instanceof RelationalOp) {
			appendRelationalOp((RelationalOp)expr, builder);
		}
		else if (expr instanceof BinaryRelation) {
			appendBinaryRelation((BinaryRelation) expr, builder);
		}
		else if (expr instanceof UnaryNode) {
			appendUnaryOperation((UnaryNode<?, ?>) expr, builder);
		}
		else if (expr instanceof Parenthesized) {
			appendBrackets((Parenthesized)expr, builder);
		}
		else if (expr instanceof Value){
			appendNumeric((Value)expr, builder, false);
		}
		else if (expr instanceof AbstractExpression) {
			appendConstant((AbstractExpression) expr, builder);
		}
		else if (expr instanceof Variable) {
			appendSymbol((Variable)expr, builder);
		}
		else if (expr instanceof Monomial) {
			appendTerm((Monomial)expr, builder, false);
		}
		else if (expr instanceof MonomialSum) {
			appendSumTerms((MonomialSum)expr, builder);
		}
		else if (expr instanceof us.evveno.algebra.poly.Fraction) {
			appendQuotientTerm((us.evveno.algebra.poly.Fraction) expr, builder, false);
		}
		else if (expr instanceof Sum) {
			appendSum((Sum)expr, builder);
		}
		else if (expr instanceof DelimitedList) {
			appendDelimitedList((DelimitedList) expr, builder);
		}
		else if (expr instanceof Expression) {
			appendFactor((Expression)expr, builder, false, false);
		}
		else if (expr instanceof ExpressionSet) {
			appendSequence((ExpressionSet) expr, builder);
		}
		else if (expr instanceof Composite) {
			appendSet((Composite)expr, builder);
		}
		else if (expr instanceof us.evveno.matrix.Expression) {
			appendExpression((us.evveno.matrix.Expression)expr, builder);
		}
		else if (expr instanceof UserFunction) {
			appendFunctionDefinition((UserFunction)expr, builder);
		}
		else if (expr instanceof CommentedExpression) {
			appendComment((CommentedExpression)expr, builder);
		}
		else if (expr instanceof Unwrappable) {
			// Wrapper nodes are unwrapped and dispatched again, so several wrapper layers unwrap
			// recursively.
			appendAny(((Unwrappable)expr).unwrap(), builder);
		}
		else if (expr instanceof BooleanValue) {
			builder.append("<mi>");
			builder.append(expr.format(true));
			builder.append("</mi>");
		}
		else if (expr instanceof ExpressionChain) {
			appendChain((ExpressionChain)expr, builder);
		}
		else if (expr instanceof NamedNaryNode) {
			appendNaryFunction((NamedNaryNode)expr, builder);
		}
		else if (expr instanceof UnknownExpression) {
			builder.append("<merror>");
			builder.append("<mi>");
			String text = ((UnknownExpression)expr).getName();
			// A null or empty name is shown as "?", so the error box is never empty.
			builder.append(escapeXml((text == null) || (text.length() == 0) ? "?" : text));
			builder.append("</mi>");
			builder.append("</merror>");
		}
		else if (expr instanceof EmptyExpression) {
			EmptyExpression error = (EmptyExpression)expr;
			
			// A non-empty EmptyExpression is treated as a parse error and shown in merror, with
			// source offsets when semantics is on. An empty one writes an empty mi, which keeps
			// the place of a missing operand.
			if (!error.isEmpty()) {
				builder.append("<merror>");
				ParseInfo info = error.getValue();
				if (semantics && (info != null)) {
					builder.append("<mi m:pi='s:");
					builder.append(info.start);
					builder.append(",e:");
					builder.append(info.end);
					builder.append(",t:e'>");
				}
				else {
					builder.append("<mi>");
				}
				builder.append(escapeXml(expr.format(true)));
				builder.append("</mi>");
				builder.append("</merror>");
			}
			else {
				builder.append("<mi/>");
			}
		}
		else {
			appendUnsupported(expr, builder);
		}
	}
	protected void appendWithPrecedence(Expression2 expr, StringBuilder builder, int opr) {
		// This is the strict check used for left operands: equal precedence is not fenced, which
		// gives left-to-right grouping.
		if (precedenceOf(expr) < opr) {
			builder.append("<mfenced>");
			appendAny(expr, builder);
			builder.append("</mfenced>");
		}
		else {
			appendAny(expr, builder);
		}
	}
	protected void appendRoot(Expression2 arg, us.evveno.function.Expression exp, StringBuilder builder) {
		builder.append("<mroot>");
		appendOperand(arg, builder);
		appendAny(exp, builder);
		builder.append("</mroot>");
	}
	protected void appendQuotient(Expression2 numer, Expression2 denom, String op, StringBuilder builder) {
		// Inline quotients are written as a/b, with 130 as the precedence threshold for both
		// sides. The denominator uses the lower-or-equal check, so a/(b/c) keeps its fence.
		if (inline) {
			builder.append("<mrow>");
			appendWithPrecedence(numer, builder, 130);
			builder.append("<mo>");
			builder.append(op);
			builder.append("</mo>");
			appendOperandWithPrecedence(denom, builder, 130);
			builder.append("</mrow>");
		}
		else {
			// In block mode the fraction bar does the grouping, so each side only loses one
			// parenthesis layer and is never fenced.
			builder.append("<mfrac>");
			appendOperand(numer, builder);
			appendOperand(denom, builder);
			builder.append("</mfrac>");
		}
	}
	protected void appendPowerOrSubSup(Expression2 a, Expression2 b, StringBuilder builder) {
		Expression2 c;
		
		// Only a variable with a value needs msubsup. Its name becomes the base, its value the
		// subscript and b the superscript, for example x₁².
		if (a instanceof Variable) {
			c = ((Variable)a).getValue();
		}
		else {
			c = null;
		}
		if (c != null) {
			builder.append("<msubsup>");
			appendSymbol(new Variable(((Variable)a).getName(), null), builder);
			appendAny(c, builder);
			appendOperand(b, builder);
			builder.append("</msubsup>");
		}
		else {
			builder.append("<msup>");
			// The base is fenced when its precedence is at most 180. A negative number, which
			// precedenceOf caps at 150, is therefore written as (−2)² instead of −2².
			appendOperandWithPrecedence(a, builder, 180);
			appendOperand(b, builder);
			builder.append("</msup>");
		}		
	}
	protected void appendNumeric(Value value, StringBuilder builder, boolean asMixed) {
		if (value instanceof Fraction) {
			Fraction frac = (Fraction)value;
			BigInteger num = frac.getNumerator();
			BigInteger denom = frac.getDenominator();
			ParseInfo label1 = frac.getNumeratorLabel();
			ParseInfo label2 = frac.getDenominatorLabel();
			// The annotateTypes value is saved so that nested number writers can be silenced and
			// the flag restored on every exit, including the early return below.
			boolean oldTypes = annotateTypes;
			
			builder.append("<mrow");
			// The annotation goes on the outer mrow only when the numerator has no source label.
			if (semantics && (label1 == null) && annotateTypes) {
				builder.append(" m:ci='t:s' m:ct='");
				builder.append(escapeXml(frac.format(true)));
				builder.append('\'');
				annotateTypes = false;
			}
			builder.append('>');
			boolean hasInt = false;
			if (frac instanceof MixedFraction) {
				MixedFraction mfrac = (MixedFraction)frac;
				// For a mixed fraction, the whole part is shown and the numerator becomes the
				// absolute remainder. For example, −7/2 with whole part −3 gives −7 − (−3·2) = −1,
				// so 1 is shown, giving −3 1/2.
				if (mfrac.isMixed()) {
					IntegerValue intPart = mfrac.getWholePart();
					BigInteger pm = num.subtract(intPart.bigIntegerValue().multiply(denom));
					appendInteger(builder, intPart.bigIntegerValue(), intPart.getLabel(), true);
					hasInt = true;
					num = pm.abs();
				}
			}
			else if (asMixed && (denom.signum() != 0) && 
					(num.abs().compareTo(denom.abs()) >= 0)) {
				// Mixed display as quotient and remainder. 7/2 gives [3, 1] and is shown as 3
				// then 1/2; 6/3 leaves remainder 0, so only "2" is written.
				BigInteger[] values = num.divideAndRemainder(denom);
				
				builder.append("<mn>");
				appendNumber(builder, values[0].toString(), false, true);
				builder.append("</mn>");
				num = values[1].abs();
				// A zero remainder closes the row early, because there is no fractional part to
				// show.
				if (num.signum() == 0) {
					builder.append("</mrow>");
					annotateTypes = oldTypes;
					return;
				}
				hasInt = true;
			}
			// A negative numeral over a non-negative denominator is drawn as a separate minus
			// operator followed by the positive numeral.
			if ((num.signum() < 0) && (denom.signum() >= 0)) {
				builder.append("<mo>");
				builder.append("&#x2212;");
				builder.append("</mo>");
				num = num.negate();
				
				// The numerator's label is changed in place: its start moves forward by one and
				// the '-' is removed from its text. The offsets then cover only the digits that
				// appendInteger prints.
				if ((label1 != null) && (label1.text.charAt(0) == '-')) {
					label1.start++;
					label1.text = label1.text.substring(1);
				}
			}
			if (inline) {
				// The space operator separates the whole part from an inline fraction, as in 3
				// 1/2.
				if (hasInt) {
					builder.append("<mo>");
					builder.append(" ");
					builder.append("</mo>");
				}
				appendInteger(builder, num, label1, true);
				builder.append("<mo>");
				builder.append("/");
				builder.append("</mo>");
				appendInteger(builder, denom, label2, true);
			}
			else {
				builder.append("<mfrac>");
				appendInteger(builder, num, label1, true);
				appendInteger(builder, denom, label2, true);
				builder.append("</mfrac>");
			}
			builder.append("</mrow>");
			annotateTypes = oldTypes;
		}
		else if (value instanceof ComplexNumber) {
			ComplexNumber cx = (ComplexNumber)value;
			Numeric real = cx.getReal();
			Numeric imag = cx.getImag();
			
			// A complex number with zero imaginary part is written as its real part alone.
			if (RealMath.isZero((us.evveno.function.Expression) imag)) {
				appendNumeric(real, builder, asMixed);
			}
			else {
				boolean oldTypes = annotateTypes;
				
				builder.append("<mrow");
				if (semantics && (cx != ComplexNumber.I) && annotateTypes) {
					builder.append(" m:ci='t:s' m:ct='");
					builder.append(escapeXml(cx.format(true)));
					builder.append('\'');
					annotateTypes = false;
				}
				builder.append('>');
				String is = imag.toString();
				
				if (RealMath.isZero((us.evveno.function.Expression) real)) {
					// The imaginary coefficient is read through its string form: "1" shows only
					// the imaginary unit U+2148, "-1" shows a minus sign before it, and anything
					// else shows the coefficient, an invisible times, then the unit.
					if (!is.equals("1")) {
						if (is.equals("-1")) {
							builder.append("<mo>");
							builder.append("&#x2212;");
							builder.append("</mo>");
						}
						else {
							appendNumeric(imag, builder, asMixed);
							builder.append("<mo>");
							builder.append("&#x2062;");
							builder.append("</mo>");
						}
					}
					builder.append("<mi>");
					builder.append("&#x2148;");
					builder.append("</mi>");
				}
				else {
					appendNumeric(real, builder, asMixed);
					if (is.startsWith("-")) {
						builder.append("<mo>");
						builder.append("&#x2212;");
						builder.append("</mo>");
						imag = imag.negative();
						is = is.substring(1);
					}
					else {
						builder.append("<mo>+</mo>");
					}
					builder.append("<mrow>");
					if (!is.equals("1")) {
						appendNumeric(imag, builder, asMixed);
						builder.append("<mo>");
						builder.append("&#x2062;");
						builder.append("</mo>");
					}
					builder.append("<mi>");
					builder.append("&#x2148;");
					builder.append("</mi>");
					builder.append("</mrow>");
				}
				builder.append("</mrow>");
				annotateTypes = oldTypes;
			}
		}
		else if (value instanceof Alternatives) {
			Alternatives vv = (Alternatives)value;
			List<us.evveno.function.Expression> altList = vv.getAlternatives();
			// A value with alternatives shows its base and every alternative in one braced,
			// comma-separated list. With no alternatives, only the base is shown.
			if (altList.size() > 0) {
				builder.append("<mfenced open=\"{\" close=\"}\" separators=\",\">");
				appendNumeric(vv.getBase(), builder, asMixed);
				for (us.evveno.function.Expression exp : altList) {
					appendAny(exp, builder);
				}
				builder.append("</mfenced>");
			}
			else {
				appendNumeric(vv.getBase(), builder, asMixed);
			}
		}
		else if (value instanceof Measurement) {
			Measurement vv = (Measurement)value;
			Numeric amount = vv.getQuantity();
			List<MeasureUnit> units = vv.getMeasure().getUnits();
			
			if (units.size() == 0) {
				appendNumeric(amount, builder, asMixed);
			}
			else {
				boolean oldTypes = annotateTypes;
			
				builder.append("<mrow");
				if (semantics && (vv.getLabel() == null) && annotateTypes) {
					builder.append(" m:ci='t:s' m:ct='");
					builder.append(escapeXml(vv.format(true)));
					builder.append('\'');
					annotateTypes = false;
				}
				builder.append('>');
				MeasureUnit top = units.get(0);
				// A single unit, or an amount that is not a DoubleValue, is written as the amount
				// followed by the first unit's symbol.
				if (units.size() == 1 || !(amount instanceof DoubleValue)) {
					appendNumeric(amount, builder, asMixed);
					builder.append("<mi>");
					builder.append(top.symbol(true));
					builder.append("</mi>");
				}
				else if (amount instanceof DoubleValue) {
					double value2 = ((DoubleValue)amount).doubleValue();
					boolean minus = value2 < 0;
					if (minus) {
						value2 = -value2;
					}
					// The amount is split across the units from the last one back to the second,
					// with whole quotients taken by integer-division divisors. For example, a
					// first multiplier of 60, a second unit of multiplier 1 and an amount of 150
					// give divisor 60: 2 is shown with the second unit and 30 remains for the
					// first unit.
					int top1 = top.getMultiplier();
					
					for (int i = units.size() - 1; i > 0; i--) {
						MeasureUnit down = units.get(i);
						int divisor = top1 / down.getMultiplier();
						
						builder.append("<mn>");
						// A negative sign is printed once, in front of the first number written,
						// and the remaining parts use the absolute value.
						if (minus) {
							builder.append("-");
							minus = false;
						}
						if (value2 >= divisor) {
							double dn = Math.floor(value2 / divisor);
							appendNumber(builder, DoubleValue.formatDouble(dn), true, true);
							value2 -= (dn * divisor);
						}
						else {
							builder.append("0");
						}
						builder.append("</mn>");
						builder.append("<mi>");
						builder.append(down.symbol(true));
						builder.append("</mi>");
					}
					builder.append("<mn>");
					appendNumber(builder, DoubleValue.formatDouble(value2), true, true);
					builder.append("</mn>");
					builder.append("<mi>");
					builder.append(top.symbol(true));
					builder.append("</mi>");
				}
				builder.append("</mrow>");
				annotateTypes = oldTypes;
			}
		}
		else if (value instanceof Tuple) {
			appendCollection((Tuple)value, builder, asMixed);
		}
		else if (value instanceof DoubleValue) {
			appendDoubleNumber(builder, (DoubleValue)value);
		}
		else if (value instanceof DecimalValue) {
			DecimalValue scalar = (DecimalValue)value;
			// Grouping is turned off for binary, octal and hexadecimal display formats, and left
			// on for every other format.
			DisplayFormat format = scalar.getFormat();
			appendRadixNumber(builder, scalar, 
					format != DisplayFormat.BINARY && format != DisplayFormat.OCTAL && format != DisplayFormat.HEXADECIMAL);
		}
		else if (value instanceof IntegerValue) {
			appendFixedNumber(builder, (IntegerValue)value, true);
		}
	}	
	protected void appendBrackets(Parenthesized expr, StringBuilder builder) {
		builder.append("<mfenced open=\"");
		builder.append(expr.getOpen());
		builder.append("\" close=\"");
		builder.append(expr.getClose());
		builder.append("\">");
		// As with matrix parentheses, the node's own delimiters are used and one inner parenthesis
		// layer is stripped, so the brackets are not doubled.
		appendOperand(expr.getInner(), builder);
		builder.append("</mfenced>");
	}
	protected void appendRelationalOp(RelationalOp data, StringBuilder builder) {
		builder.append("<mrow>");
		// The left side is fenced only below the operator's precedence, and the right side at or
		// below it, as in appendBinaryNode.
		appendWithPrecedence(data.getLeft(), builder, data.precedence());
		builder.append("<mo>");
		builder.append(convertOperator(data.symbol()));
		builder.append("</mo>");
		appendOperandWithPrecedence(data.getRight(), builder, data.precedence());
		builder.append("</mrow>");
	}
	protected void appendFunctionDefinition(UserFunction func, StringBuilder builder) {
		builder.append("<mrow>");
		builder.append("<mi>");
		builder.append(func.getName());
		builder.append("</mi>");
		builder.append("<mo>&#x2061;</mo>");
		builder.append("<mfenced>");
		// Parameters are written without separators of their own; the bare mfenced adds the
		// default commas.
		for (Variable rv : func.getParams()) {
			appendSymbol(rv, builder);
		}
		builder.append("</mfenced>");
		builder.append("<mo>&#x2061;</mo>");
		builder.append("<mo>{</mo>");
		// resolve is called with no context. Each resulting expression starts on a new line inside
		// the braces, and the closing brace gets its own line.
		for (Expression2 rc : func.resolve((CalcContext) null)) {
			builder.append("<mspace linebreak='newline'/>");
			appendAny(rc, builder);
		}
		builder.append("<mspace linebreak='newline'/>");
		builder.append("<mo>}</mo>");
		builder.append("</mrow>");
	}
	/**
	 * The entry key controls the layout: 1 writes the factor itself, 2 writes it under a square
	 * root, and any other key writes it with that key as a superscript. The returned flag is true
	 * while nothing visible has been written, so the caller can omit the leading invisible times.
	 */
	protected boolean appendPowers(SortedMap<Integer, Expression> index, boolean first, StringBuilder builder) {
		int p;
		Expression val;
		
		for (Map.Entry<Integer, Expression> me : index.entrySet()) {
			if (!first) {
				builder.append("<mo>");
				builder.append("&#x2062;");
				builder.append("</mo>");
			}
			else {
				first = false;
			}
			p = me.getKey();
			val = me.getValue();
			if (p == 1) {
				// A factor that writes nothing, such as a coefficient of 1 with isPositive set,
				// keeps first true, so the next factor has no separator before it.
				first = appendFactorWithPrecedence(val, builder, true, false, 130);
			}
			else if (p == 2) {
				appendSquareRoot(val, builder);
			}
			else {
				appendPowerOrSubSup(val, new IntegerValue(p), builder);
			}
		}
		return first;
	}
	protected boolean appendFactor(Expression expr, StringBuilder builder, boolean isPositive,
			boolean reverse) {
		boolean result;
		
		if (expr instanceof RadicalTerm) {
			result = appendPowerFactor((RadicalTerm)expr, builder, isPositive, reverse);
		}
		else if (expr instanceof SumExpression) {
			result = appendSumFactor((SumExpression)expr, builder, isPositive, reverse);
		}
		else if (expr instanceof Product) {
			result = appendProductFactor((Product)expr, builder, isPositive, reverse);
		}
		else if (expr instanceof Quotient) {
			result = appendFractionFactor((Quotient) expr, builder, isPositive, reverse);
		}
		else if (expr instanceof RootOfUnity) {
			result = appendRootOfUnityFactor((RootOfUnity) expr, builder, isPositive, reverse);
		}
		else {
			LOGGER.warning("Unsupported factor: " + expr);
			result = false;
			builder.append("<mi>");
			builder.append(expr.format(true));
			builder.append("</mi>");
		}
		return result;
	}
	protected boolean appendFactorWithPrecedence(Expression expr, StringBuilder builder, boolean isPositive,
			boolean reverse, int subp) {
		boolean result;
		
		// The check is strict: a factor of exactly subp precedence is not fenced.
		if (expr.precedence() < subp) {
			builder.append("<mfenced>");
			result = appendFactor(expr, builder, isPositive, reverse);
			builder.append("</mfenced>");
		}
		else {
			result = appendFactor(expr, builder, isPositive, reverse);
		}
		return result;
	}
	protected boolean appendFractionFactor(Quotient expr, StringBuilder builder, boolean isPositive, boolean reverse) {
		builder.append("<mfrac>");
		Expression numer = expr.getNumerator();
		// reverse negates only one side of the fraction. It goes to the numerator when the
		// numerator's degree is negative, and otherwise to the denominator, so the sign is applied
		// once.
		if (reverse) {
			if (numer.getDegree() < 0) {
				appendFactor(numer, builder, false, true);
				appendFactor(expr.getDenominator(), builder, false, false);
			}
			else {
				appendFactor(numer, builder, false, false);
				appendFactor(expr.getDenominator(), builder, false, true);
			}
		}
		else {
			appendFactor(numer, builder, false, false);
			appendFactor(expr.getDenominator(), builder, false, false);
		}
		builder.append("</mfrac>");
		return false;
	}
	protected boolean appendPowerFactor(RadicalTerm expr, StringBuilder builder, boolean isPositive, boolean reverse) {
		boolean result;
		Value coeff = expr.getCoefficient();
		RootOfUnity phi = expr.getSurd();
		int s = phi.getNumerator();
		boolean hasNegate = false;
		
		// ipow is 2·s/denominator in lowest terms. For s=1 and denominator 2 it is 1, which is
		// written as i; a value of 2 is written as a sign change instead of an i factor.
		Numeric ipow = (new Fraction(s * 2, phi.getDenominator())).simplified();
		if (IntegerValue.TWO.matches((Expression2) ipow)) {
			// An ipow of 2 is taken into the coefficient by negating it, and no i factor is
			// written for it later.
			coeff = coeff.negate();
		}
		if (reverse) {
			coeff = coeff.negate();
		}
		// hasNegate records that an mrow was opened and has to be closed at the end. A coefficient
		// of −1 shows only a minus sign, and any other coefficient that is not 1 is fenced when
		// its precedence is below 130.
		if (!RealMath.isOne(coeff)) {
			hasNegate = true;
			builder.append("<mrow>");
			
			if ("-1".equals(coeff.toString())) {
				builder.append("<mo>");
				builder.append("&#x2212;");
				builder.append("</mo>");
			}
			else {
				int pr = precedenceOf(coeff);
				if (pr < 130) {
					builder.append("<mfenced>");
				}
				appendNumeric(coeff, builder, true);
				if (pr < 130) {
					builder.append("</mfenced>");
				}
				builder.append("<mo>");
				builder.append("&#x2062;");
				builder.append("</mo>");
			}
		}
		Numeric radv = expr.getRadicand();
		int rp = expr.getIndex();
		
		if (s == 0) {
			result = false;
		}
		else if ((s == 1) && (phi.getDenominator() == rp)) {
			radv = radv.negative();
			result = false;
		}
		else {
			if (!hasNegate) {
				builder.append("<mrow>");
				hasNegate = true;
			}
			if (RealMath.isOne(ipow)) {
				builder.append("<mi>i</mi>");
			}
			else if (!IntegerValue.TWO.matches((Expression2) ipow)) {
				appendPowerOrSubSup(ComplexNumber.I, ipow, builder);
			}
			builder.append("<mo>");
			builder.append("&#x2062;");
			builder.append("</mo>");
			result = false;
		}
		// Index 2 is drawn as a square root. Any other index is passed to appendPowerOrSubSup as a
		// superscript exponent.
		if (rp == 2) {
			appendSquareRoot(radv, builder);
		}
		else {
			appendPowerOrSubSup(radv, new IntegerValue(rp), builder);
		}
		if (hasNegate) {
			builder.append("</mrow>");
		}
		return result;
	}
	protected boolean appendSumFactor(SumExpression expr, StringBuilder builder, boolean isPositive, boolean reverse) {
		boolean result;
		List<Expression> terms = expr.getTerms();
		
		// An empty sum is written as 0. A single term is passed on with the caller's flags, so its
		// sign handling is kept.
		if (terms.size() == 0) {
			builder.append("<mn>0</mn>");
			result = false;
		}
		else if (terms.size() == 1) {
			result = appendFactor(terms.get(0), builder, isPositive, reverse);
		}
		else {
			result = false;
			builder.append("<mrow>");
			boolean isReversed;
			
			for (int i = 0; i < terms.size(); i++) {
				Expression value = terms.get(i);
				
				if (i > 0) {
					// As in appendSumTerms, a later term with negative degree gets a minus sign
					// and is written reversed, so its own sign is not repeated.
					if (value.getDegree() >= 0) {
						builder.append("<mo>");
						builder.append("+");
						builder.append("</mo>");
						isReversed = false;
					}
					else {
						builder.append("<mo>");
						builder.append("&#x2212;");
						builder.append("</mo>");
						isReversed = true;					
					}
				}
				else {
					isReversed = false;
				}
				appendFactor(value, builder, false, isReversed);
			}
			builder.append("</mrow>");
		}
		return result;
	}
	protected boolean appendProductFactor(Product expr, StringBuilder builder, boolean isPositive,
			boolean reverse) {
		boolean result;
		builder.append("<mrow>");
		Value pr = expr.getCoefficient();
		
		// reverse negates the coefficient because the caller has already written a minus sign.
		if (reverse) {
			pr = pr.negate();
		}
		String s = pr.toString();
		SortedMap<Integer, Expression> surds = expr.getRoots();
		SortedMap<AbstractExpression, Expression> powers = expr.getPowers();
		boolean isFirst;
		
		// A product with no roots and no powers always shows its coefficient when isPositive is
		// false, even when that coefficient is 1.
		if ((powers.size() == 0) && (surds.size() == 0) && !isPositive) {
			appendNumeric(pr, builder, true);
			isFirst = false;
		}
		else if (!"1".equals(s)) {
			// A coefficient of −1 becomes a minus operator. isFirst stays true, so no invisible
			// times is placed between the minus and the first factor.
			if ("-1".equals(s)) {
				builder.append("<mo>");
				builder.append("&#x2212;");
				builder.append("</mo>");
				isFirst = true;
			}
			else {
				// Any other coefficient is fenced when its precedence is below 130, for example a
				// negative number, and then counts as written.
				int pr1 = precedenceOf(pr);
				
				if (pr1 < 130) {
					builder.append("<mfenced>");
				}
				appendNumeric(pr, builder, true);
				if (pr1 < 130) {
					builder.append("</mfenced>");
				}
				isFirst = false;
			}
		}
		else {
			isFirst = true;
		}
		// Roots are written before the symbolic powers, and isFirst is passed along so the
		// invisible times appears only between factors that are actually written.
		isFirst = appendPowers(surds, isFirst, builder);
		isFirst = appendProductTerms(powers, isFirst, builder);
		result = isFirst;
		builder.append("</mrow>");
		return result;
	}
	protected boolean appendRootOfUnityFactor(RootOfUnity expr, StringBuilder builder, boolean isPositive,
			boolean reverse) {
		boolean result;
		int s = expr.getNumerator();
		int den = expr.getDenominator();

		// Reversing makes a negative s positive and shifts any other s down by one full turn. For
		// example, s=1 over 4 becomes −3.
		if (reverse) {
			if (s < 0) {
				s = -s;
			}
			else {
				s -= den;
			}
		}
		// As in appendPowerFactor, ipow is 2·s/denominator. For example, s=1 over 4 gives 1/2,
		// which is written as i raised to 1/2.
		Numeric ipow = new Fraction(s * 2, den).simplified();
		// A zero exponent in a positive context writes nothing and returns true, so the next
		// factor gets no leading separator.
		if ((s == 0) && isPositive) {
			result = true;
		}
		else {
			if (s == 0) {
				builder.append("<mo>1</mo>");
			}
			else if (RealMath.isOne(ipow)) {
				builder.append("<mi>i</mi>");
			}
			else if (IntegerValue.TWO.matches((Expression2) ipow)) {
				builder.append("<mo>-1</mo>");
			}
			else {
				appendPowerOrSubSup(ComplexNumber.I, ipow, builder);
			}
			result = false;
		}
		return result;
	}
	protected void appendSquareRoot(Expression2 arg, StringBuilder builder) {
		builder.append("<msqrt>");
		// The radical sign groups its content, so only one parenthesis layer is removed and no
		// fence is added.
		appendOperand(arg, builder);
		builder.append("</msqrt>");
	}
	protected void appendUnsupported(Expression2 expr, StringBuilder builder) {
		LOGGER.warning("Unsupported expression: " + expr.getClass());
		builder.append("<mi>");
		// The class name is logged and the escaped formatted text is shown, so the output stays
		// well formed.
		builder.append(escapeXml(expr.format(true)));
		builder.append("</mi>");
	}
    protected void appendOperand(Expression2 expr, StringBuilder builder) {
    	// Only the outermost Parenthesized layer is removed; nested layers below it still produce
    	// brackets.
    	appendAny((expr instanceof Parenthesized) ? 
    			((Parenthesized)expr).getInner() : expr, builder);
    }
	protected void appendOperandWithPrecedence(Expression2 expr, StringBuilder builder, int opr) {
		// This lower-or-equal check is used for right operands and arguments, so an equal
		// precedence is fenced.
		if (precedenceOf(expr) <= opr) {
			builder.append("<mfenced>");
			appendAny(expr, builder);
			builder.append("</mfenced>");
		}
		else {
			appendAny(expr, builder);
		}
	}
    protected int precedenceOf(Expression2 value) {
		// 160 is the default precedence, which mixed fractions and plain numeric fractions keep.
		int opr = 160;
		
		if (value instanceof MixedFraction) {
			// Mixed fractions keep the default precedence
		}
		else if (value instanceof FlaggedBinaryNode) {
			FlaggedBinaryNode<?, ?> ord = (FlaggedBinaryNode<?, ?>)value;
			// A prefix flagged node is drawn as a stacked mfrac in block mode and behaves as a
			// single unit (160). Inline or non-prefix nodes drop to 130, so they get fenced more
			// often.
			opr = inline || !ord.isPrefix() ? 130 : 160;
		}
		else if (value instanceof us.evveno.algebra.poly.Fraction) {
			// Polynomial fractions are written inline as a/b, so they drop to 130 and get fenced
			// like products. In block mode they keep 160.
			if (inline) {
				opr = 130;
			}
		}
		else if ((value instanceof Fraction) || (value instanceof Quotient)) {
			// Plain fractions keep the default precedence
		}
		else if (value instanceof AbsFunction) {
			// Absolute values already have bars as delimiters, so a high precedence of 190 avoids
			// adding parentheses around them.
			opr = 190;
		}
		else if ((value instanceof Numeric) && (((Numeric)value).signum() < 0)) {
			// Most negative values use minus sign operator (-)
			opr = Math.min(150, value.precedence());
		}
		else if ((value instanceof ComplexNumber) && ((value.precedence() == 190))) {
			// A complex number reporting 190 is written here as a sum like a+bi, so it is lowered
			// to 120 and fenced in products and powers.
			opr = 120;
		}
		else {
			opr = value.precedence();
		}
    	return opr;
    }
	protected String escapeXml(String s) {
		// The order of the replacements matters: '&' is replaced first. For example, "<" gives
		// "&lt;", which a later ampersand pass would have turned into "&amp;lt;".
		for (String[] es : XML_ESCAPES) {
			s = s.replace(es[0], es[1]);
		}
		return s;
	}
	protected boolean appendProductTerms(SortedMap<AbstractExpression, Expression> index, boolean first, StringBuilder builder) {
		Expression value;
		AbstractExpression sym;
		
		for (Map.Entry<AbstractExpression, Expression> me : index.entrySet()) {
			if (!first) {
				builder.append("<mo>");
				builder.append("&#x2062;");
				builder.append("</mo>");
			}
			else {
				first = false;
			}
			sym = me.getKey();
			value = me.getValue();
			// A symbol with exponent 1 is written as the bare constant, and any other exponent as
			// a superscript.
			if (!RealMath.isOne(value)) {
				appendPowerOrSubSup(sym, value, builder);
			}
			else {
				appendConstant(sym, builder);
			}
		}
		return first;
	}
	protected boolean appendVariableTerms(SortedMap<? extends Variable, Numeric> index, boolean first, StringBuilder builder) {
		Numeric value;
		Variable sym;
		
		for (Map.Entry<? extends Variable, Numeric> me : index.entrySet()) {
			sym = me.getKey();
			if (!first) {
				builder.append("<mo>");
				// Normal variables are joined by the invisible times. Any other kind gets a
				// visible × sign between it and the factor before it.
				if (sym.kind() == VariableKind.Normal) {
					builder.append("&#x2062;");
				}
				else {
					builder.append("&#x00D7;");
				}
				builder.append("</mo>");
			}
			else {
				first = false;
			}
			value = me.getValue();
			// An exponent of 1 writes the symbol with its subscript value. Any other exponent goes
			// through appendPowerOrSubSup, so a subscripted variable becomes msubsup.
			if (!RealMath.isOne(value)) {
				appendPowerOrSubSup(sym, value, builder);
			}
			else {
				appendSymbol(sym, builder);
			}
		}
		return first;
	}
}
