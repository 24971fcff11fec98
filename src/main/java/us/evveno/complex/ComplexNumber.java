/*
 * Holds a complex value as a pair of real numerics and implements its arithmetic, formatting and
 * ordering. Each binary operation branches on the concrete type of its operand. A real operand is
 * applied after this number's parts are coerced to the operand's type. A complex operand is
 * combined part by part after cross-coercion, so both sides share one representation. Every
 * operation builds a new instance. simplified reduces a number with a zero imaginary part to that
 * real part, while simplify drops parts that are negligible in double precision.
 */
package us.evveno.complex;

import java.util.Comparator;

import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.function.Expression;

/**
 * Complex Number Pair: a + b i
 * 
 */
public class ComplexNumber extends Value {

    final public static ComplexNumber ZERO = new ComplexNumber(IntegerValue.ZERO, IntegerValue.ZERO);
    
    final public static ComplexNumber ONE = new ComplexNumber(IntegerValue.ONE, IntegerValue.ZERO);
    
    final public static ComplexNumber I = new ComplexNumber(IntegerValue.ZERO, IntegerValue.ONE);
    
    /**
     * Orders values by real part, then by imaginary part. A non-complex value counts as having
     * imaginary part zero, and a value that is not a Numeric fails the cast with
     * ClassCastException.
     */
    final public static Comparator<Value> COMPARATOR = new Comparator<Value>() {

        @Override
        public int compare(Value first, Value second) {
            Numeric a, b;
            if( first instanceof ComplexNumber ) {
                a = ((ComplexNumber)first).getReal();
                b = ((ComplexNumber)first).getImag();
            } else {
                a = (Numeric)first;
                b = IntegerValue.ZERO;
            }
            Numeric c, d;
            if( second instanceof ComplexNumber ) {
                c = ((ComplexNumber)second).getReal();
                d = ((ComplexNumber)second).getImag();
            } else {
                c = (Numeric)second;
                d = IntegerValue.ZERO;
            }
            int v = a.compareValue(c);
            return v != 0 ? v : b.compareValue(d);
        }
    };
    
    /** Real Part **/
    protected Numeric real;
    
    /** Imaginary Part **/
    protected Numeric imag;
    
    public ComplexNumber(Numeric a, Numeric b) {
        real = a;
        imag = b;
    }
    
    /**
     * With a zero imaginary part, only the real part is printed. With a zero real part, the result
     * is i, -i or the imaginary text followed by i. Otherwise the number is bracketed; for
     * example, real 3 and imaginary -2 print "(3-2i)", because the imaginary text already starts
     * with a minus sign.
     */
    @Override
    public String format(boolean appendType) {
        String im = imag.toString();
        if( RealMath.isZero(imag) ) {
            return real.toString();
        } else {
            String rl = real.toString();
            if( RealMath.isZero(real) ) {
                if( RealMath.isOne(imag) ) {
                    return "i";
                } else if( im.equals("-1")) {
                    return "-i";
                } else {
                    return im + "i";
                }
            } else {
                if( im.equals("-1")) {
                    return "(" + rl + "-i)";
                } else if( im.startsWith("-") ) {
                    return "(" + rl + im + "i)";
                } else if( im.equals("1")) {
                    return "(" + rl + "+i)";
                } else {
                    return "(" + rl + "+" + im + "i)";
                }
            }
        }
    }

    /**
     * Widens a real value to a complex one whose zero imaginary part matches it: integer zero for
     * integers and fractions, decimal zero for decimals, and a double 0 for doubles. Any other
     * value comes back unchanged.
     */
    @Override
    public Value coerce(Value value) {
        if( value instanceof IntegerValue ) {
            return new ComplexNumber((Numeric)value, IntegerValue.ZERO);
        } else if( value instanceof Fraction ) {
            return new ComplexNumber((Numeric)value, IntegerValue.ZERO);
        } else if( value instanceof DecimalValue ) {
            return new ComplexNumber((Numeric)value, DecimalValue.ZERO);
        } else if( value instanceof DoubleValue ) {
            return new ComplexNumber((Numeric)value, new DoubleValue(0));
        }
        return value;
    }

    /**
     * A number with a zero imaginary part takes the precedence of its real part. Otherwise a bare
     * i gives 200, any other pure imaginary value gives 140, and a number with both parts gives
     * 190.
     */
    @Override
    public int precedence() {
        return RealMath.isZero(imag) ? real.precedence() : 
            (RealMath.isZero(real) ? (RealMath.isOne(imag) ? 200 : 140) : 190);
    }

    @Override
    public Value add(Value value) {
        Value a = this.real;
        Value b = this.imag;
        Value c, d;
        // An integer is added straight to the real part. The other real types first coerce the
        // real part to their own type, so the sum is computed in that representation. The
        // imaginary part is kept as it is.
        if( value instanceof IntegerValue ) {
            c = a.add(value);
            d = b;
        } else if( value instanceof Fraction ) {
            Fraction d0 = (Fraction)value;
            c = d0.coerce(a).add(value);
            d = b;
        } else if( value instanceof DecimalValue ) {
            DecimalValue d0 = (DecimalValue)value;
            c = d0.coerce(a).add(value);
            d = b;
        } else if( value instanceof DoubleValue ) {
            DoubleValue d0 = (DoubleValue)value;
            c = d0.coerce(a).add(value);
            d = b;
        } else if( value instanceof ComplexNumber ) {
            ComplexNumber c0 = (ComplexNumber)value;
            // Each part is coerced to the type of the matching operand part before the two are
            // added.
            c = c0.real.coerce(a).add(c0.real);
            d = c0.imag.coerce(b).add(c0.imag);
        } else {
            throw new CalcException();
        }
        return new ComplexNumber((Numeric)c, (Numeric)d);
    }

    @Override
    public Value subtract(Value value) {
        Value a = this.real;
        Value b = this.imag;
        Value c, d;
        if( value instanceof IntegerValue ) {
            c = a.subtract(value);
            d = b;
        } else if( value instanceof Fraction ) {
            Fraction d0 = (Fraction)value;
            c = d0.coerce(a).subtract(value);
            d = b;
        } else if( value instanceof DecimalValue ) {
            DecimalValue d0 = (DecimalValue)value;
            c = d0.coerce(a).subtract(value);
            d = b;
        } else if( value instanceof DoubleValue ) {
            DoubleValue d0 = (DoubleValue)value;
            c = d0.coerce(a).subtract(value);
            d = b;
        } else if( value instanceof ComplexNumber ) {
            ComplexNumber c0 = (ComplexNumber)value;
            c = c0.real.coerce(a).subtract(c0.real);
            d = c0.imag.coerce(b).subtract(c0.imag);
        } else {
            throw new CalcException();
        }
        return new ComplexNumber((Numeric)c, (Numeric)d);
    }

    @Override
    public Expression2 normalize() {
        return simplified();
    }

    @Override
    public Value multiply(Value value) {
        return multiplyBy(value);
    }

    @Override
    public Value divide(Value value) {
        Value a = this.real;
        Value b = this.imag;
        Value c, d;
        // A zero divisor is handled in double arithmetic on the real part alone, so the result is
        // a real value rather than a complex one.
        if( RealMath.isZero(value) ) {
            return RealMath.fromDouble(RealMath.toDouble(real) / 0);
        } else if( value instanceof IntegerValue ) {
            c = a.divide(value);
            d = b.divide(value);
        } else if( value instanceof Fraction ) {
            Fraction c0 = (Fraction)value;
            c = c0.coerce(a).divide(value);
            d = c0.coerce(b).divide(value);
        } else if( value instanceof DecimalValue ) {
            DecimalValue c0 = (DecimalValue)value;
            c = c0.coerce(a).divide(value);
            d = c0.coerce(b).divide(value);
        } else if( value instanceof DoubleValue ) {
            DoubleValue c0 = (DoubleValue)value;
            c = c0.coerce(a).divide(value);
            d = c0.coerce(b).divide(value);
        } else if( value instanceof ComplexNumber ) {
            // Uses (a+bi)/(c+di) = ((ac+bd) + (bc-ad)i)/(c²+d²), after coercing this number's
            // parts to the types of both divisor parts. Example: for (1+2i)/(3+4i) the denominator
            // is 25, the real part is (3+8)/25 = 11/25 and the imaginary part is (6-4)/25 = 2/25.
            ComplexNumber c0 = (ComplexNumber)value;
            Value ac = c0.real.coerce(a);
            Value bc = c0.imag.coerce(ac);
            Value ad = c0.real.coerce(b);
            Value bd = c0.imag.coerce(ad);
            Numeric denom = c0.real.multiply(c0.real).add(c0.imag.multiply(c0.imag));
            c = bc.multiply(c0.real).add(bd.multiply(c0.imag)).divide(denom);
            d = bd.multiply(c0.real).subtract(bc.multiply(c0.imag)).divide(denom);
        } else {
            throw new CalcException();
        }
        return new ComplexNumber((Numeric)c, (Numeric)d);
    }

    /**
     * Power: this^value
     */
    @Override
    public Value pow(Value value) {
        // Exponents from 1 to 1000 use exact binary exponentiation, and the bitLength test ensures
        // intValue did not wrap a larger integer. Example for n = 5 (binary 101): result = base
        // and n = 4; base is squared and n = 2; base is squared to base^4 and n = 1; result =
        // base·base^4, n reaches 0, and the loop stops before a needless squaring.
        if( value instanceof IntegerValue ) {
            int n = ((IntegerValue)value).value.intValue();
            if( n > 0 && n <= 1000 && ((IntegerValue)value).value.bitLength() < 20 ) {
                ComplexNumber result = ONE;
                ComplexNumber base = this;
                while( n > 0 ) {
                    if( (n & 1) != 0 ) { //odd
                        result = result.multiplyBy(base);
                        n--;
                        if( n == 0 ) {
                            break;
                        }
                    }
                    base = base.multiplyBy(base);
                    n >>= 1;
                }
                return result;
            }
        }
        // Every other exponent (zero, negative, fractional or complex) goes through polar form in
        // doubles. With this = r·e^(is) and exponent k+li, the modulus is r^k·e^(-ls) and the
        // angle is l·ln r + k·s.
        double a = RealMath.toDouble(real);
        double b = RealMath.toDouble(imag);
        double r = Math.hypot(a, b);
        double s = Math.atan2(b, a);
        double k, l;
        
        if( value instanceof Numeric ) {
            k = RealMath.toDouble(value);
            l = 0;
        } else {
            k = RealMath.toDouble(((ComplexNumber)value).real);
            l = RealMath.toDouble(((ComplexNumber)value).imag);
        }
        double c = Math.pow(r,k)*Math.exp(-l*s);
        // A zero modulus, such as zero raised to a positive real power, returns integer zero
        // instead of a complex result.
        if( c == 0 ) {
            return IntegerValue.ZERO;
        }
        double d = l*Math.log(r) + k*s;
        double c2 = Math.cos(d);
        double d2 = Math.sin(d);
        return new ComplexNumber(new DoubleValue(c2*c), new DoubleValue(d2*c)).simplify();
    }

    /**
     * @return simplified expression
     */
    @Override
    public Value simplified() {
        // A new instance is built only when normalizing changed a part, checked by identity, so a
        // number that is already normal returns itself.
        Value expr = this;
        if( RealMath.isZero(imag) ) {
            expr = real.normalized();
        } else {
            Numeric a = real.normalized();
            Numeric b = imag.normalized();
            if( a != real || b != imag ) {
                expr = new ComplexNumber(a, b);
            }
        }
        return expr;
    }

    /**
     * A complex operand is compared part by part by value. A real operand equals this only when
     * the imaginary part is zero and the real part matches it.
     */
    @Override
    protected boolean equalsNumber(Value expr) {
        if( expr instanceof ComplexNumber ) {
            ComplexNumber c = (ComplexNumber)expr;
            return real.compareValue(c.real) == 0 && imag.compareValue(c.imag) == 0;
        } else if( RealMath.isZero(imag) ) {
            return real.equalsNumber(expr);
        }
        return false;
    }

    public ComplexNumber negated() {
        return new ComplexNumber(real.negative(),  imag.negative());
    }

    /**
     * Computes (a+bi)(c+di) = (ac-bd) + (ad+bc)i. This number's parts are coerced to both operand
     * parts' types and then to each other, so all four products share one representation. A real
     * operand scales both parts instead.
     */
    public ComplexNumber multiplyBy(Value expr) {
        Value a = this.real;
        Value b = this.imag;
        Value c, d;
        if( expr instanceof IntegerValue ) {
            c = a.multiply(expr);
            d = b.multiply(expr);
        } else if( expr instanceof Fraction ) {
            Fraction c0 = (Fraction)expr;
            c = c0.coerce(a).multiply(expr);
            d = c0.coerce(b).multiply(expr);
        } else if( expr instanceof DecimalValue ) {
            DecimalValue c0 = (DecimalValue)expr;
            c = c0.coerce(a).multiply(expr);
            d = c0.coerce(b).multiply(expr);
        } else if( expr instanceof DoubleValue ) {
            DoubleValue c0 = (DoubleValue)expr;
            c = c0.coerce(a).multiply(expr);
            d = c0.coerce(b).multiply(expr);
        } else if( expr instanceof ComplexNumber ) {
            ComplexNumber c0 = (ComplexNumber)expr;
            Value ac = c0.real.coerce(a);
            Value bc = c0.imag.coerce(ac);
            Value ad = c0.real.coerce(b);
            Value bd = c0.imag.coerce(ad);
            Value rc = bd.coerce(bc);
            c = rc.multiply(c0.real).subtract(bd.multiply(c0.imag));
            d = bd.multiply(c0.real).add(rc.multiply(c0.imag));
        } else {
            throw new CalcException();
        }
        return new ComplexNumber((Numeric)c, (Numeric)d);
    }

    @Override
    public int hashCode() {
        return real.hashCode() ^ imag.hashCode();
    }

    /**
     * @return the conjugate
     */
    public ComplexNumber conjugate() {
        return new ComplexNumber(real, imag.negative());
    }

    /**
     * @return simplified expression
     */
    public Value simplify() {
        // Compares the parts as doubles and drops a part smaller than 5e-14 of the other. Example:
        // real 1 with imaginary 1e-16 gives a ratio of 1e-16, so only the real part is returned.
        // When the real part is zero, the imaginary part is kept over an integer zero real part.
        // When both parts are zero, the ratios are NaN, no test passes, and the number is returned
        // unchanged.
        Value expr = this;
        double a = RealMath.toDouble(real);
        double b = RealMath.toDouble(imag);
        if( Math.abs(b / a) < 5.e-14 ) {
            expr = real;
        } else if( Math.abs(a / b) < 5.e-14 ) {
            expr = new ComplexNumber(IntegerValue.ZERO, this.imag);
        }
        return expr;
    }

    /**
     * @return the real
     */
    public Numeric getReal() {
        return real;
    }

    /**
     * @return the imag
     */
    public Numeric getImag() {
        return imag;
    }

    public Expression toExpression() {
        return simplified();
    }

    /**
     * A pure imaginary number takes the sign of its imaginary part; otherwise the real part
     * decides the sign.
     */
    @Override
    public int signum() {
        return RealMath.isZero(real) ? imag.signum() : real.signum();
    }

    @Override
    public Value negate() {
        return negated();
    }
}
