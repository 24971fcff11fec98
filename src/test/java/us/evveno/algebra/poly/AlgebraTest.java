/*
 * Checks the algebra layer end to end. Expressions are parsed by ExpressionParser and simplified,
 * then printed, turned into a MonomialSum by PolyOps.toPolynomial, or passed straight to the term,
 * factorization and FractionService APIs. The three private helpers share that pipeline, so each
 * assertion compares a printed string or a term count with the expected exact form.
 */
package us.evveno.algebra.poly;

import static org.junit.Assert.*;

import org.junit.Test;

import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.expr.CalcContext;
import us.evveno.function.Expression;
import us.evveno.function.Variable;
import us.evveno.graph.FractionService;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.OutputFormat;
import us.evveno.parser.ExpressionParser;

public class AlgebraTest {
    private static Expression simplify(String s) throws Exception {
        return ((Expression) new ExpressionParser().parse(s)).simplify();
    }

    /**
     * Two different Expression types meet here. The parser returns the function-package one, and
     * only a poly-package result is converted to its generic form before printing, so radicals and
     * roots of unity print in exact notation.
     */
    private static String exact(String s) throws Exception {
        Expression e = simplify(s);
        return (e instanceof us.evveno.algebra.poly.Expression ? ((us.evveno.algebra.poly.Expression) e).toGeneric() : e).toString();
    }

    private static MonomialSum poly(String s) throws Exception {
        return PolyOps.toPolynomial(simplify(s));
    }

    @Test
    public void radicalsTakeOutSquareFactors() throws Exception {
        // 8 = 4·2, so the square factor 4 comes out of the root as 2. Likewise sqrt(2)·sqrt(6) =
        // sqrt(12) = 2·sqrt(3), and 16 = 8·2 gives 2·cbrt(2).
        assertEquals("2*sqrt(2)", exact("sqrt(8)"));
        assertEquals("2*sqrt(3)", exact("sqrt(2)*sqrt(6)"));
        assertEquals("2", simplify("sqrt(2)*sqrt(2)").toString());
        assertEquals("2*cbrt(2)", exact("cbrt(16)"));
        // zero, negative, non-square and fractional radicands
        assertEquals("0", simplify("sqrt(0)").toString());
        assertEquals("2i", exact("sqrt(-4)"));
        assertEquals("sqrt(5)", exact("sqrt(5)"));
        // sqrt(1/2) = sqrt(2)/2, printed with the rational coefficient first.
        assertEquals("1/2*sqrt(2)", exact("sqrt(1/2)"));
        RadicalTerm sixRootTwo = (RadicalTerm) new RadicalTerm(IntegerValue.TWO, 2).multiplyBy(new IntegerValue(6));
        // Dividing 6·sqrt(2) by 2 keeps the radical and halves only the coefficient, giving
        // 3·sqrt(2).
        assertEquals("3*sqrt(2)", sixRootTwo.divideBy((us.evveno.complex.Numeric) IntegerValue.TWO).toString());
    }

    @Test
    public void rootsOfUnityHaveExactForms() {
        // The expected strings equal cos(π/n) + i·sin(π/n) for n = 4, 3 and 2; for n = 4 both
        // parts are 1/2·sqrt(2).
        assertEquals("1/2*sqrt(2)+1/2i*sqrt(2)", new RootOfUnity(1, 4).toGeneric().toString());
        assertEquals("1/2i*sqrt(3)+1/2", new RootOfUnity(1, 3).toGeneric().toString());
        assertEquals("i", new RootOfUnity(1, 2).toGeneric().toString());
        assertEquals("3i", new PowerTerm(new IntegerValue(3), new RootOfUnity(1, 2)).toGeneric().toString());
        // A degree-1 radical of 5 is just 5, so 5·i·3 prints as 15i.
        assertEquals("15i", new RadicalTerm(new IntegerValue(5), 1).multiply(RootOfUnity.I)
                .multiplyBy(new IntegerValue(3)).toGeneric().toString());
    }

    @Test
    public void polynomialsExpandDivideAndCancel() throws Exception {
        assertEquals("x^2+2x+1", simplify("(x+1)^2").toString());
        CalcContext at2 = new CalcContext();
        at2.assign(new Variable("x", null), new IntegerValue(2));
        assertEquals("12", poly("3*x^2").evaluate(at2).toString());
        // x^2-1 = (x-1)(x+1) and x^2+2x+1 = (x+1)^2 share only the factor x+1.
        assertEquals("x+1", PolyOps.univariateGcd(poly("x^2-1"), poly("x^2+2*x+1"), new Variable("x", null)).toString());
        assertEquals("x-1", PolyOps.polyGcd(poly("x^2-1"), poly("x-1")).toString());
        // The two results are quotient and remainder: (x-1)(x+1) + 2 = x^2+1.
        MonomialSum[] division = PolyOps.extendedGcd(poly("x^2+1"), poly("x-1"));
        assertEquals("x+1", division[0].toString());
        assertEquals("2", division[1].toString());
        // (x+1)(x-1) + 2 = x^2+1, so the remainder is 2, while x^2-1 divides exactly by x-1 and
        // leaves no terms.
        assertEquals("2", PolyOps.polyRemainder(poly("x^2+1"), poly("x+1"), false).toString());
        assertEquals(0, PolyOps.polyRemainder(poly("x^2-1"), poly("x-1"), true).termCount());
        assertEquals("x+1", simplify("(x^2-1)/(x-1)").toString());
        assertEquals("2/x", simplify("1/x+1/x").toString());
        assertEquals("x+1/x", simplify("(x^2+1)/x").toString());
        // a zero divisor has no gcd
        assertEquals(0, PolyOps.polyGcd(poly("x+1"), new MonomialSum()).termCount());
    }

    @Test
    public void factorizationOfIntegersAndFractions() {
        // 72 = 2^3·3^2. The array holds prime and exponent pairs with no sign, which toNumeric
        // restores from its second argument.
        assertArrayEquals(new int[] { 2, 3, 3, 2 }, Factorization.factorize(new IntegerValue(-72)));
        int[] f = Factorization.factorize(new Fraction(3, 8));
        // 3/8 = 2^-3·3^1, so primes of a denominator get negative exponents.
        assertArrayEquals(new int[] { 2, -3, 3, 1 }, f);
        assertNull(Factorization.factorize(IntegerValue.ZERO));
        assertEquals(6, Factorization.powerGcd(new int[] { 2, 3, 3, 2 }, 2));
        assertEquals(4, Factorization.remainderGcd(f, 2));
        // Rebuilding f with sign -1 gives back -3/8.
        assertEquals("-3/8", Factorization.toNumeric(f, -1).toString());
        assertEquals("2^3*3^2", Factorization.rootOfFactors(new int[] { 2, 3, 3, 2 }, 1).toString());
        assertEquals("7", Factorization.rootOfFactors(new int[] { 7, 1 }, 1).toString());
        assertEquals(6, Factorization.gcd(12, 18));
    }

    @Test
    public void fractionServiceShowsTheSteps() {
        FractionService service = new FractionService(new GraphSettings(OutputFormat.TEXT));
        CalcContext context = new CalcContext();
        // Both fractions are widened to the common denominator 12, the numerators 3+2 are added,
        // and the decimal value follows the ≈ sign.
        assertEquals("1/4+1/6=(1*3)/(4*3)+(1*2)/(6*2)=3/12+2/12=(3+2)/12=5/12\u22480.41666666666666667",
                service.evaluate("1/4+1/6", context));
        assertEquals("5/12", context.getLastResult().toString());
        // The integer is shown as its prime factorization, then as the prime powers 8·9, then
        // again as 72.
        assertEquals("72=2^3*3^2=8*9=72", service.evaluate("72", context));
        assertEquals("sqrt(8)=2*sqrt(2)=2.82842712474619", service.evaluate("sqrt(8)", context));
        assertEquals("(x^2-1)/(x-1)=x+1", service.evaluate("(x^2-1)/(x-1)", context));
        String mathml = new FractionService(new GraphSettings(OutputFormat.MATHML)).evaluate("7/2", context);
        // In MathML, 7/2 is rendered as the mixed number 3 1/2.
        assertTrue(mathml, mathml.contains("<mrow m:ci='t:s' m:ct='3 1/2'><mn>3</mn><mfrac><mn>1</mn><mn>2</mn></mfrac></mrow>"));
    }
}
