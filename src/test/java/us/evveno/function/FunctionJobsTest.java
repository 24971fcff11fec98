/*
 * Tests the expression engine without Android. Each helper parses text with ExpressionParser
 * against the shared context and settings, then either evaluates it or normalises and formats it
 * exactly. Some tests change context (assign, register) or settings (angle unit, percent mode)
 * partway through, which affects the parses that follow in the same test. JUnit gives each test a
 * new instance, so these changes do not carry over. fails requires a CalcException with exactly
 * the given message.
 */
package us.evveno.function;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.RealMath;
import us.evveno.context.ExecutorContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Variable;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.Toggle;
import us.evveno.parser.ExpressionParser;

/** The function, trig, hyperbolic, statistics and matrix jobs, parsed and evaluated as the app does. */
public class FunctionJobsTest {
	/**
	 * The context holds assigned variables and registered user functions for every parse in a
	 * test.
	 */
	private ExecutorContext context = new ExecutorContext();
	private GraphSettings settings = new GraphSettings();

	private Evaluation eval(String text) {
		// A new parser is built on every call, so a settings change applies to the next call.
		return new ExpressionParser(context, settings).parse(text).eval(context);
	}

	private String calc(String text) {
		return eval(text).getValue().toString();
	}

	private String matrix(String text) {
		// The expression form prints matrices with spaces between entries, such as "[[2 4][6 8]]".
		return eval(text).getExpression().toString();
	}

	private String exact(String text) {
		// The exact form is normalised and formatted without evaluating, so radicals stay
		// symbolic.
		return new ExpressionParser(context, settings).parse(text).normalize().format(false);
	}

	private double num(String text) {
		return RealMath.toDouble(eval(text).getValue());
	}

	private void fails(String text, String message) {
		try {
			eval(text);
			// fail throws an AssertionError, which the CalcException catch below does not swallow.
			fail(text);
		} catch (CalcException e) {
			// The message may be null, as the factorial case expects.
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void trigFunctionsInDegreesDmsAndComplex() {
		assertEquals(1, num("sec(0)") * num("csc(π/2)"), 1e-12);
		assertEquals(Math.PI / 4, num("arctan(1)"), 1e-12);
		// sin(i) = i·sinh(1), so its imaginary part is sinh(1). arcsin(2) has a real part of π/2.
		assertEquals(Math.sinh(1), RealMath.toDouble(((ComplexNumber) eval("sin(i)")).getImag()), 1e-12);
		assertEquals(Math.PI / 2, RealMath.toDouble(((ComplexNumber) eval("arcsin(2)")).getReal()), 1e-12);
		// 30.5° is 30 degrees and 0.5 × 60 = 30 minutes.
		assertEquals("30 deg30'0\"", calc("dms(30.5°)"));
		assertEquals(1, num("dms(30.5°)/(30.5°)"), 1e-12);
		// x is bound to 30, so x° is 30 degrees and its sine is 0.5.
		context.assign(new Variable("x", null), new ExpressionParser(context).parse("30"));
		assertEquals(0.5, num("sin(x°)"), 1e-12);
		// In degree mode, a plain 45 is read as 45 degrees, so tan and cot are both 1.
		settings.setAngleUnit(AngleUnit.DEGREES);
		assertEquals(1, num("tan(45)"), 1e-12);
		assertEquals(1, num("cot(45)"), 1e-12);
	}

	@Test
	public void hyperbolicFunctionsAndInverses() {
		assertEquals(Math.tanh(1), num("tanh(1)"), 1e-12);
		assertEquals(Math.cos(1), RealMath.toDouble(((ComplexNumber) eval("cosh(i)")).getReal()), 1e-12);
		assertEquals(0.8813735870195430, num("arsinh(1)"), 1e-12);
		assertEquals(1.3169578969248166, num("arcosh(2)"), 1e-12);
		assertEquals(0.5493061443340549, num("artanh(0.5)"), 1e-12);
		// arcsch(1) = arsinh(1), arsech(0.5) = arcosh(2) and arcoth(2) = artanh(0.5), so the
		// expected constants repeat.
		assertEquals(0.8813735870195430, num("arcsch(1)"), 1e-12);
		assertEquals(1.3169578969248166, num("arsech(0.5)"), 1e-12);
		assertEquals(0.5493061443340549, num("arcoth(2)"), 1e-12);
	}

	@Test
	public void statisticsVariantsAndTheirErrors() {
		assertEquals("3", calc("length(4,5,6)"));
		assertEquals("2", calc("mean([1,2,3])"));
		// The mean is 2.5, and the squared deviations sum to 2.25 + 0.25 + 0.25 + 2.25 = 5, so
		// dividing by 4 gives 5/4.
		assertEquals("5/4", calc("varp(1,2,3,4)"));
		// 1.75 lies 0.75 of the way from 1 to 2.
		assertEquals(1.75, num("quantile([1,2,3,4],0.25)"), 1e-12);
		// The deviation products are 2 + 0 + 2 = 4, which gives 4/2 = 2 for the sample covariance
		// and 4/3 for the population covariance.
		assertEquals("2", calc("cov([1,2,3],[2,4,6])"));
		assertEquals("4/3", calc("covp([1,2,3],[2,4,6])"));
		fails("min(1,i)", "Expected real value");
		fails("mean([])", "Empty");
	}

	@Test
	public void matrixArithmeticInverseAndTranspose() {
		assertEquals("[[2 4][6 8]]", matrix("2*[[1,2],[3,4]]"));
		assertEquals("[[1/2 1][3/2 2]]", matrix("[[1,2],[3,4]]/2"));
		assertEquals("[[0 1][2 3]]", matrix("[[1,2],[3,4]]-1"));
		// The determinant is 4 − 6 = −2, and the adjugate [[4 −2][−3 1]] divided by −2 gives the
		// expected inverse.
		assertEquals("[[-2 1][3/2 -1/2]]", matrix("[[1,2],[3,4]]^-1"));
		assertEquals("[[1 4][2 5][3 6]]", matrix("[[1,2,3],[4,5,6]]^T"));
		assertEquals("[[4 -2][-3 1]]", matrix("adj([[1,2],[3,4]])"));
		// The cross product is [2·6−3·5, 3·4−1·6, 1·5−2·4] = [−3 6 −3], and the dot product is 4 +
		// 10 + 18 = 32.
		assertEquals("[-3 6 -3]", matrix("[1,2,3]*[4,5,6]"));
		assertEquals("32", calc("[1,2,3]·[4,5,6]"));
		fails("[[1,2],[3,4]]^0.5", "Expected integer power: 0.5");
		// The determinant is 1·4 − 2·2 = 0.
		fails("[[1,2],[2,4]]^-1", "Determinant is zero");
		fails("norm([[1,2],[3,4]])", "Expected scalar or vector");
	}

	@Test
	public void operatorsOnUserFunctionResults() {
		// f(x) = 2x + 1, so f(1) = 3 in every assertion below.
		UserFunction f = new UserFunction("f", Arrays.asList(new Variable("x", null)));
		f.getBodyLines().add("2x+1");
		context.register(f);
		assertEquals("[4 5]", matrix("f(1)+[1,2]"));
		assertEquals("[-2 -1]", matrix("[1,2]-f(1)"));
		assertEquals("[3 6]", matrix("[1,2]*f(1)"));
		assertEquals("3/2", calc("f(1)/2"));
		assertEquals("-3", calc("-f(1)"));
	}

	@Test
	public void derivativesThroughFunctions() {
		context.assign(new Variable("x", null), new ExpressionParser(context).parse("2"));
		// x is 2, so each derivative is evaluated at 2. For example, (ln x)′ = 1/x = 1/2.
		assertEquals(Math.cos(2), num("(sin(x))′"), 1e-12);
		assertEquals(2 * Math.cos(4), num("(sin(2x))′"), 1e-12);
		assertEquals(Math.exp(2), num("(e^x)′"), 1e-12);
		assertEquals("1/2", calc("(ln(x))′"));
		fails("(floor(x))′", "Cannot derive");
	}

	@Test
	public void exactRadicalsThroughTheCombiners() {
		assertEquals("2*sqrt(2)", exact("sqrt(8)"));
		assertEquals("3*sqrt(3)", exact("sqrt(3)*3"));
		assertEquals("sqrt(3)", exact("sqrt(12)-sqrt(3)"));
		assertEquals("5*sqrt(2)", exact("2*sqrt(2)+3*sqrt(2)"));
		// 2·cbrt(2) = cbrt(16), and its square root is 2^(2/3) = cbrt(4), multiplied by i because
		// the radicand is negative.
		assertEquals("i*cbrt(4)", exact("sqrt(-2*cbrt(2))"));
	}

	@Test
	public void argOfANegativeComplexResult() {
		// i·i = −1, whose argument is π.
		assertEquals(Math.PI, num("arg(i*i)"), 1e-12);
	}

	@Test
	public void exactProductsOfConstantsAndRoots() {
		assertEquals("pi*sqrt(2)", exact("pi*sqrt(2)"));
		assertEquals("2*e*pi", exact("2*pi*e"));
	}

	@Test
	public void aRoundedNegativeDecimalPowerIsNotTakenAsExact() {
		assertTrue(RealMath.isZero(eval("0.3^-1-10/3").getValue()));
	}

	@Test
	public void hugeIntegerExponentsAndFactorialsAreNotTruncated() {
		// The exponent 2^32 + 1 must raise Overflow. The factorial must raise a CalcException with
		// a null message.
		fails("2^(2^32+1)", "Overflow");
		fails("(2^64+3)!", null);
	}

	@Test
	public void aListKeepsItsOrderAndRepeats() {
		us.evveno.complex.IntegerValue one = us.evveno.complex.IntegerValue.ONE, two = us.evveno.complex.IntegerValue.TWO;
		// Evaluating the list keeps the order and the duplicates, so no sorting or removal takes
		// place.
		assertEquals("[2, 1, 1]", new us.evveno.expr.collections.ListExpression(Arrays.<Expression>asList(two, one, one))
				.evaluate(context).format(false));
	}

	@Test
	public void percentAndIntegerFunctionErrors() {
		assertEquals("1/2", calc("50%"));
		// 10% is 1/10, so 200 × 10% = 20. With percent mode on, 100 + 10% means 100 × 1.1 = 110.
		assertEquals("20", calc("200*10%"));
		settings.setPercentMode(Toggle.ON);
		assertEquals("110", calc("100+10%"));
		assertEquals("90", calc("100-10%"));
		fails("gcd(1.5,2)", "Expected integer");
		fails("nPr(-1,2)", "Invalid arguments");
	}

	@Test
	public void logOfBaseOneIsAnInvalidBase() {
		fails("log[1](5)", "Invalid base: 1");
	}

	@Test
	public void permutationsOfNothingAndOfHugeCounts() {
		// nPr(0,2) is 0. The large argument below is 2^64 + 5, beyond the 64-bit range.
		assertEquals("0", calc("nPr(0,2)"));
		fails("nPr(18446744073709551621,1)", "Invalid arguments");
		fails("nCr(18446744073709551621,1)", "Invalid arguments");
	}
}
