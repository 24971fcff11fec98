/*
 * Holds a polynomial-level constant factor made of a numeric coefficient and a RootOfUnity
 * exponent, kept with a non-negative coefficient: the constructor runs normalizeSign, which moves
 * a negative sign into the exponent through negateRoot. Arithmetic does not mutate; multiplying,
 * dividing, negating and reciprocals build a new PowerTerm and pass it through share. toGeneric,
 * which normalize also uses, turns the pair back into a plain value or a symbolic Multiply.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class PowerTerm extends us.evveno.algebra.poly.Expression {

    protected Numeric coefficient;
    protected RootOfUnity exponent;
    
    public PowerTerm(Numeric coefficient, RootOfUnity exponent) {
        this.coefficient = coefficient;
        this.exponent = exponent;
        normalizeSign();
    }
    
    /**
     * Moves a negative sign of the coefficient into the exponent.
     */
    protected void normalizeSign() {
        // For example, coefficient -3 with exponent r is stored as 3 with r.negateRoot().
        if (coefficient.signum() < 0) {
            coefficient = coefficient.negative();
            exponent = exponent.negateRoot();
        }
    }

    /**
     * Returns the value's display format as a string.
     * @return A new string
     */
    @Override
    public String format(boolean showOutline) {
        StringBuilder buff = new StringBuilder();
        // A zero exponent numerator means the exponent part is not printed, so the coefficient is
        // written even when it is one; the * appears only when both parts are printed.
        int numerator = exponent.getNumerator();
        if (!RealMath.isOne(coefficient) || numerator == 0) {
            String strCoefficient = coefficient.format(showOutline);
            buff.append(strCoefficient).append(numerator == 0 ? "" : "*");
        }
        if (numerator != 0) {
            buff.append(exponent.format(showOutline));
        }
        return buff.toString();
    }

    @Override
    public Expression toGeneric() {
        Expression result;
        // A zero coefficient overrides the exponent; a zero numerator leaves just the coefficient;
        // otherwise a numeric exponent is combined with the coefficient by coerce and multiply,
        // and a symbolic one goes into a simplified Multiply.
        if (RealMath.isZero((Expression) coefficient)) {
            result = IntegerValue.ZERO;
        } else if (exponent.getNumerator() == 0) {
            result = coefficient.normalized();
        } else {
            Expression expr = exponent.toGeneric();
            if (expr instanceof Value) {
                result = coefficient.coerce((Value)expr).multiply(coefficient);
            } else {
                result = new Multiply(coefficient, expr).simplify();
            }
        }
        return result;
    }

    protected us.evveno.algebra.poly.Expression multiplyTerm(PowerTerm rhs) {
        // Coefficients multiply and exponents combine with multiplyRoot; the constructor
        // normalizes the sign of the new term again.
        return new PowerTerm(rhs.coefficient.coerce(coefficient).multiply(rhs.coefficient),
                             exponent.multiplyRoot(rhs.exponent))
            .share();
    }

    protected us.evveno.algebra.poly.Expression multiplyPower(RootOfUnity power) {
        return new PowerTerm(coefficient, exponent.multiplyRoot(power))
            .share();
    }

    @Override
    public us.evveno.algebra.poly.Expression multiplyBy(Value rhs) {
        // Multiplying this factor by a number scales the coefficient, and dividing divides it.
        return rhs instanceof Numeric ? scaleByNumeric((Numeric)rhs) 
                                      : super.multiplyBy(rhs);
    }

    protected us.evveno.algebra.poly.Expression scaleByNumeric(Numeric rhs) {
        // The constructor re-normalizes the sign, so scaling coefficient 3 by -2 stores 6 and
        // negates the exponent.
        return new PowerTerm(rhs.coerce(coefficient).multiply(rhs), exponent)
            .share();
    }

    @Override
    public Value evaluate(CalcContext ctx) {
        return new Multiply(coefficient, exponent).evaluate(ctx);
    }

    @Override
    public boolean matches(Expression2 rhs) {
        return rhs instanceof PowerTerm ? equalTo((PowerTerm)rhs) : false;
    }

    @Override
    public int precedence() {
        // 170 with a unit coefficient, 130 otherwise; 130 is exactly the level at which
        // Monomial.format stops wrapping a constant in parentheses.
        return RealMath.isOne(coefficient) ? 170 : 130;
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    public us.evveno.algebra.poly.Expression divideBy(Value rhs) {
        return rhs instanceof Numeric ? divideBy((Numeric)rhs) : super.divideBy(rhs);
    }

    protected us.evveno.algebra.poly.Expression divideBy(Numeric rhs) {
       // Division also goes through the constructor, so a negative divisor flips the exponent via
       // negateRoot.
       return new PowerTerm(rhs.coerce(coefficient).divide(rhs), exponent)
           .share();
    }

    protected boolean equalTo(PowerTerm that) {
        return coefficient.matches(that.coefficient) && exponent.equalsRoot(that.exponent);
    }

    @Override
    public us.evveno.algebra.poly.Expression multiply(us.evveno.algebra.poly.Expression rhs) {
        // A RootOfUnity changes only the exponent, another PowerTerm merges both parts, and
        // anything else falls back to the superclass.
        return rhs instanceof RootOfUnity ? multiplyPower((RootOfUnity)rhs)
                                          : rhs instanceof PowerTerm ? multiplyTerm((PowerTerm)rhs)
                                                                     : super.multiply(rhs);
    }

    @Override
    public Expression2 normalize() {
        return toGeneric();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PowerTerm ? equalTo((PowerTerm)obj) : false;
    }

    @Override
    public us.evveno.algebra.poly.Expression copy() {
        return copyTerm();
    }

    @Override
    public int getDegree() {
        // Construction leaves the coefficient non-negative, so signum is 0 or 1: a zero
        // coefficient gives degree 0, otherwise the exponent's degree.
        return coefficient.signum() * exponent.getDegree();
    }
    
    @Override
    public us.evveno.algebra.poly.Expression negate() {
        // The sign is carried by the exponent, so negating flips it with negateRoot and keeps the
        // coefficient.
        return new PowerTerm(coefficient, exponent.negateRoot())
            .share();
    }
    
    @Override
    public us.evveno.algebra.poly.Expression reciprocal() {
        // Inverts the coefficient as one, coerced to the coefficient's type, divided by it, and
        // takes the exponent's conjugate.
        return new PowerTerm(coefficient.coerce(IntegerValue.ONE).divide(coefficient), 
                             exponent.conjugate())
            .share();
    }

    @Override
    public us.evveno.algebra.poly.Expression simplify() {
        // Simplifies the exponent and applies a Product built from the coefficient to it.
        return new Product(coefficient)
            .applyTo(exponent.simplify());
    }
    
    public PowerTerm copyTerm() {
        // The copy reuses both field objects; the constructor's normalizeSign changes nothing here
        // since the coefficient is already non-negative.
        return new PowerTerm(coefficient, exponent);
    }
    
    public Numeric getCoefficient() {
        return coefficient;
    }


    public RootOfUnity getExponent() {
        return exponent;
    }
    
}
