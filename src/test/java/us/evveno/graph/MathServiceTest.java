/*
 * Tests MathService in text, MathML and HTML output. evaluateLine returns one value, which format
 * turns into a string. evaluateLines returns the displayed chain: the input, the exact form and
 * the decimal form joined by "=". A CalcContext passed across calls carries variables, matrices
 * and Ans from one line to the next. Other tests cover polynomial solving on MonomialSums built by
 * poly(), and the rounding, exact-form and parsing helpers.
 */
package us.evveno.graph;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.expr.collections.DelimitedList;
import us.evveno.function.Expression;
import us.evveno.function.Variable;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.RoundingRule;
import us.evveno.graph2.Toggle;
import us.evveno.parser.ExpressionParser;

public class MathServiceTest {
    /**
     * The two services differ only in output format.
     */
    private final MathService text = new MathService(new GraphSettings(OutputFormat.TEXT));
    private final MathService mathml = new MathService(new GraphSettings(OutputFormat.MATHML));
    private final Variable x = new Variable("x", null);

    private static MonomialSum poly(String s) throws Exception {
        // The solver methods take a MonomialSum, so the text is parsed, simplified and then
        // converted.
        return PolyOps.toPolynomial(((Expression) new ExpressionParser().parse(s)).simplify());
    }

    @Test
    public void evaluateLineCarriesVariablesAndLastResult() {
        CalcContext context = new CalcContext();
        // The assignment is kept in the context, so y^2 gives 9, which also becomes the last
        // result.
        text.evaluateLine("y=3", context);
        assertEquals("9", text.format(text.evaluateLine("y^2", context)));
        assertEquals("9", context.getLastResult().toString());
        // Ans refers to the last result, 9, giving 18, and evaluateLines echoes the input as
        // written.
        assertEquals("Ans*2=18", text.evaluateLines("Ans*2", context));
        // a formula with a free variable comes back as written
        assertEquals("z+1", text.format(text.evaluateLine("z+1", context)));
    }

    @Test
    public void evaluateLinesShowsExactAndDecimalForms() {
        CalcContext context = new CalcContext();
        // sqrt(8) = 2·sqrt(2) ≈ 2.82842712474619, which shows all three forms.
        assertEquals("sqrt(8)=2*sqrt(2)=2.82842712474619", text.evaluateLines("sqrt(8)", context));
        assertEquals("1/4+1/6=5/12", text.evaluateLines("1/4+1/6", context));
        String m = mathml.evaluateLines("sqrt(8)", context);
        // The MathML check matches the number's attribute strings and the decimal in m:ct
        // literally.
        assertTrue(m, m.startsWith("<math") && m.contains("<msqrt><mn m:pi='s:5,e:6,t:e'>8</mn></msqrt>")
                && m.contains("m:ct='2.82842712474619'"));
    }

    @Test
    public void aLineWithoutAnExactFormOrWithACommentIsStillShown() {
        GraphSettings percent = new GraphSettings(OutputFormat.TEXT);
        percent.setPercentMode(Toggle.ON);
        // 200-10% is a PercentSubtract, which has no exact form.
        assertEquals("200-10%=180", new MathService(percent).evaluateLines("200-10%", new CalcContext()));
        // A trailing // comment is kept after the result with two spaces.
        assertEquals("2+3=5 //  sum", text.evaluateLines("2+3 // sum", new CalcContext()));
    }

    @Test
    public void aMatrixAssignedIsUsedInTheNextLine() {
        CalcContext context = new CalcContext();
        text.evaluateLine("m=[[1,2],[3,4]]", context);
        // The matrix stored under m is inverted: the determinant is −2, and the inverse is [[−2
        // 1][3/2 −1/2]].
        assertEquals("[[-2 1][3/2 -1/2]]", text.format(text.evaluateLine("m^-1", context)));
    }

    @Test
    public void aResultLosesItsFloatNoiseAndAnAngleFollowsTheTrigMode() {
        CalcContext context = new CalcContext();
        assertEquals("sin(30 deg)=0.5", text.evaluateLines("sin(30°)", context));
        // (1+i) × 0.5 gives 0.5 + 0.5i with no float noise.
        assertEquals("(0.5+0.5i)", text.evaluateLine("(1+i)*sin(30°)", context).toString());
        GraphSettings degrees = new GraphSettings(OutputFormat.TEXT);
        degrees.setAngleUnit(AngleUnit.DEGREES);
        // In degree mode, arctan(1) prints as 45 deg. In default radians, arcsin(1) = π/2 is
        // rounded to 1.5707963267949.
        assertEquals("45 deg", new MathService(degrees).evaluateLine("arctan(1)", context).toString());
        assertEquals("1.5707963267949", text.evaluateLine("arcsin(1)", context).toString());
    }

    @Test
    public void wrongInputsComeBackAsErrors() {
        // Each input must throw a RuntimeException. fail throws an AssertionError, which is not a
        // RuntimeException, so it is not caught here.
        for (String input : new String[] { "1+", "sin(", "x=", "foo+1" }) {
            try {
                text.evaluateLines(input, new CalcContext());
                fail(input);
            } catch (RuntimeException e) {
                // shown as the cell's error
            }
        }
    }

    @Test
    public void mathmlFormatsNegativesFractionsMatricesAndComplexResults() {
        CalcContext context = new CalcContext();
        assertTrue(mathml.evaluateLines("-5", context).contains(">-5</mn>"));
        assertTrue(mathml.evaluateLines("2/3", context).contains("<mfrac><mn m:pi='s:0,e:1,t:e'>2</mn>"));
        assertTrue(mathml.evaluateLines("[[1,2],[3,4]]", context).contains("<mtable columnalign=\"right\"><mtr><mtd>"));
        // (1+2i)(3−i) = 3 − i + 6i + 2 = 5 + 5i.
        assertTrue(mathml.evaluateLines("(1+2i)*(3-i)", context).contains("m:ct='(5+5i)'"));
        assertEquals("[[1 2][3 4]]", text.evaluateLines("[[1,2],[3,4]]", context));
        MathService html = new MathService(new GraphSettings(OutputFormat.HTML));
        assertEquals("<i>x</i><sup>2</sup>", html.format(html.evaluateLine("x^2", context)));
        assertTrue(html.format(html.evaluateLine("2/3", context)).contains("2<hr style='margin: 0px' />3"));
    }

    @Test
    public void resultsFollowNumberFormatSeparatorsAndRounding() {
        GraphSettings settings = new GraphSettings(OutputFormat.MATHML);
        settings.setNumberFormat(DisplayFormat.DECIMAL);
        settings.setGroupingSeparator(",");
        assertTrue(new MathService(settings).evaluateLines("1/4", new CalcContext()).contains(">0.25</mn>"));
        // 1234 × 1000 = 1234000, grouped with "," into 1,234,000.
        assertTrue(new MathService(settings).evaluateLines("1234*1000", new CalcContext()).contains(">1,234,000</mn>"));
        settings = new GraphSettings(OutputFormat.TEXT);
        settings.setRoundingMode(RoundingRule.HALFUP);
        // Half-up rounding of 0.666… to 2 digits gives 0.67.
        settings.setRoundingDigits(2);
        assertEquals("0.67", new MathService(settings).evaluateLine("2/3", new CalcContext()).toString());
        // With noAlgebra set, the exact step is dropped, so only the rounded decimal follows the
        // input.
        settings.setNoAlgebra(true);
        assertEquals("sqrt(8)=2.83", new MathService(settings).evaluateLines("sqrt(8)", new CalcContext()));
    }

    @Test
    public void parsesNumbersAndFunctionSignatures() {
        assertNotNull(text.parseToNumber("2*pi", new CalcContext()));
        // An unknown name gives null rather than an exception.
        assertNull(text.parseToNumber("2*q", new CalcContext()));
        assertEquals("3/4", text.evaluateString("3/4").toString());
        // The signature is a name and parameters, then the body inside braces, with one body line
        // per text line.
        UserFunction f = text.parseFunctionSignature("f(x,y){\nx^2+y\n}");
        assertEquals("f", f.getName());
        assertEquals(2, f.getParams().size());
        assertEquals(Arrays.asList("x^2+y"), f.getBodyLines());
        CalcContext library = new us.evveno.context.ExecutorContext();
        library.register(f);
        // f is registered in the context passed to evaluateLines, and f(3,1) = 9 + 1 = 10.
        assertEquals("f(3, 1)=10", text.evaluateLines("f(3,1)", library));
    }

    @Test
    public void solvesLinearQuadraticAndHigherEquations() throws Exception {
        CalcContext context = new CalcContext();
        assertEquals("3", text.solveLinear(poly("2*x-6"), x).toString());
        // x² − 5x + 6 = (x−2)(x−3), and the roots come back as 3 and then 2.
        Expression[] roots = text.solveQuadratic(poly("x^2-5*x+6"), x);
        assertEquals("3", roots[0].evaluate(context).toString());
        assertEquals("2", roots[1].evaluate(context).toString());
        // The cubic is (x−1)(x−2)(x−3). Its three roots are read after simplify, and the first
        // sorted root is 1.
        DelimitedList cubic = text.solveSystem(poly("x^3-6*x^2+11*x-6"), x, context);
        assertTrue(cubic.isStrict());
        cubic.simplify((GraphSettings) null);
        assertEquals(3, cubic.getSortedTerms().size());
        assertEquals("1", text.roundResult(cubic.getSortedTerms().get(0), true).toString());
        // x² + 1 has the roots i and −i, in that order.
        Value[] unity = text.solveRoots(poly("x^2+1"), x, 2);
        assertEquals("[i, -i]", Arrays.toString(unity));
        assertEquals("x", text.chooseVariable(null, Arrays.asList(new Variable("y", null), x)).getName());
    }

    @Test
    public void roundsNoiseAndFindsExactForms() {
        // 0.1 + 0.2 is a double just above 0.3, and rounding removes the noise.
        assertEquals("0.3", text.roundResult(new DoubleValue(0.1 + 0.2), false).toString());
        assertEquals("1/4", text.toExactForm(new DoubleValue(0.25)).toString());
        Expression2 label = text.parseExpression("1/2");
        assertEquals("1/2", label.toString());
    }
}
