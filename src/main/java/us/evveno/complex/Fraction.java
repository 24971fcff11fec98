/*
 * Holds an exact rational number and does arithmetic against other Numeric values. Each operation
 * dispatches on the operand's class. IntegerValue and Fraction operands are handled exactly. An
 * exact DecimalValue is turned into a rational by RealMath.toRational and the operation is
 * retried. Anything else is left to that operand, either directly for add and multiply or after
 * coercing this fraction to its type. Results from reduce have a positive denominator and no
 * common factor, while some IntegerValue cases only build the raw fraction. The parse labels only
 * affect format; evaluate and normalized return values without them.
 */
package us.evveno.complex;

import java.math.BigInteger;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.parser.ParseInfo;

/**
 * Exact rational number kept as two BigIntegers. It is not reduced on construction, so the
 * denominator may be negative, zero or share factors with the numerator until reduce or normalized
 * runs.
 */
public class Fraction extends Numeric {
    /**
     * Kept exactly as given. compareValue and signum take the denominator's sign into account, so
     * a negative denominator still gives the right order and sign.
     */
    protected BigInteger numerator;
    protected BigInteger denominator;

    /**
     * When set, format prints the parsed text of that part instead of its value.
     */
    protected ParseInfo numeratorLabel;
    protected ParseInfo denominatorLabel;

    public Fraction( int n, int d ) {
        numerator = BigInteger.valueOf( n );
        denominator = BigInteger.valueOf( d );
    }

    public Fraction( BigInteger n, BigInteger d ) {
        numerator = n;
        denominator = d;
    }

    /**
     * Takes both parse labels as well as the values, so format can reproduce the typed text of
     * each part.
     */
    public Fraction( IntegerValue n, IntegerValue d ) {
        numerator = n.value;
        denominator = d.value;
        numeratorLabel = n.label;
        denominatorLabel = d.label;
    }

    // Overrides

    @Override
    public String format( boolean justify ) {
        // Each side prints its label text when one is set and its value otherwise; an unlabeled
        // fraction with parts 2 and 4 prints 2/4, since nothing is reduced here.
        StringBuilder toReturn = new StringBuilder();
        if ( this.numeratorLabel != null ) {
            toReturn.append( numeratorLabel.text );
        }
        else {
            toReturn.append( numerator.toString() );
        }
        toReturn.append( "/" );
        if ( denominatorLabel != null ) {
            toReturn.append( denominatorLabel.text );
        }
        else {
            toReturn.append( denominator.toString() );
        }
        return toReturn.toString();
    }

    @Override
    public Value evaluate( CalcContext context ) {
        // A labeled fraction is first copied without labels, so normalized cannot hand back the
        // labeled instance itself. An unlabeled one normalizes directly.
        return numeratorLabel != null ? new Fraction( this.numerator,
                this.denominator ).normalized() : this.normalized();
    }

    /**
     * Brings n/d to lowest terms with a positive denominator, and returns an IntegerValue when the
     * denominator becomes 1. For example, 6/-4 flips to -6/4 and the gcd 2 gives -3/2, while 4/-2
     * ends as IntegerValue -2.
     */
    protected Numeric reduce( BigInteger n, BigInteger d ) {
        Numeric result;
        // 0/d with a nonzero d is zero. 0/0 falls through to the else branch, where the gcd is 0
        // and the division is skipped, so it stays 0/0.
        if ( n.signum() == 0 && d.signum() != 0 ) {
            result = IntegerValue.ZERO;
        }
        else {
            if ( d.signum() < 0 ) {
                n = n.negate();
                d = d.negate();
            }
            BigInteger gcd = n.gcd( d );
            if ( gcd.signum() != 0 ) {
                n = n.divide( gcd );
                d = d.divide( gcd );
            }
            if ( BigInteger.ONE.equals( d ) ) {
                result = new IntegerValue( n );
            }
            else {
                result = new Fraction( n, d );
            }
        }
        return result;
    }

    /**
     * @param number
     *            A IntegerValue or fraction
     * @return a Fraction equal in value to an IntegerValue, otherwise the
     *         number itself
     */
    @Override
    public Numeric coerce( Numeric number ) {
        // Turns k into k/1 so the Fraction branches of the arithmetic can take it; other numbers
        // pass through unchanged.
        return ( number instanceof IntegerValue ) ? new Fraction(
                ( (IntegerValue) number ).value, BigInteger.ONE ) : number;
    }

    @Override
    public int precedence() {
        // Fixed precedence 140, lower than the 200 that Value gives by default.
        return 140;
    }

    @Override
    public Evaluation eval( CalcContext context ) {
        return this.evaluate( context );
    }

    @Override
    public Numeric add( Numeric number ) {
        Numeric result;
        if ( number instanceof IntegerValue ) {
            // k is added as k*d over the same denominator, without reducing: 1/2 + 1 gives 3/2,
            // and 1/2 + 0 gives a new 1/2.
            BigInteger n = numerator.add( ( (IntegerValue) number ).value
                    .multiply( denominator ) );
            result = new Fraction( n, denominator );
        }
        else if ( number instanceof Fraction ) {
            Fraction f = (Fraction) number;
            // Cross-multiplies and reduces: 1/2 + 1/3 gives (3+2)/6 = 5/6, and 1/2 + 1/2 gives
            // 4/4, which reduces to IntegerValue 1.
            result = reduce(
                    numerator.multiply( f.denominator ).add(
                            f.numerator.multiply( denominator ) ),
                    denominator.multiply( f.denominator ) );
        }
        else if ( number instanceof DecimalValue
                && !( (DecimalValue) number ).isApproximate() ) {
            // Convert decimal to fraction and retry
            result = add( RealMath.toRational( (DecimalValue) number ) );
        }
        else {
            // Addition commutes, so the other operand's own add does the work.
            result = number.add( this );
        }
        return result;
    }

    @Override
    public Numeric subtract( Numeric number ) {
        Numeric result;
        if ( number instanceof IntegerValue ) {
            // As in add, k*d is subtracted over the same denominator and nothing is reduced: 1/2 -
            // 1 gives -1/2.
            BigInteger n = numerator.subtract( ( (IntegerValue) number ).value
                    .multiply( denominator ) );
            result = new Fraction( n, denominator );
        }
        else if ( number instanceof Fraction ) {
            Fraction f = (Fraction) number;
            // 1/2 - 1/3 gives (3-2)/6, which is already in lowest terms as 1/6.
            result = reduce(
                    numerator.multiply( f.denominator ).subtract(
                            f.numerator.multiply( denominator ) ),
                    denominator.multiply( f.denominator ) );
        }
        else if ( number instanceof DecimalValue
                && !( (DecimalValue) number ).isApproximate() ) {
            // Convert decimal to fraction and retry
            result = subtract( RealMath.toRational( (DecimalValue) number ) );
        }
        else {
            // Subtraction does not commute, so this fraction is converted to the operand's type
            // first and the order this - number is kept.
            result = number.coerce( this ).subtract( number );
        }
        return result;
    }

    @Override
    public Expression2 normalize() {
        return this.normalized();
    }

    @Override
    public Numeric divide( Numeric number ) {
        Numeric result;
        if ( number instanceof IntegerValue ) {
            // Only the denominator grows and nothing is reduced: (1/2)/3 gives 1/6. Dividing by 0
            // gives n/0, which normalized turns into an infinity.
            BigInteger d = denominator.multiply( ( (IntegerValue) number ).value );
            result = new Fraction( numerator, d );
        }
        else if ( number instanceof Fraction ) {
            Fraction f = (Fraction) number;
            // (a/b) / (c/d) is a*d over b*c, reduced: (1/2)/(3/4) gives 4/6 and then 2/3. reduce
            // also moves a sign from a negative c into the numerator.
            result = reduce( numerator.multiply( f.denominator ),
                    denominator.multiply( f.numerator ) );
        }
        else if ( number instanceof DecimalValue
                && !( (DecimalValue) number ).isApproximate() ) {
            // Convert decimal to fraction and retry
            result = this.divide( RealMath.toRational( (DecimalValue) number ) );
        }
        else {
            // As in subtract, the operand keeps the divisor role after this fraction is coerced to
            // its type.
            result = number.coerce( this ).divide( number );
        }
        return result;
    }

    @Override
    public Numeric multiply( Numeric number ) {
        Numeric result;
        if ( number instanceof IntegerValue ) {
            BigInteger n = numerator.multiply( ( (IntegerValue) number ).value );
            // Scaling the numerator and reducing lets the integer cancel: (1/6)*3 gives 3/6, which
            // reduces to 1/2, and (1/3)*3 gives IntegerValue 1.
            result = reduce( n, denominator );
        }
        else if ( number instanceof Fraction ) {
            Fraction f = (Fraction) number;
            BigInteger n = numerator.multiply( f.numerator );
            BigInteger d = denominator.multiply( f.denominator );
            // (2/3)*(3/4) gives 6/12, which reduces to 1/2.
            result = reduce( n, d );
        }
        else if ( number instanceof DecimalValue
                && !( (DecimalValue) number ).isApproximate() ) {
            // Convert decimal to fraction and retry
            result = multiply( RealMath.toRational( (DecimalValue) number ) );
        }
        else {
            // Multiplication commutes, so the other operand computes it.
            result = number.multiply( this );
        }
        return result;
    }

    @Override
    public int compareValue( Numeric number ) {
        int compareResult;
        if ( number instanceof IntegerValue ) {
            // Compares n with k*d, and flips the result when d is negative.
            BigInteger multiple = ( (IntegerValue) number ).value.multiply( denominator );
            compareResult = numerator.compareTo( multiple ) * ( denominator.signum() < 0 ? -1 : 1 );
        }
        else if ( number instanceof Fraction ) {
            Fraction f = (Fraction) number;
            // Cross-multiplication reverses the order when exactly one denominator is negative,
            // so the result is then flipped. For example, 1/2 against 2/3 compares 3 with 4.
            BigInteger n1 = numerator.multiply( f.denominator );
            BigInteger n2 = f.numerator.multiply( denominator );
            compareResult = n1.compareTo( n2 )
                    * ( denominator.signum() * f.denominator.signum() < 0 ? -1 : 1 );
        }
        else {
            // Other types compare themselves against this fraction, and the sign is flipped to
            // keep the this-versus-number order.
            compareResult = -number.compareValue( this );
        }
        return compareResult;
    }

    @Override
    public Value pow( Value n ) {
        Value result;
        if ( n instanceof IntegerValue ) {
            // An exponent outside the int range is treated as out of range by the check below.
            int power = ( (IntegerValue) n ).value.bitLength() < 32
                    ? ( (IntegerValue) n ).value.intValue() : -1;
            // Exact powers only for small non-negative exponents
            if ( power < 0 || power > 1000 ) {
                // Falls back to the Numeric form that RealMath.toValue gives for this fraction,
                // whose pow takes the out-of-range exponent.
                Numeric operand = RealMath.toValue( this );
                result = operand.pow( n );
            }
            else {
                // Raises both parts separately without reducing, so (2/4)^2 gives 4/16 and any
                // fraction to the power 0 gives 1/1.
                BigInteger num = numerator.pow( power );
                BigInteger denom = denominator.pow( power );
                result = new Fraction( num, denom );
            }
        }
        else if ( n instanceof Fraction ) {
            // A fractional exponent also goes through RealMath.toValue, as does a decimal one in
            // the next branch.
            Numeric operand = RealMath.toValue( this );
            result = operand.pow( n );
        }
        else if ( n instanceof DecimalValue ) {
            Numeric operand = RealMath.toValue( this );
            result = operand.pow( n );
        }
        else {
            // Other exponent types convert this fraction to their own type and raise it there.
            result = n.coerce( this ).pow( n );
        }
        return result;
    }

    @Override
    public Numeric normalized() {
        // Starts from this and replaces it only when a simpler or unlabeled form is needed, so an
        // unlabeled fraction that is already reduced comes back as the same object.
        Numeric result = this;
        // A zero denominator becomes a signed infinity DoubleValue: 3/0 gives positive and -3/0
        // negative. 0/0 stays a fraction and is copied only to drop labels.
        if ( denominator.signum() == 0 ) {
            if ( numerator.signum() > 0 ) {
                result = new DoubleValue( Double.POSITIVE_INFINITY );
            }
            else if ( numerator.signum() < 0 ) {
                result = new DoubleValue( Double.NEGATIVE_INFINITY );
            }
            else if ( numeratorLabel != null ) {
                result = new Fraction( numerator, denominator );
            }
        }
        else if ( numerator.signum() == 0 ) {
            result = IntegerValue.ZERO;
        }
        else if ( BigInteger.ONE.equals( denominator ) ) {
            // A denominator of exactly 1 gives an integer: 5/1 becomes IntegerValue 5.
            result = new IntegerValue( numerator );
        }
        else {
            BigInteger n = numerator;
            BigInteger d = denominator;

            // The gcd is never negative and is unchanged by the sign flip below, so dividing by it
            // keeps the signs that flip sets.
            BigInteger g = n.gcd( d );
            // A negative denominator always goes on to division, even with gcd 1, so its sign
            // moves to the numerator. For example, 3/-1 becomes -3/1, and since g equals the new
            // d, the result is IntegerValue -3.
            if ( denominator.signum() < 0 ) {
                n = n.negate();
                d = d.negate();
            }
            else if ( g.equals( BigInteger.ONE ) ) {
                // A positive denominator with gcd 1 means the fraction is already reduced. Only a
                // labeled instance is copied, and the method returns early.
                if ( numeratorLabel != null ) {
                    result = new Fraction( numerator, denominator );
                }
                return result;
            }
            n = n.divide( g );
            // When g equals the positive denominator, the fraction is whole: 6/3 has g 3 and gives
            // IntegerValue 2. Otherwise, 4/6 has g 2 and gives 2/3.
            if ( g.equals( d ) ) {
                result = new IntegerValue( n );
            }
            else {
                d = d.divide( g );
                result = new Fraction( n, d );
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the stored parts as they are, without reducing them first.
        return numerator.hashCode() ^ denominator.hashCode();
    }

    public BigInteger gcd() {
        // BigInteger.gcd is never negative, and it is 0 only for 0/0.
        return numerator.gcd( denominator );
    }

    /**
     * This fraction does not need to be reduced, since the result of negating a
     * reduced fraction is a reduced fraction.
     */
    public Fraction negated() {
        // The copy keeps the same denominator and carries no labels.
        return new Fraction( numerator.negate(), denominator );
    }


    public BigInteger getNumerator() {
        return numerator;
    }

    public BigInteger getDenominator() {
        return denominator;
    }

    public ParseInfo getNumeratorLabel() {
        return numeratorLabel;
    }

    @Override
    public us.evveno.function.Expression simplify() {
        return this.normalized();
    }

    @Override
    public Numeric negative() {
        return this.negated();
    }

    public ParseInfo getDenominatorLabel() {
        return denominatorLabel;
    }

    @Override
    public int signum() {
        // Product of the two signs, with a zero denominator counted as positive: 3/-4 gives -1,
        // -3/0 gives -1 and 0/5 gives 0.
        return numerator.signum() * ( denominator.signum() == 0 ? 1 : denominator.signum() );
    }
}
