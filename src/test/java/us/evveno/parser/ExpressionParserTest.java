/*
 * JUnit 4 tests that run each line through the helpers below. A new ExpressionParser is built on
 * the shared context, the text is parsed and evaluated in that same context, and the value is read
 * as a string or a double. JUnit creates a new instance for every test method, so each test starts
 * with its own ExecutorContext.
 */
package us.evveno.parser;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import us.evveno.complex.BooleanValue;
import us.evveno.complex.RealMath;
import us.evveno.context.ChildContext;
import us.evveno.context.ExecutorContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.Variable;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.GraphSettings;
import us.evveno.matrix.MatrixExpr;

/** The engine's jobs, run as the app runs them: parse a line, then evaluate it in a context. */
public class ExpressionParserTest {
	/**
	 * The context goes to both the parser and eval, so a name assigned or a function registered
	 * here is seen by later lines of the same test.
	 */
	private CalcContext context = new ExecutorContext();

	private Evaluation eval(String text) {
		return new ExpressionParser(context).parse(text).eval(context);
	}

	private String calc(String text) {
		return eval(text).getValue().toString();
	}

	private double num(String text) {
		return RealMath.toDouble(eval(text).getValue());
	}

	@Test
	public void arithmeticFollowsPrecedenceAndImplicitMultiplication() {
		// 2^3 = 8 comes first, then 8*3 = 24 and 24/2 = 12 left to right, and 1+12-1 gives 12.
		assertEquals("12", calc("1+2^3*3/2-1"));
		assertEquals("14", calc("2(3+4)"));
	}

	@Test
	public void exactNumbersBasesAndBasicFunctions() {
		// 1/3+1/6 = 3/6 is reduced to the exact 1/2, not printed as 0.5.
		assertEquals("1/2", calc("1/3+1/6"));
		assertEquals(1.5, num("1.25+0.25"), 0);
		assertEquals("32", calc("0x1F+1"));
		assertEquals(0.5, num("50%"), 0);
		assertEquals("120", calc("5!"));
		assertEquals("10", calc("nCr(5,2)"));
		assertEquals("20", calc("nPr(5,2)"));
		assertEquals("6", calc("gcd(12,18)"));
		assertEquals("36", calc("lcm(12,18)"));
		assertEquals("1", calc("mod(7,3)"));
		assertEquals("3", calc("abs(-3)"));
		assertEquals("3", calc("round(2.5)"));
		assertEquals("2", calc("floor(2.7)"));
		assertEquals("3", calc("ceil(2.2)"));
		// trunc cuts toward zero, so -2.7 gives -2, not -3.
		assertEquals("-2", calc("trunc(-2.7)"));
		assertEquals("3", calc("sqrt(9)"));
		assertEquals("2", calc("cbrt(8)"));
		assertEquals("2", calc("root[3] 8"));
		assertEquals(3, num("log[2] 8"), 1e-12);
		assertEquals(2, num("log(100)"), 1e-12);
		assertEquals(2, num("ln(e^2)"), 1e-12);
	}

	@Test
	public void numberBasesDisplay() {
		assertEquals("0xFF", calc("hex(255)"));
		assertEquals("0b101", calc("bin(5)"));
		assertEquals("0o17", calc("oct(15)"));
	}

	@Test
	public void complexNumbers() {
		assertEquals("2i", calc("sqrt(-4)"));
		assertEquals("-1", calc("i^2"));
		assertEquals("3", calc("Re(3+4i)"));
		assertEquals("4", calc("Im(3+4i)"));
		assertEquals("(3-4i)", calc("conj(3+4i)"));
		assertEquals(Math.PI / 2, num("arg(2i)"), 1e-12);
	}

	@Test
	public void trigInRadiansAndDegrees() {
		assertEquals(0.5, num("sin(30°)"), 1e-12);
		assertEquals(1, num("tan(π/4)"), 1e-12);
		assertEquals(Math.PI / 6, num("arcsin(0.5)"), 1e-12);
		GraphSettings degrees = new GraphSettings();
		degrees.setAngleUnit(AngleUnit.DEGREES);
		// A parser built with DEGREES settings reads the bare 60 as degrees, so cos gives 0.5.
		Expression2 cos = new ExpressionParser(context, degrees).parse("cos(60)");
		assertEquals(0.5, RealMath.toDouble(cos.eval(context).getValue()), 1e-12);
		assertEquals(Math.toRadians(1.5), num("1°30′"), 1e-15);
		assertEquals(Math.sinh(1), num("sinh(1)"), 1e-12);
		assertEquals(1, num("artanh(tanh(1))"), 1e-12);
	}

	@Test
	public void statisticsOverLists() {
		assertEquals("1", calc("min(3,1,2)"));
		assertEquals("3", calc("max(3,1,2)"));
		assertEquals("10", calc("sum(1,2,3,4)"));
		// The mean is 10/4 = 5/2. The median of an even count is the average of the middle pair, 2
		// and 3, which is also 5/2. Both stay exact.
		assertEquals("5/2", calc("mean(1,2,3,4)"));
		assertEquals("5/2", calc("median(1,2,3,4)"));
		assertEquals("2", calc("mode(1,2,2,3)"));
		// The mean is 2.5 and the squared deviations sum to 5. var divides by n-1 = 3, while
		// stdevp divides by n = 4, giving √1.25.
		assertEquals(5.0 / 3, num("var(1,2,3,4)"), 1e-12);
		assertEquals(Math.sqrt(1.25), num("stdevp(1,2,3,4)"), 1e-12);
		assertEquals(1, num("corr([1,2,3],[2,4,6])"), 1e-12);
	}

	@Test
	public void vectorsAndMatrices() {
		assertEquals("[4 6]", eval("[1,2]+[3,4]").getExpression().toString());
		assertEquals("-2", calc("det([[1,2],[3,4]])"));
		assertEquals("5", calc("tr([[1,2],[3,4]])"));
		assertEquals("2", calc("rank([[1,2],[3,4]])"));
		assertEquals(5, num("norm([3,4])"), 1e-12);
		// ^2 is the matrix product: 1·1+2·3 = 7, 1·2+2·4 = 10, 3·1+4·3 = 15, 3·2+4·4 = 22.
		assertEquals("[[7 10][15 22]]", eval("[[1,2],[3,4]]^2").getExpression().toString());
		context.assign(new MatrixExpr("m", null), new ExpressionParser(context).parse("[[1,2],[3,4]]"));
		// Indices start at 1. Row 2, column 1 is 3, and below, v_2 is the second entry, 5.
		assertEquals("3", calc("m[2,1]"));
		context.assign(new MatrixExpr("v", null), new ExpressionParser(context).parse("[4,5,6]"));
		assertEquals("5", calc("v_2"));
	}

	@Test
	public void derivativesSeriesAndRelations() {
		context.assign(new Variable("x", null), new ExpressionParser(context).parse("3"));
		assertEquals("6", calc("(x^2)′"));
		assertEquals("2", calc("(x^2)″"));
		assertEquals("55", calc("Σ[k=1, 5] k^2"));
		assertEquals("120", calc("Π[k=1, 5] k"));
		// assertSame shows a comparison evaluates to the shared BooleanValue constant itself, not
		// to a copy.
		assertSame(BooleanValue.TRUE, eval("1<2<3"));
		assertSame(BooleanValue.FALSE, eval("3<2"));
	}

	@Test
	public void variablesAndUserFunctions() {
		UserFunction f = new UserFunction("f", Arrays.asList(new Variable("x", null)));
		f.getBodyLines().add("x^2+1");
		context.register(f);
		context.assign(new Variable("a", null), new ExpressionParser(context).parse("4"));
		assertEquals("17", calc("f(a)"));
		ChildContext child = new ChildContext(context);
		child.assign(new Variable("a", null), new ExpressionParser(child).parse("2"));
		// In the child, a = 2 hides the parent's a, while f is still found. That gives f(2) = 5.
		// The parent then still gives 17, so the child's assignment does not reach it.
		assertEquals("5", new ExpressionParser(child).parse("f(a)").eval(child).getValue().toString());
		assertEquals("17", calc("f(a)"));
	}

	@Test
	public void aFunctionShownBeforeItsFirstCallStillCallsTheContextsFunctions() {
		UserFunction g = new UserFunction("g", Arrays.asList(new Variable("x", null)));
		g.getBodyLines().add("2x");
		context.register(g);
		UserFunction f = new UserFunction("f", Arrays.asList(new Variable("x", null)));
		f.getBodyLines().add("g(x)+1");
		context.register(f);
		assertEquals("f(x){;g(x)+1;}", f.toString());
		// toString ran before f was ever evaluated. f(1) = g(1)+1 = 2·1+1 = 3, with 2x read as
		// implicit multiplication.
		assertEquals("3", calc("f(1)"));
	}

	@Test
	public void malformedInputGivesTheEnginesErrors() {
		// An unreadable character does not throw at parse time; it yields an UnknownExpression.
		assertTrue(new ExpressionParser(context).parse("$") instanceof UnknownExpression);
		try {
			eval("y+1");
			fail();
		} catch (UndefinedVariableException e) {
			assertEquals("y", e.getVariable().toString());
		}
		try {
			// A trailing operator still parses, but evaluation throws a CalcException.
			eval("1+");
			fail();
		} catch (CalcException e) {
			// the empty operand
		}
	}
}
