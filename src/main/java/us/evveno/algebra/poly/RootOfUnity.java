/*
 * Models (-1)^(numerator/denominator) as an int pair and implements the poly Expression operations
 * on it. Products add exponents, negation adds 1 to the exponent, reciprocal and conjugate negate
 * it, and root divides it by n. Each of those results is built as a new instance, brought into
 * range by reduceExponent and passed through normalized. format and toGeneric give exact forms for
 * 0, 1, ±1/2 and the listed quarter and sixth exponents, while evaluate does so only for the first
 * four. Other exponents fall back to a power of i with exponent 2·numerator/denominator, or to
 * this object itself in toGeneric.
 */
package us.evveno.algebra.poly;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.function.Expression;
import us.evveno.function.Power;

/**
 * Represents a root of unity (-1)^(numerator/denominator).
 */
public class RootOfUnity extends us.evveno.algebra.poly.Expression {
    /**
     * Exponent 0, so the value is 1.
     */
    public static final RootOfUnity ONE = new RootOfUnity(0, 1);
    /**
     * (-1)^(1/2) is i.
     */
    public static final RootOfUnity I = new RootOfUnity(1, 2);

    /**
     * The exponent of -1 is numerator/denominator; results of the arithmetic methods keep
     * numerator in (-denominator, denominator], but the constructor does not.
     */
    protected int numerator;
    protected int denominator;

    /**
     * Stores the pair as given, with no reduction, no gcd removal and no check that the
     * denominator is positive or nonzero.
     */
    public RootOfUnity(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
    
    @Override
    public String format(boolean parens) {
        StringBuilder sb = new StringBuilder();

        // Tests run in this order because 1 and ±1/2 also pass the quarter and sixth tests below,
        // so 1, -1, i and -i must be caught first.
        if (numerator == 0) {
            sb.append("1");
        } else if (numerator == denominator) {
            sb.append("-1");
        } else if (2*numerator == denominator) {
            sb.append("i");
        } else if (2*numerator == -denominator) {
            sb.append("-i");
        } else if (((4*numerator) % denominator) == 0) {
            if (4*numerator == denominator) {
                sb.append("(1+i)*sqrt(2)/2");
            } else if (4*numerator == 3*denominator) {
                sb.append("(-1+i)*sqrt(2)/2");
            } else if (4*numerator == -denominator) {
                sb.append("(1-i)*sqrt(2)/2");
            } else if (4*numerator == -3*denominator) {
                sb.append("(-1-i)*sqrt(2)/2");
            }
        } else if (((6*numerator) % denominator) == 0) {
            if (6*numerator == denominator) {
                sb.append("(sqrt(3)+i)/2");
            } else if (6*numerator == 2*denominator) {
                sb.append("(1+sqrt(3)*i)/2");
            } else if (6*numerator == 4*denominator) {
                sb.append("(-1+sqrt(3)*i)/2");
            } else if (6*numerator == 5*denominator) {
                sb.append("(-sqrt(3)+i)/2");
            } else if (6*numerator == -denominator) {
                sb.append("(sqrt(3)-i)/2");
            } else if (6*numerator == -2*denominator) {
                sb.append("(1-sqrt(3)*i)/2");
            } else if (6*numerator == -4*denominator) {
                sb.append("(-1-sqrt(3)*i)/2");
            } else if (6*numerator == -5*denominator) {
                sb.append("(-sqrt(3)-i)/2");
            }
        } else {
            // Any other exponent uses (-1)^(n/d) = i^(2n/d); e.g. (1,5) gives i raised to 2/5, in
            // brackets.
            Numeric c = new Fraction(2 * numerator, denominator);
            c = ((Fraction) c).simplified();
            sb.append("i^");
            if (c instanceof IntegerValue) {
                sb.append(c.format(parens));
            } else {
                sb.append("(");
                sb.append(c.format(parens));
                sb.append(")");
            }
        }

        return sb.toString();
    }

    /**
     * Multiply by another root of unity by adding the exponents.
     */
    @SneakyThrows
    protected RootOfUnity multiplyRoot(RootOfUnity e) {
        // Adds the two exponents as fractions; e.g. i·i gives 1/2 + 1/2 = 1, so the pair (1,1),
        // which formats as -1.
        Numeric n = new Fraction(numerator, denominator).add(new Fraction(e.numerator, e.denominator));
        RootOfUnity r;
        // The sum is turned back into an int pair; a result that is neither a Fraction nor an
        // IntegerValue throws CalcException, which @SneakyThrows passes on without a throws
        // clause.
        if (n instanceof Fraction) {
            r = new RootOfUnity(((Fraction) n).getNumerator().intValue(), ((Fraction) n).getDenominator().intValue());
        } else if (n instanceof IntegerValue) {
            r = new RootOfUnity(((IntegerValue) n).bigIntegerValue().intValue(), 1);
        } else {
            throw new CalcException();
        }
        r.reduceExponent();
        return r.normalized();
    }

    /**
     * Shift the exponent by an integer
     */
    public RootOfUnity shift(IntegerValue n) {
        // Adds n to the numerator only, so the exponent grows by n/denominator; e.g. (1,4) shifted
        // by 1 becomes (2,4).
        RootOfUnity r = new RootOfUnity(numerator + n.bigIntegerValue().intValue(), denominator);
        r.reduceExponent();
        return r.normalized();
    }

    @Override
    public Value evaluate(CalcContext cc) {
        Expression r;
        if (numerator == 0) {
            r = IntegerValue.ONE;
        } else if (numerator == denominator) {
            r = IntegerValue.ONE.negate();
        } else if (2*numerator == denominator) {
            r = ComplexNumber.I;
        } else if (2*numerator == -denominator) {
            r = ComplexNumber.I.negate();
        } else {
            Numeric c = new Fraction(2 * numerator, denominator);
            c = ((Fraction) c).simplified();
            r = new Power(ComplexNumber.I, c);
        }
        return r.evaluate(cc);
    }

    @Override
    public boolean matches(Expression2 e) {
        if (e instanceof RootOfUnity) {
            return equalsRoot((RootOfUnity) e);
        } else {
            return false;
        }
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public Evaluation eval(CalcContext cc) {
        return evaluate(cc);
    }

    public RootOfUnity root(IntegerValue n) {
        // Dividing the exponent by n gives an n-th root: I, stored as (1,2), with n = 2 becomes
        // (1,4). An n of 0 makes the denominator 0, and reduceExponent then throws
        // ArithmeticException.
        RootOfUnity r = new RootOfUnity(numerator, denominator*n.bigIntegerValue().intValue());
        r.reduceExponent();
        return r.normalized();
    }

    protected boolean equalsRoot(RootOfUnity e) {
        // Compares the stored pair exactly, with no gcd reduction, so (1,2) and (2,4) are not
        // equal.
        return denominator == e.denominator && numerator == e.numerator;
    }

    @Override
    public us.evveno.algebra.poly.Expression multiply(us.evveno.algebra.poly.Expression e) {
        if (e instanceof RootOfUnity) {
            return multiplyRoot((RootOfUnity) e);
        } else {
            return super.multiply(e);
        }
    }

    @Override
    public Expression2 normalize() {
        return toGeneric();
    }

    @Override
    public Expression toGeneric() {
        // Exponents not matched below, including unlisted multiples of a quarter or sixth, come
        // back as this root unchanged.
        Expression g = this;
        if (numerator == 0) {
            g = IntegerValue.ONE;
        } else if (numerator == denominator) {
            g = IntegerValue.ONE.negate();
        } else if (2*numerator == denominator) {
            g = ComplexNumber.I;
        } else if (2*numerator == -denominator) {
            g = ComplexNumber.I.negate();
        } else if (((4*numerator) % denominator) == 0) {
            RadicalTerm r = new RadicalTerm(IntegerValue.TWO, 2);
            Fraction half = new Fraction(1, 2);
            if (4*numerator == denominator) {
                // For 1/4 the result is (r + i·r)·1/2; the other three quarter cases flip the sign
                // of one or both parts.
                g = new SumExpression(r, new Product(ComplexNumber.I).multiply(r)).multiplyBy((Value) half);
            } else if (4*numerator == 3*denominator) {
                g = new SumExpression(r.negate(), new Product(ComplexNumber.I).multiply(r)).multiplyBy((Value) half);
            } else if (4*numerator == -denominator) {
                g = new SumExpression(r, new Product(ComplexNumber.I).multiply(r).negate()).multiplyBy((Value) half);
            } else if (4*numerator == -3*denominator) {
                g = new SumExpression(r.negate(), new Product(ComplexNumber.I).multiply(r).negate()).multiplyBy((Value) half);
            }
        } else if (((6*numerator) % denominator) == 0) {
            RadicalTerm r = new RadicalTerm(IntegerValue.THREE, 2);
            Fraction half = new Fraction(1, 2);
            if (6*numerator == denominator) {
                // For 1/6 the result is (r + i)·1/2; for ±1/3 and ±2/3, r multiplies i instead,
                // matching the strings in format.
                g = new SumExpression(r, new Product(ComplexNumber.I)).multiplyBy((Value) half);
            } else if (6*numerator == 2*denominator) {
                g = new SumExpression(new Product(ComplexNumber.I).multiply(r), new Product(IntegerValue.ONE)).multiplyBy((Value) half);
            } else if (6*numerator == 4*denominator) {
                g = new SumExpression(new Product(ComplexNumber.I).multiply(r), new Product(IntegerValue.ONE.negate())).multiplyBy((Value) half);
            } else if (6*numerator == 5*denominator) {
                g = new SumExpression(r.negate(), new Product(ComplexNumber.I)).multiplyBy((Value) half);
            } else if (6*numerator == -denominator) {
                g = new SumExpression(r, new Product(ComplexNumber.I.negate())).multiplyBy((Value) half);
            } else if (6*numerator == -2*denominator) {
                g = new SumExpression(new Product(ComplexNumber.I.negate()).multiply(r), new Product(IntegerValue.ONE)).multiplyBy((Value) half);
            } else if (6*numerator == -4*denominator) {
                g = new SumExpression(new Product(ComplexNumber.I.negate()).multiply(r), new Product(IntegerValue.ONE.negate())).multiplyBy((Value) half);
            } else if (6*numerator == -5*denominator) {
                g = new SumExpression(r.negate(), new Product(ComplexNumber.I.negate())).multiplyBy((Value) half);
            }
        }
        return g;
    }

    @Override
    public us.evveno.algebra.poly.Expression share() {
        return normalized();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RootOfUnity) {
            return equalsRoot((RootOfUnity) o);
        } else {
            return false;
        }
    }

    @Override
    public us.evveno.algebra.poly.Expression copy() {
        return copyRoot();
    }

    @Override
    public int getDegree() {
        // Returns -1 when the root is -1 (|n mod 2d| = d, e.g. (1,1)) or when the numerator is
        // negative, e.g. (-1,2); otherwise 1, e.g. (1,2) or (0,1).
        return (Math.abs(numerator % (2 * denominator)) == denominator
                || numerator < 0) ? -1 : 1;
    }

    @Override
    public us.evveno.algebra.poly.Expression negate() {
        return negateRoot();
    }

    /**
     * Return 1/this.
     */
    @Override
    public us.evveno.algebra.poly.Expression reciprocal() {
        // For a value on the unit circle 1/z equals its conjugate, so the exponent is just
        // negated.
        return conjugate();
    }

    @Override
    public us.evveno.algebra.poly.Expression simplify() {
        // A plain Value is wrapped as a one-factor Product, a root left unchanged goes into a new
        // Product through addRoot with 1, and anything else, such as a SumExpression, is cast as
        // it is.
        Expression g = toGeneric();
        us.evveno.algebra.poly.Expression r;
        if (g instanceof Value) {
            r = new Product((Value) g);
        } else if (g instanceof RootOfUnity) {
            Product p = new Product();
            p.addRoot((us.evveno.algebra.poly.Expression) g, 1);
            r = p;
        } else {
            r = (us.evveno.algebra.poly.Expression) g;
        }
        return r;
    }

    /**
     * Bring the numerator into the range (-denominator, denominator].
     */
    protected void reduceExponent() {
        // Java's % keeps the dividend's sign, giving a value in (-2d, 2d), and the shifts below
        // move it into (-d, d] for a positive denominator. E.g. (5,2): 5 % 4 = 1; (-3,2): -3 % 4 =
        // -3, then +4 gives 1.
        numerator = (numerator % (2 * denominator));
        if (numerator > denominator) {
            numerator -= (2 * denominator);
        } else if (numerator <= -denominator) {
            numerator += (2 * denominator);
        }
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    /**
     * Return the negated root.
     */
    public RootOfUnity negateRoot() {
        // Adding denominator adds 1 to the exponent, which multiplies by -1: (1,2) becomes (3,2),
        // reduced to (-1,2), which is -i.
        RootOfUnity r = new RootOfUnity(numerator + denominator, denominator);
        r.reduceExponent();
        return r.normalized();
    }

    /**
     * Return the conjugate of this root
     */
    public RootOfUnity conjugate() {
        // For -1, (1,1) becomes (-1,1), and reduction brings it back to (1,1).
        RootOfUnity r = new RootOfUnity(-numerator, denominator);
        r.reduceExponent();
        return r.normalized();
    }
    
    public String toExponentString() {
        // Prints the stored pair as it is, unsimplified.
        return "i^" + numerator + "/" + denominator;
    }

    public RootOfUnity copyRoot() {
        return new RootOfUnity(numerator, denominator);
    }
    
    /**
     * Returns this instance itself; multiplyRoot, shift, root, negateRoot, conjugate and share all
     * pass their results through it.
     */
    public RootOfUnity normalized() {
        return this;
    }
}
