/*
 * Converts expression trees into sparse polynomials and runs integer-style algorithms on them:
 * content and denominator extraction, pseudo-division, GCDs, remainders and bounded powers. A
 * polynomial is a MonomialSum of Monomial terms, each holding a constant Expression and a map from
 * Variable to Numeric exponent. toPolynomial and toPolyTerm bring expressions in, and toFactor
 * turns variable-free pieces back into Expression factors. The division and GCD routines copy,
 * sort and markShared their inputs, treat the first sorted term as leading, and pass each
 * intermediate through toPolynomial(x.simplify()). Their loops throw a "Timeout" CalcException
 * after 100 rounds, and the GCD routines return an empty MonomialSum to mean no result.
 */
package us.evveno.algebra.poly;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.Expression2;
import us.evveno.expr.UnknownExpression;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.AbstractExpression;
import us.evveno.function.Divide;
import us.evveno.function.EConstant;
import us.evveno.function.Exponential;
import us.evveno.function.Multiply;
import us.evveno.function.Power;
import us.evveno.function.Variable;
import us.evveno.matrix.MatrixOps;

/**
 * Every method is static, and the class is abstract, so it is used without creating instances.
 */
public abstract class PolyOps
{

    /**
     * Folds the integer content of one numeric coefficient into a running gcd, where a null gcd
     * means nothing has been folded yet. An IntegerValue contributes itself and a DecimalValue its
     * unscaled value, so 1.50 (unscaled 150) contributes 150. A zero-denominator Fraction or any
     * other Value type returns null, which callers treat as "content unknown". Example: running
     * gcd 6 and coefficient 4 give 2.
     */
    protected static BigInteger contentGcdOfCoefficient(BigInteger gcd, us.evveno.complex.Value c)
    {
        BigInteger contentBig;
        if (c instanceof Fraction)
        {
            Fraction f = (Fraction) c;
            if (f.getDenominator().signum() == 0)
                return null;
            contentBig = f.getNumerator().divide(f.gcd());
        }
        else if (c instanceof IntegerValue)
            contentBig = ((IntegerValue) c).bigIntegerValue();
        else if (c instanceof DecimalValue)
            contentBig = ((DecimalValue) c).bigDecimalValue().unscaledValue();
        else
            return null;
        if (contentBig == null)
            return null;
        // The first coefficient seen starts the gcd as it is.
        if (gcd == null)
            return contentBig;
        return gcd.gcd(contentBig);
    }
    
    /**
     * Recursively folds the content of a factor into gcd: a Product uses its numeric coefficient,
     * a SumExpression folds each of its terms and stops at the first null, and a Quotient
     * contributes its numerator content with the part shared by the denominator removed. Any other
     * factor type leaves gcd unchanged.
     */
    public static BigInteger contentGcdOfFactor(BigInteger gcd, Expression factor)
    {
        if (factor instanceof Product)
        {
            Product product = (Product)factor;
            us.evveno.complex.Value c = product.getCoefficient();
            return contentGcdOfCoefficient(gcd, c);
        }
        if (factor instanceof SumExpression)
        {
            for (Expression term : ((SumExpression)factor).getTerms())
            {
                gcd = contentGcdOfFactor(gcd, term);
                if (gcd == null)
                    return null;
            }
        }
        else if (factor instanceof Quotient)
        {
            Quotient quotient = (Quotient)factor;
            // Numerator and denominator start from a null gcd so that their contents are measured
            // on their own, separately from the running value.
            BigInteger gcdNum = contentGcdOfFactor(null, quotient.getNumerator());
            if (gcdNum == null)
                return null;
            BigInteger gcdDen = contentGcdOfFactor(null, quotient.getDenominator());
            // A denominator without usable content is ignored, and only the numerator content is
            // folded in.
            if (gcdDen == null)
            {
                if (gcd == null)
                    return gcdNum;
                return gcd.gcd(gcdNum);
            }
            // Example: numerator content 12 and denominator content 8 share 4, so 12/4 = 3 is
            // folded into the running gcd.
            gcdNum = gcdNum.divide(gcdNum.gcd(gcdDen)); 
            if (gcd == null)
                return gcdNum;
            return gcd.gcd(gcdNum);
        }
        // Sums reach this point with their accumulated gcd, and other factor types return the
        // input unchanged.
        return gcd;
    }

    // Exponentiation by squaring
    @SneakyThrows
    public static Polynomial<?> power(Polynomial<?> base, int exp)
    {
        // Any exponent of 0 gives the constant 1, and exponents above 20 or below 0 are refused.
        if (exp == 0)
            return asPowerable(IntegerValue.ONE);
        if (exp > 20)
            throw new CalcException("Max power");
        if (exp < 0)
            throw new CalcException("Negative power");
        // term starts as a built copy of base and is squared each round, while power collects the
        // product of the terms whose exponent bit is set. Example exp = 5: power = base and term =
        // base^2, then term = base^4, then power = base * base^4 = base^5.
        Polynomial<?> term = base.build();
        Polynomial<?> power = null;
        for (; exp > 0; exp /= 2)
        {
            if ((exp & 1) != 0)
            {
                if (power == null)
                    power = (Polynomial<?>)term.build();
                else
                    power = asPowerable(power.multiply(term).simplify());
                // Clearing the low bit before the halving, and breaking when nothing is left,
                // avoids squaring term once more after the last bit is used.
                exp -= 1;
                if (exp == 0)
                    break;
            }
            term = asPowerable(term.multiply(term).simplify());
        }
        // power is set here, because a positive exp has at least one set bit.
        return asPowerable(power.simplify());
    }
    
    /**
     * Wraps a single value, variable or factor as a one-term MonomialSum marked shared, and
     * returns an existing MonomialSum as it is. A Power is accepted only with a Numeric exponent
     * and an AbstractExpression or Variable base; every other shape throws "Not polynomial
     * compatible".
     */
    @SneakyThrows
    public static MonomialSum toPolynomial(us.evveno.function.Expression expr)
    {
        MonomialSum poly;
        if (expr instanceof us.evveno.complex.Value)
        {
            poly = new MonomialSum();
            // A zero value gives a sum with no terms, which is how the zero polynomial is
            // represented.
            if (!RealMath.isZero(expr))
                poly = poly.addTerm(toPolyTerm(expr));
            poly = poly.markShared();
        }
        else if (expr instanceof AbstractExpression)
            poly = new MonomialSum().addTerm(toPolyTerm(expr)).markShared();
        else if (expr instanceof Variable)
            poly = new MonomialSum().addTerm(toPolyTerm(expr)).markShared();
        else if (expr instanceof Expression)
            poly = new MonomialSum().addTerm(toPolyTerm(expr)).markShared();
        else if (expr instanceof Monomial)
            poly = new MonomialSum((Monomial)expr).markShared();
        else if (expr instanceof MonomialSum)
            poly = (MonomialSum)expr;
        else if (expr instanceof Power)
        {
            Power power = (Power)expr;
            us.evveno.function.Expression pb = power.getLeft();
            us.evveno.function.Expression pe = power.getRight();
            // A symbolic exponent, as in x^y, cannot become a monomial exponent.
            if (!(pe instanceof Numeric))
                throw new CalcException("Not polynomial compatible: "+expr);
            Numeric exp = (Numeric)pe;
            if (pb instanceof AbstractExpression)
            {
                AbstractExpression base = (AbstractExpression)pb;
                // A power of an AbstractExpression base becomes a constant factor of the monomial,
                // not a variable power.
                Expression pm = ExpressionBuilder.create(base, exp);
                Monomial pt = new Monomial(pm);
                poly = new MonomialSum(pt).markShared();
            }
            else if (pb instanceof Variable)
            {
                Variable base = (Variable)pb;
                Monomial pt = new Monomial().multiplyPower(base, exp);
                poly = new MonomialSum(pt).markShared();
            }
            else
                throw new CalcException("Not polynomial compatible: "+expr);
        }
        else
            throw new CalcException("Not polynomial compatible: "+expr);
        return poly;
    }

    /**
     * Builds the largest power product shared by every term of dividend and by divisorTerm, with
     * coefficient 1. For each variable of divisorTerm it takes dividend's minimum degree, capped
     * at divisorTerm's exponent, and keeps it if positive. Example: a minimum x-degree of 2 in
     * dividend and x^4 in divisorTerm give x^2.
     */
    protected static MonomialSum commonMonomial(MonomialSum dividend, Monomial divisorTerm)
    {
        Monomial poly = new Monomial(IntegerValue.ONE);
        for (Variable var: divisorTerm.termKeys())
        {
            Numeric deg = dividend.minDegree(var);
            // A null minDegree means dividend reports no degree for that variable, so the variable
            // is skipped.
            if (deg != null)
            {
                if (deg.compareValue(divisorTerm.termAt(var)) > 0)
                    deg = divisorTerm.termAt(var);
                if (deg.signum() > 0)
                    poly = poly.multiplyPower(var, deg);
            }
        }
        // An empty sum is returned when no variable contributes, which callers read as "no common
        // part".
        if (poly.termKeys().size() > 0)
            return new MonomialSum(poly);
        return new MonomialSum();
    }

    // Greatest common divisor of two polynomials with integer leading values
    @SneakyThrows
    public static MonomialSum polyGcd(MonomialSum p1, MonomialSum p2)
    {
        // An empty MonomialSum is the "no GCD found" result: returned when either leading value is not a
        // nonzero integer, when no division step applies, or when common powers cannot be removed.
        Numeric lc1 = p1.maxValue();
        Numeric lc2 = p2.maxValue();
        if (!(lc1 instanceof IntegerValue) ||
            !(lc2 instanceof IntegerValue) ||
            RealMath.isZero((us.evveno.function.Expression)lc1) ||
            RealMath.isZero((us.evveno.function.Expression)lc2))
            return new MonomialSum();
        // When one side is a single term, the GCD is only the variable power it shares with the
        // other side, found by commonMonomial.
        if (p2.termCount() == 1)
            return commonMonomial(p1, p2.termList().get(0));
        if (p1.termCount() == 1)
            return commonMonomial(p2, p1.termList().get(0));
        if (p1.termKeys().size() != 1 && p2.termKeys().size() != 1 && Boolean.TRUE)
        {
            // The second polynomial is the result only if it divides the first one
            MonomialSum[] resultant = extendedGcd(p1, p2);
            MonomialSum r = resultant[1];
            if (!RealMath.isZero(r))
                p2 = new MonomialSum();
            return p2;
        }
        // Repeated pseudo-division, larger leading value first
        MonomialSum[] poly;
        if (lc2.compareValue(lc1) > 0)
            poly = new MonomialSum[] {p2, p1};
        else
            poly = new MonomialSum[] {p1, p2};

        // Working copies keep the caller's sums unchanged by the sorting, scaling and subtraction
        // below, and sorting makes get(0) the leading term.
        poly[0] = poly[0].copy().sortTerms().markShared();
        poly[1] = poly[1].copy().sortTerms().markShared();

        // Common powers
        Monomial term0 = poly[0].termList().get(0);
        Monomial term1 = poly[1].termList().get(0);
        Map<Variable, Numeric> term0vars = term0.getTerms();
        Map<Variable, Numeric> term1vars = term1.getTerms();
        Map<Variable, Numeric> commonTerm = new HashMap<>();
        // For each variable of q's leading term whose power exceeds that in p's leading term, p is
        // multiplied by the missing power via multiplyPower so its leading term becomes
        // divisible. The extra power is kept in commonTerm and divided back out of the result.
        for (Map.Entry<Variable, Numeric> var0: term1vars.entrySet())
        {
            Variable var = var0.getKey();
            Numeric e1 = var0.getValue();
            // A variable missing from p's leading term contributes q's whole exponent. Example: p
            // leads with x and q with x^3*y, so p is multiplied by x^2*y and commonTerm records
            // x:2 and y:1.
            Numeric e0 = term0vars.get(var);
            if (e0 != null)
            {
                if (e0.compareValue(e1) < 0)
                    e1 = e1.subtract(e0);
                else
                    e1 = null;
            }
            if (e1 != null)
            {
                poly[0] = poly[0].multiplyPower(var, e1);
                commonTerm.put(var, e1);
            }
        }
        // Counts pseudo-division rounds so the loop stops with a Timeout after 100 rounds.
        int count = 0;

        while (true)
        {
            MonomialSum p = poly[0];
            MonomialSum q = poly[1];
            List<Monomial> pTerm = p.termList();
            term1 = q.termList().get(0);
            term0vars = term1.getTerms();

            // First term of p divisible by the leading variables of q
            Monomial term = null;
            for (Monomial term00: pTerm)
            {
                boolean retry = false;
                for (Map.Entry<Variable, Numeric> entry : term0vars.entrySet())
                {
                    Variable var = entry.getKey();
                    Numeric exp0 = entry.getValue();
                    Numeric exp1 = term00.termAt(var);
                    if (exp1.compareValue(exp0) < 0)
                    {
                        retry = true;
                        break;
                    }
                }
                if (!retry)
                {
                    term = term00;
                    break;
                }
            }
            // No term of p can absorb q's leading power product, so the routine gives up with an
            // empty result.
            if (term == null)
                return new MonomialSum().markShared();
            // The chosen term is copied so that dividing its powers does not change the term still
            // held in p.
            term = term.copy().retain();

            // Scaling p by q's leading constant lets term*q cancel p's chosen term without
            // fractions. Example: p leads 3x^2 and q leads 2x, so p becomes 6x^2 + ..., term is
            // 3x, and q*3x leads 6x^2.
            p = p.scaleBy(term1.getConstant());
            for (Map.Entry<Variable, Numeric> entry : term0vars.entrySet())
            {
                Variable var = entry.getKey();
                Numeric exp0 = entry.getValue();
                term = term.dividePower(var, exp0);
                if (term.termAt(var).signum() < 0)
                {
                    Numeric exp1 = term.termAt(var);
                    term = term.dividePower(var, exp1);
                    p = p.dividePower(var, exp1);
                }
            }
            // g is the pseudo-remainder of one step, that is p scaled minus term times q.
            MonomialSum g = p.subtractSum(q.copy().markShared().multiplyTerm(term));
            us.evveno.function.Expression gc = g.simplify();
            // A zero remainder means q divides the scaled p, so q, with its leading constant
            // divided out, is the GCD candidate.
            if (RealMath.isZero(gc))
            {
                Expression qc = term1.getConstant();
                if (!RealMath.isOne(qc))
                    q = q.divideConstantBy(qc.copy().share());
                q = toPolynomial(q.simplify());
                // The powers multiplied into p before the loop are divided back out; if q does not
                // hold them in every term, no GCD is reported.
                for (Map.Entry<Variable, Numeric> entry: commonTerm.entrySet())
                {
                    Variable var = entry.getKey();
                    Numeric exp1 = entry.getValue();
                    Numeric exp0 = q.minDegree(var);
                    if (exp0.compareValue(exp1) < 0)
                        return new MonomialSum();
                    q = q.dividePower(var, exp1);
                }
                return q;
            }
            // The remainder replaces one operand, and the pair is reordered so that poly[0] has
            // the larger leading value.
            g = toPolynomial(gc).sortTerms();
            lc2 = g.maxValue();
            // A remainder whose leading value is zero has no usable leading term, so the search
            // stops with an empty result.
            if (RealMath.isZero((us.evveno.function.Expression)lc2))
                return new MonomialSum();
            if (q.maxValue().compareValue(lc2) > 0)
                poly = new MonomialSum[] {q, g};
            else
                poly = new MonomialSum[] {g, q};
            count++;
            if (count >= 100)
                throw new CalcException("Timeout");
        }
    }

    /**
     * Computes a GCD with respect to var by Euclid-style pseudo-division. coefficientOf(var) is
     * used as the exponent of var (see dividePower(var, lc1) below), and both values must be
     * nonzero IntegerValue or Fraction, otherwise an empty sum is returned. Any power of var
     * shared by both inputs is pulled out first and multiplied back into the final answer.
     */
    @SneakyThrows
    public static MonomialSum univariateGcd(MonomialSum p1, MonomialSum p2, Variable var)
    {
        Numeric lc1 = p1.coefficientOf(var);
        Numeric lc2 = p2.coefficientOf(var);

        if (!((lc1 instanceof IntegerValue) || (lc1 instanceof Fraction))  ||
            !((lc2 instanceof IntegerValue) || (lc2 instanceof Fraction)) ||
            RealMath.isZero((us.evveno.function.Expression)lc1) ||
            RealMath.isZero((us.evveno.function.Expression)lc2))
            return new MonomialSum();

        MonomialSum divisor = p1.copy().sortTerms().markShared();
        MonomialSum dividend = p2.copy().sortTerms().markShared();

        // result holds the extracted common power of var and is the fallback answer when division
        // cannot go on.
        MonomialSum result = new MonomialSum();
        // size counts the variables of p1, and the multivariate paths below stop early when size
        // is above 1.
        int size = divisor.termKeys().size();
        if (size > 1)
        {
            // Extract the common power of var
            Numeric deg1 = divisor.minDegree(var);
            Numeric deg2 = dividend.minDegree(var);
            // The smaller of the two positive minimum degrees is removed from both. Example: x^3 +
            // x^2 and x^5 + x^4 give result x^2, leaving x + 1 and x^3 + x^2.
            if (deg1.signum() > 0 && deg2.signum() > 0)
            {
                if (deg1.compareValue(deg2) < 0)
                    deg2 = deg1;
                result = result.addTerm(new Monomial(IntegerValue.ONE).multiplyPower(var, deg2));
                divisor = divisor.dividePower(var, deg2);
                dividend = dividend.dividePower(var, deg2);
                lc1 = divisor.coefficientOf(var);
                lc2 = dividend.coefficientOf(var);
            }
        }
        // After this step dividend holds the operand with the larger value and lc1 holds the
        // divisor's value; with several variables, a larger p2 ends the search with the extracted
        // power only.
        if (lc2.compareValue(lc1) > 0)
        {
            if (size > 1)
                return result;
        }
        else
        {
            lc1 = lc2;
            MonomialSum p0 = dividend;
            dividend = divisor;
            divisor = p0;
        }

        int count = 0;
        while (true)
        {
            Monomial term1 = dividend.termList().get(0);
            Monomial term0 = divisor.termList().get(0);
            Monomial term = term1.copy().retain();
            // The dividend is scaled by the divisor's leading constant, and multiplied by the
            // divisor's leading powers of the other variables, so that the subtraction below can
            // cancel its leading term.
            MonomialSum p0 = dividend.scaleBy(term0.getConstant());
            for (Map.Entry<Variable, Numeric> entry : term0.getTerms().entrySet())
            {
                Variable name = entry.getKey();
                if (!name.matches((Expression2)var))
                {
                    Numeric exp = entry.getValue();
                    p0 = p0.multiplyPower(name, exp);
                }
            }
            // The divisor's degree in var is removed from the dividend's leading term; a negative
            // exponent left over means the divisor has the higher degree, and only the extracted
            // power is returned.
            Monomial p1a = term.dividePower(var, lc1);
            if (p1a.termAt(var).signum() < 0)
                return result;
            MonomialSum g = p0.subtractSum(divisor.copy().markShared().multiplyTerm(p1a));
            us.evveno.function.Expression gc = g.simplify();
            // An exact division makes the divisor the GCD: its leading constant is divided out,
            // the extracted power of var is multiplied back, and its leading powers of the other
            // variables are divided out.
            if (RealMath.isZero(gc))
            {
                Expression qc = term0.getConstant();
                if (!RealMath.isOne(qc))
                    divisor = divisor.divideConstantBy(qc.copy().share());
                if (result.termCount() > 0)
                    divisor = divisor.multiplySum(result);
                for (Map.Entry<Variable, Numeric> entry: new HashMap<>(term0.getTerms()).entrySet())
                {
                    Variable name = entry.getKey();
                    if (!name.matches((Expression2)var))
                    {
                        Numeric exp = entry.getValue();
                        divisor = divisor.dividePower(name, exp);
                    }
                }
                return toPolynomial(divisor.simplify());
            }
            g = toPolynomial(gc).sortTerms();
            // A remainder with degree zero in var leaves no common factor beyond the extracted
            // power, so the loop ends and returns result.
            lc1 = g.coefficientOf(var);
            if (RealMath.isZero((us.evveno.function.Expression)lc1))
                break;
            Numeric lc0 = divisor.coefficientOf(var);
            // The next pair is ordered so that the operand with the higher degree in var becomes
            // the dividend and lc1 again holds the divisor's degree; with several variables, a
            // lower-degree remainder ends the search.
            if (lc0.compareValue(lc1) > 0)
            {
                if (size > 1)
                    return result;
            }
            else
            {
                lc1 = lc0;
                MonomialSum swap = divisor;
                divisor = g;
                g = swap;
            }
            count++;
            if (count >= 100)
                throw new CalcException("Timeout");
            dividend = divisor;
            divisor = g;
        }
        return result;
    }

    /**
     * Divides lhs by rhs with pseudo-division in the first variable of rhs's leading term and
     * returns the remainder, which is made monic when requested. maxValue serves as the degree:
     * each step divides the dividend's leading term by var^lc2 to get a quotient term.
     */
    public static MonomialSum polyRemainder(MonomialSum lhs, MonomialSum rhs, boolean monic)
    {
        Numeric lc1 = lhs.maxValue();
        Numeric lc2 = rhs.maxValue();
        MonomialSum dividend = lhs.copy().sortTerms().markShared();
        MonomialSum divisor = rhs.copy().sortTerms().markShared();
        MonomialSum remainder = new MonomialSum();

        Monomial lhsPoly = divisor.termList().get(0);
        // Steps go on while the divisor's degree does not exceed the dividend's. Example: x^3 + 1
        // divided by x + 1 takes steps for x^2, -x and 1 and ends with remainder 0.
        while (lc2.compareValue(lc1) <= 0)
        {
            Monomial numer = dividend.termList().get(0);
            numer = numer.copy().retain();
            
            // Scaling by the divisor's leading constant keeps the step free of fractions, so the
            // remainder found is a multiple of the true remainder when that constant is not 1.
            dividend = dividend.scaleBy(lhsPoly.getConstant());

            Variable var = lhsPoly.getTerms().firstKey();
            Monomial quotient = numer.dividePower(var, lc2);

            // Quotient terms already gathered are scaled by the same constant so that they stay
            // matched to the scaled dividend.
            remainder = remainder.scaleBy(lhsPoly.getConstant());
            remainder = remainder.addTerm(quotient);
            MonomialSum r = dividend.subtractSum(divisor.copy().markShared().multiplyTerm(quotient));
            dividend = toPolynomial(r.simplify()).sortTerms();
            lc1 = dividend.maxValue();
        }
        // What is left of the dividend is the remainder; the terms above are the quotient's.
        remainder = dividend;
        // Example for monic: remainder 2x + 4 becomes x + 2.
        if (monic && remainder.termCount() > 0)
        {
            Monomial term = remainder.termList().get(0);
            Expression lc = term.getConstant();
            if (!RealMath.isOne(lc))
                remainder = remainder.divideConstantBy(lc.copy().share());
        }
        MonomialSum r = toPolynomial(remainder.simplify());
        return r;
    }

    /**
     * Normalizes the pair in polynomials[0] and polynomials[1] in place: both are multiplied by
     * the lcm of their denominators, divided by the gcd of their contents, and negated together
     * when p2.degree() is negative. The array needs at least two entries, and its slots are
     * rewritten only when one of these steps applied.
     */
    public static void clearDenominators(MonomialSum[] polynomials)
    {
        MonomialSum p1 = polynomials[0];
        MonomialSum p2 = polynomials[1];
        boolean replaced = false;
        
        // Clear denominators

        BigInteger denom1 = lcmOfDenominators(p1);
        BigInteger denom2 = lcmOfDenominators(p2);
        if (denom1 != null && denom2 != null && (!denom1.equals(BigInteger.ONE) || !denom2.equals(BigInteger.ONE)))
        {
            // lcm of the two denominator lcms: for 4 and 6 the gcd is 2, so the factor is 24/2 =
            // 12.
            BigInteger factor = denom1.gcd(denom2);
            factor = denom1.multiply(denom2).divide(factor);
            IntegerValue numer = new IntegerValue(factor);
            p1 = p1.multiplyConstant(numer);
            p2 = p2.multiplyConstant(numer);
            replaced = true;
        }
        
        // Clear content

        BigInteger gcd1 = contentOf(p1);
        BigInteger gcd2 = contentOf(p2);
        if (gcd1 != null && gcd2 != null && (!gcd1.equals(BigInteger.ONE) || !gcd2.equals(BigInteger.ONE)))
        {
            // Only a content shared by both sides is removed. Example: contents 6 and 9 divide
            // both polynomials by 3, while 6 and 5 leave them unchanged.
            BigInteger gcd = gcd1.gcd(gcd2);
            if (!gcd.equals(BigInteger.ONE))
            {
                IntegerValue numer = new IntegerValue(gcd);
                p1 = p1.divideBy(numer);
                p2 = p2.divideBy(numer);
                replaced = true;
            }
        }
        
        // Normalize the sign of the second polynomial

        if (p2.degree() < 0)
        {
            p1 = p1.negate();
            p2 = p2.negate();
            replaced = true;
        }
        
        if (replaced)
        {
            polynomials[0] = toPolynomial(p1.simplify());
            polynomials[1] = toPolynomial(p2.simplify());
        }
    }

    /**
     * Accepts sums in exactly one variable whose exponents are non-negative IntegerValues and
     * whose coefficients evaluate, with a null context, to a Numeric. Any evaluation exception
     * counts as not univariate.
     */
    public static boolean isUnivariatePolynomial(MonomialSum poly)
    {
        Set<Variable> vars = (Set) poly.termKeys();
        if (vars.size() != 1)
            return false;
        Variable var = vars.iterator().next();
        for (Monomial pt: poly.termList())
        {
            Numeric exp = pt.termAt(var);
            if (!(exp instanceof IntegerValue) || exp.signum() < 0)
                return false;
            Expression coeff = pt.getConstant();
            try
            {
                if (!(coeff.evaluate((CalcContext)null) instanceof Numeric))
                    return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether var is linear in poly: at least one term has var^1 and no term has any other
     * nonzero power. Example: 3xy + y gives true, and x^2 + x gives false.
     */
    public static boolean isSingleTermIn(MonomialSum poly, Variable var)
    {
        boolean result = false;
        for (Monomial pt: poly.termList())
        {
            Numeric exp = pt.termAt(var);
            if (exp.matches((Expression2)IntegerValue.ONE))
            {
                result = true;
            }
            else if (!RealMath.isZero((us.evveno.function.Expression)exp))
                return false;
        }
        return result;
    }

    /**
     * Values, variables and factor expressions count as polynomial-like; a Power counts only with
     * a non-negative IntegerValue exponent and a polynomial-like base. Example: x^2 gives true,
     * while x^-1 and x^y give false.
     */
    public static boolean isPolynomialLike(Expression2 expr)
    {
        boolean result = false;
        if (expr instanceof us.evveno.complex.Value)
            result = true;
        else if (expr instanceof AbstractExpression)
            result = true;
        else if (expr instanceof Variable)
            result = true;
        else if (expr instanceof Expression)
            result = true;
        else if (expr instanceof Power)
        {
            Power power = (Power)expr;
            us.evveno.function.Expression exp = power.getRight();
            if (exp instanceof IntegerValue)
            {
                IntegerValue n = (IntegerValue)exp;
                result = isPolynomialLike(power.getLeft()) && n.signum() >= 0;
            }
        }
        else if (expr instanceof Monomial)
        {
            result = true;
        }
        else if (expr instanceof MonomialSum)
        {
            result = true;
        }
        return result;
    }

    /**
     * Reports whether expr is a single term without variable powers: a Monomial or MonomialSum
     * counts only when it has no variables, and a Power counts when its base is monomial-like and
     * its exponent is an IntegerValue. An Exponential counts when its argument is a Value or a
     * factor Expression.
     */
    public static boolean isMonomialLike(us.evveno.function.Expression expr)
    {
        boolean result = false;
        if (expr instanceof us.evveno.complex.Value)
            result = true;
        else if (expr instanceof AbstractExpression)
            result = true;
        else if (expr instanceof Expression)
            result = true;
        else if (expr instanceof Power)
        {
            Power power = (Power)expr;
            us.evveno.function.Expression exp = power.getRight();
            result = isMonomialLike(power.getLeft()) && (exp instanceof IntegerValue);
        }
        else if (expr instanceof Exponential)
        {
            Exponential exponential = (Exponential)expr;
            us.evveno.function.Expression arg = exponential.getOperand();
            result = arg instanceof us.evveno.complex.Value || arg instanceof Expression;
        }
        else if (expr instanceof Monomial)
        {
            if (((Monomial)expr).getTerms().size() == 0)
                result = true;
        }
        else if (expr instanceof MonomialSum)
        {
            if (((MonomialSum)expr).termCount() == 0)
                result = true;
            else if (((MonomialSum)expr).termCount() == 1)
            {
                Monomial p = ((MonomialSum)expr).termList().get(0);
                if (p.getTerms().size() == 0)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Returns the lcm of the denominators of Fraction coefficients in Product constants; other
     * constants are skipped, so a sum without fractions gives 1. Example: coefficients 1/4 and 1/6
     * give 12. A zero denominator gives null.
     */
    protected static BigInteger lcmOfDenominators(MonomialSum poly)
    {
        BigInteger result = BigInteger.ONE;
        for (Monomial term: poly.termList())
        {
            Expression c = term.getConstant();
            if (!(c instanceof Product))
                continue;
            us.evveno.complex.Value f = ((Product)c).getCoefficient();
            if (!(f instanceof Fraction))
                continue;
            Fraction q = (Fraction)f;
            BigInteger den = q.getDenominator();
            if (den.signum() == 0)
            {
                result = null;
                break;
            }
            BigInteger gcd = result.gcd(den);
            result = result.multiply(den).divide(gcd);
        }
        return result;
    }

    /**
     * Folds contentGcdOfFactor over the constant of each term. An empty sum or any term without
     * usable content gives null, which clearDenominators treats as "leave unchanged".
     */
    public static BigInteger contentOf(MonomialSum sum)
    {
        BigInteger result = null;
        for (Monomial poly: sum.termList())
        {
            Expression e = poly.getConstant();
            result = contentGcdOfFactor(result, e);
            if (result == null)
                return null;
        }
        return result;
    }

    // Returns the quotient and the remainder of the division
    @SneakyThrows
    public static MonomialSum[] extendedGcd(MonomialSum lhs, MonomialSum rhs)
    {
        MonomialSum dividend = lhs.copy().sortTerms().markShared();
        MonomialSum divisor = rhs.copy().sortTerms().markShared();

        MonomialSum quotient = new MonomialSum();

        Monomial lhsPoly = divisor.termList().get(0);
        Expression lc = lhsPoly.getConstant().share();
        
        boolean cp = lc instanceof SumExpression;

        Map<Variable, Numeric> expMap = new HashMap<>();
        // A dividend term qualifies when it holds at least these exponents of the divisor's
        // leading variables.
        Map<Variable, Numeric> numerVars = lhsPoly.getTerms();

        int cpt = 0;
        int count = 0;
        boolean retry = true;
        while (retry)
        {
            retry = false;
            
            List<Monomial> terms;
            terms = dividend.termList();
            Monomial term = null;
            for (Monomial term0: terms)
            {
                boolean ok = true;
                // The candidate is copied before its powers are divided, so the dividend's own
                // term stays unchanged.
                term = term0.copy();
                term = term.retain();
                for (Map.Entry<Variable, Numeric> var1: numerVars.entrySet())
                {
                    Variable var = var1.getKey();
                    Numeric exp1 = var1.getValue();
                    Numeric exp = term.termAt(var);
                    if (exp.compareValue(exp1) < 0)
                    {
                        ok = false;
                        break;
                    }
                    term = term.dividePower(var, exp1);
                }
                if (ok)
                    break;
                // term is reset so that it is null after the loop when no dividend term qualifies.
                term = null;
            }
            if (term != null)
            {
                dividend = dividend.scaleBy(lc);
                quotient = quotient.scaleBy(lc);
                // cpt counts the scalings by lc so that the loop below can undo exactly that many.
                cpt++;
                quotient = quotient.addTerm(term);
                
                MonomialSum g = dividend;
                g = g.subtractSum(divisor.copy().markShared().multiplyTerm(term));
                us.evveno.function.Expression gc = g.simplify();
                // Division goes on while the remainder is nonzero; when no term qualifies, retry
                // stays false and the loop ends with the current dividend as remainder.
                retry = !RealMath.isZero(gc);
                dividend = toPolynomial(gc);
                dividend = dividend.sortTerms();
            }
            count++;
            if (count >= 100)
                throw new CalcException("Timeout");
        }
        for (int i = 0; i < cpt; i++)
        {
            quotient = quotient.divideConstantBy(lc);
            dividend = dividend.divideConstantBy(lc);
        }
        quotient = toPolynomial(quotient.simplify());
        dividend = toPolynomial(dividend.simplify());
        return new MonomialSum[] {quotient, dividend};
    }

    /**
     * Checks that every exponent in every term is a non-negative IntegerValue and that each
     * coefficient evaluates with a null context to a Numeric; unlike isUnivariatePolynomial it
     * allows any number of variables, and an empty sum passes.
     */
    public static boolean isIntegerPolynomial(MonomialSum poly)
    {
        for (Monomial pt: poly.termList())
        {
            for (Numeric coeff: pt.getTerms().values())
            {
                if (!(coeff instanceof IntegerValue) || coeff.signum() < 0)
                    return false;
            }
            Expression coeff = pt.getConstant();
            try
            {
                if (!(coeff.evaluate((CalcContext)null) instanceof Numeric))
                    return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts one expression to a Monomial: variables and numeric powers of variables become
     * variable powers, variable-free factors become the constant, and Divide and Multiply recurse
     * on both sides. Whatever matches no case is wrapped in a SubstitutedExpression and treated as
     * a new variable to the first power.
     */
    public static Monomial toPolyTerm(Expression2 expr)
    {
        Monomial term = null;
        if (expr instanceof Monomial)
            term = (Monomial)expr;
        else if (expr instanceof us.evveno.complex.Value)
            term = new Monomial((us.evveno.complex.Value)expr);
        else if (expr instanceof Expression)
            term = new Monomial((Expression)expr);
        else if (expr instanceof AbstractExpression)
        {
            Expression factor = toFactor(expr);
            term = new Monomial(factor);
        }
        else if (expr instanceof Variable)
            term = new Monomial().multiplyPower((Variable)expr, IntegerValue.ONE);
        else if (expr instanceof Power)
        {
            Power power = (Power)expr;
            us.evveno.function.Expression base = power.getLeft();
            us.evveno.function.Expression exp = power.getRight();
            if (!(base instanceof AbstractExpression))
            {
                if (exp instanceof Numeric)
                {
                    if (base instanceof Variable)
                        term = new Monomial().multiplyPower((Variable)base, (Numeric)exp);
                    else
                    {
                        // A numeric power of a base that is neither a Variable nor an
                        // AbstractExpression makes the base itself an opaque variable raised to
                        // that exponent.
                        SubstitutedExpression var = new SubstitutedExpression(MatrixOps.asMatrix(base));
                        term = new Monomial().multiplyPower(var, (Numeric)exp);
                    }
                }
            }
            else
            {
                if (exp instanceof us.evveno.complex.Value)
                {
                    Expression m = toFactor(expr);
                    term = new Monomial(m);
                }
                else if (exp instanceof Expression)
                {
                    Expression m = toFactor(expr);
                    term = new Monomial(m);
                }
            }
        }
        else if (expr instanceof Exponential)
        {
            Exponential exponential = (Exponential)expr;
            us.evveno.function.Expression arg = exponential.getOperand();
            if (arg instanceof us.evveno.complex.Value)
            {
                Expression m = toFactor(expr);
                term = new Monomial(m);
            }
            else if (arg instanceof Expression)
            {
                Expression m = toFactor(expr);
                term = new Monomial(m);
            }
        }
        else if (expr instanceof Divide)
        {
            Divide d = (Divide)expr;
            // Quotients and products of terms are combined with divideMonomial and
            // multiplyMonomial on the two converted terms.
            Monomial n = toPolyTerm(d.getLeft());
            Monomial d0 = toPolyTerm(d.getRight());
            term = n.divideMonomial(d0);
        }
        else if (expr instanceof Multiply)
        {
            Multiply m = (Multiply)expr;
            Monomial n = toPolyTerm(m.getLeft());
            Monomial n0 = toPolyTerm(m.getRight());
            term = n.multiplyMonomial(n0);
        }
        else if (expr instanceof MonomialSum)
        {
            MonomialSum poly = (MonomialSum)expr;
            // A sum with more than one term stays null here and so becomes a single opaque
            // variable; (x + 1), for example, is treated as one new variable.
            if (poly.termCount() == 1)
                term = poly.termList().get(0);
        }
        if (term == null)
        {
            // Anything else becomes an opaque variable
            SubstitutedExpression var = new SubstitutedExpression(MatrixOps.asMatrix(expr));
            term = new Monomial().multiplyPower(var, IntegerValue.ONE);
        }
        return term.retain();
    }

    /**
     * Turns a variable-free expression into an Expression factor and throws "Not factor
     * compatible" for anything carrying variable powers. An empty MonomialSum becomes the factor
     * 0, a Power with an AbstractExpression base keeps that base with its exponent converted, and
     * an Exponential becomes EConstant.INSTANCE raised to its converted argument.
     */
    @SneakyThrows
    public static Expression toFactor(Expression2 poly)
    {
        Expression factor;
        if (poly instanceof us.evveno.complex.Value)
            factor =  ExpressionBuilder.create((us.evveno.complex.Value)poly); 
        else if (poly instanceof AbstractExpression)
            factor = ExpressionBuilder.create((AbstractExpression)poly);
        else if (poly instanceof Expression)
            factor = (Expression)poly;
        else if (poly instanceof Monomial)
        {
            Monomial term = (Monomial)poly;
            if (term.getTerms().size() == 0)
                factor = term.getConstant();
            else
                throw new CalcException("Not factor compatible: "+poly);
        }
        else if (poly instanceof MonomialSum)
        {
            MonomialSum poly2 = (MonomialSum)poly;
            if (poly2.termCount() == 0)
                factor =  ExpressionBuilder.create(IntegerValue.ZERO);
            else if (poly2.termCount() == 1)
            {
                Monomial term = poly2.termList().get(0);
                if (term.getTerms().size() == 0)
                    factor = term.getConstant();
                else
                    throw new CalcException("Not factor compatible: "+poly);
            }
            else
                throw new CalcException("Not factor compatible: "+poly);
        }
        else
        {
            if (poly instanceof Power)
            {
                Power power = (Power)poly;
                us.evveno.function.Expression base = power.getLeft();
                us.evveno.function.Expression exp = power.getRight();
                if (base instanceof AbstractExpression)
                {
                    Expression factor00 = toFactor(exp);
                    factor =  ExpressionBuilder.create((AbstractExpression)base, factor00);
                }
                else
                    throw new CalcException("Not factor compatible: "+poly);
                
            }
            else if (poly instanceof Exponential)
            {
                Exponential exponential = (Exponential)poly;
                us.evveno.function.Expression arg = exponential.getOperand();
                Expression exp = toFactor(arg);
                factor =  ExpressionBuilder.create(EConstant.INSTANCE, exp);
            }
            else
                throw new CalcException("Not factor compatible: "+poly);
        }
        return factor;
    }

    /**
     * Splits a real or purely imaginary number into a magnitude and a RootOfUnity: 3i gives (3, I)
     * and -2 gives (-2, ONE). The real part is tested first, so zero as a ComplexNumber gives (0,
     * I), and a number with both parts nonzero throws.
     */
    public static PowerTerm toPolarFactor(us.evveno.function.Expression poly) throws CalcException
    {
        PowerTerm factor;
        if (poly instanceof Numeric)
            factor = new PowerTerm((Numeric)poly, RootOfUnity.ONE);
        else if (poly instanceof ComplexNumber)
        {
            ComplexNumber c = (ComplexNumber)poly;
            Numeric a = c.getReal();
            Numeric b = c.getImag();
            if (RealMath.isZero((us.evveno.function.Expression)a))
                factor = new PowerTerm(b, RootOfUnity.I);
            else if (RealMath.isZero((us.evveno.function.Expression)b))
                factor = new PowerTerm(a, RootOfUnity.ONE);
            else
                throw new CalcException("Not polar factor compatible: "+poly);
        }
        else
        {
            throw new CalcException("Not polar factor compatible: "+poly);
        }
        return factor;
    }

    /**
     * Returns polynomials as they are and converts anything else through toPolyTerm, so a Monomial
     * result is always a Polynomial; power relies on this to keep every step typed as Polynomial.
     */
    public static Polynomial<?> asPowerable(Expression2 poly)
    {
        if (poly instanceof Polynomial)
            return (Polynomial<?>)poly;
        else
            return PolyOps.toPolyTerm(poly);
    }

    /**
     * Accepts exactly the inputs that toPolarFactor converts without throwing: a Numeric, or a
     * ComplexNumber with a zero real or imaginary part.
     */
    public static boolean isRationalLike(us.evveno.function.Expression expr)
    {
        boolean result;
        if (expr instanceof Numeric)
            result = true;
        else if (expr instanceof ComplexNumber)
        {
            ComplexNumber complex = (ComplexNumber)expr;
            Numeric re = complex.getReal();
            Numeric im = complex.getImag();
            result = RealMath.isZero((us.evveno.function.Expression)re) ||
                RealMath.isZero((us.evveno.function.Expression)im);
        }
        else
            result = false;
        return result;
    }

    /**
     * Like isUnivariatePolynomial, but any Numeric exponent passes, so negative and fractional
     * powers such as x^-1 count.
     */
    public static boolean isUnivariateRational(MonomialSum poly)
    {
        Set<Variable> vars = (Set) poly.termKeys();
        if (vars.size() != 1)
            return false;
        Variable var = vars.iterator().next();
        for (Monomial pt: poly.termList())
        {
            if (!(pt.termAt(var) instanceof Numeric))
                return false;
            Expression coeff = pt.getConstant();
            try
            {
                if (!(coeff.evaluate((CalcContext)null) instanceof Numeric))
                    return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether var appears squared in at least one term and otherwise only to the power 1
     * or 0. Example: x^2 + x + 1 gives true, while x + 1 and x^3 give false.
     */
    public static boolean isUnitIn(MonomialSum poly, Variable var)
    {
        boolean result = false;
        for (Monomial pt: poly.termList())
        {
            Numeric exp = pt.termAt(var);
            if (exp.matches((Expression2)IntegerValue.TWO))
            {
                result = true;
            }
            else if (!exp.matches((Expression2)IntegerValue.ONE) &&
                !RealMath.isZero((us.evveno.function.Expression)exp))
                return false;
        }
        return result;
    }

    public static boolean isRationalExpression(Expression2 expr)
    {
        boolean result = true;
        if (!(expr instanceof Polynomial))
        {
        }
        // Only EmptyExpression and UnknownExpression inputs are examined further; every other
        // input keeps the initial true.
        if (expr instanceof EmptyExpression || expr instanceof UnknownExpression)
        {
            // A Power here needs a rational base and an IntegerValue exponent, and unlike
            // isPolynomialLike a negative integer exponent is allowed.
            if (expr instanceof Power)
            {
                Power power = (Power)expr;
                if (!isRationalExpression(power.getLeft()) || !(power.getRight() instanceof IntegerValue))
                    result = false;
            }
            else
                result = isPolynomialLike(expr);
        }
        return result;
    }
}
