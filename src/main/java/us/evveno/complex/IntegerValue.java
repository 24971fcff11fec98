/*
 * Represents an exact integer of any size, optionally tied to the parsed text it came from.
 * Arithmetic against another IntegerValue stays exact, and division builds a Fraction and
 * normalizes it. Any other operand either does the operation itself or receives this value coerced
 * to its type. evaluate, eval, normalize and simplify all drop the label, while equals and
 * hashCode look only at the number.
 */
package us.evveno.complex;

import java.math.BigInteger;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.parser.ParseInfo;

/**
 * Exact integer of any size. The label keeps the parsed text for format.
 */
public class IntegerValue extends Numeric {
    /**
     * Shared unlabeled constants, so copy and stripLabel return them unchanged.
     */
    public static final IntegerValue ZERO = new IntegerValue( 0L );
    public static final IntegerValue ONE = new IntegerValue( 1L );
    public static final IntegerValue TWO = new IntegerValue( 2L );
    public static final IntegerValue THREE = new IntegerValue( 3L );

    protected BigInteger value;
    /**
     * Parsed text used only by format; it plays no part in arithmetic, equality or hashing.
     */
    protected ParseInfo label;

    public IntegerValue( long n ) {
        value = BigInteger.valueOf( n );
    }

    public IntegerValue( BigInteger n ) {
        value = n;
    }

    public IntegerValue( BigInteger n, ParseInfo label ) {
        value = n;
        this.label = label;
    }

    // Overrides

    @Override
    public String format( boolean justify ) {
        return this.label != null ? this.label.text : value.toString();
    }

    @Override
    public Value evaluate( CalcContext context ) {
        return copy( context );
    }

    @Override
    public Numeric coerce( Numeric number ) {
        // Returns the other number unchanged, so nothing is ever converted into IntegerValue here.
        return number;
    }

    @Override
    public Evaluation eval( CalcContext context ) {
        return copy( context );
    }

    /**
     * Composes a new IntegerValue that is the addition of this and the passed in
     * IntegerValue.
     *
     * @param number The second operand
     * @return The sum of the two operands
     */
    @Override
    public Numeric add( Numeric number ) {
        // Non-integer operands add this value themselves, relying on addition commuting.
        return number instanceof IntegerValue ? new IntegerValue(
                value.add( ( (IntegerValue) number ).value ) )
                : ( number = number.add( this ) );
    }

    public IntegerValue copy( CalcContext context ) {
        // A labeled value is copied without its label, and an unlabeled one, such as ZERO, is
        // returned itself; the context is not read.
        return label != null ? new IntegerValue( value ) : this;
    }

    /**
     * Composes a new IntegerValue that is the difference of this and the passed in
     * IntegerValue.
     *
     * @param number
     *            The second operand
     * @return The difference between the two operands
     */
    @Override
    public Numeric subtract( Numeric number ) {
        // Subtraction does not commute, so this value is converted to the operand's type and the
        // order this - number is kept.
        return number instanceof IntegerValue ? new IntegerValue(
                value.subtract( ( (IntegerValue) number ).value ) )
                : number.coerce( this ).subtract( number );
    }

    @Override
    public Expression2 normalize() {
        return this.stripLabel();
    }

    @Override
    public Numeric divide( Numeric number ) {
        // Division of two integers goes through a normalized Fraction: 6/4 gives 3/2, 6/3 gives
        // IntegerValue 2, and 1/0 gives a positive infinity DoubleValue.
        return number instanceof IntegerValue ? new Fraction( value,
                ( (IntegerValue) number ).value ).normalized()
                : number.coerce( this ).divide( number );
    }

    @Override
    public Numeric multiply( Numeric number ) {
        return number instanceof IntegerValue ? new IntegerValue(
                value.multiply( ( (IntegerValue) number ).value ) )
                : number.multiply( this );
    }

    @Override
    public boolean equals( Object other ) {
        boolean eq = false;
        if ( other instanceof IntegerValue ) {
            IntegerValue that = (IntegerValue) other;
            // Only the numbers are compared, so a labeled 5 and an unlabeled 5 are equal, matching
            // hashCode, which also uses only the number.
            eq = value.equals( that.value );
        }
        return eq;
    }

    @Override
    public int compareValue( Numeric number ) {
        // For other types, the comparison is asked of the operand and negated to keep the
        // this-versus-number order.
        return number instanceof IntegerValue ? value
                .compareTo( ( (IntegerValue) number ).value )
                : -number.compareValue( this );
    }

    @Override
    public Value pow( Value number ) {
        Value result;
        if ( number instanceof IntegerValue ) {
            IntegerValue that = (IntegerValue) number;
            // intValue keeps only the low 32 bits, so a huge exponent goes to the decimal branch.
            int power = that.value.intValue();
            // Exact powers only while the result stays small enough
            if ( power <= 0 || power > 1000 || that.value.bitLength() > 31 ) {
                // Exponents of zero or below, above 1000 or wider than 31 bits are computed by
                // DecimalValue.
                DecimalValue operand = new DecimalValue( this );
                result = operand.pow( that );
            }
            else if ( value.bitLength() * that.value.bitLength() < 10000 ) {
                // The exact power runs only while the product of the two bit lengths stays under
                // 10000. For example, 2^10 has bit lengths 2 and 4, whose product is 8, so it
                // gives 1024 exactly.
                result = new IntegerValue( value.pow( power ) );
            }
            else {
                // A base too wide for that bit-length limit also goes to DecimalValue.
                DecimalValue operand = new DecimalValue( this );
                result = operand.pow( that );
            }
        }
        else {
            // Non-integer exponents convert this value to their own type and raise it there.
            result = number.coerce( this ).pow( number );
        }
        return result;
    }

    @Override
    public Numeric normalized() {
        return this.stripLabel();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public IntegerValue stripLabel() {
        // Same rule as copy: a labeled value is copied without the label, and any other is
        // returned as is.
        return label != null ? new IntegerValue( value ) : this;
    }

    public IntegerValue negated() {
        // The negation carries no label.
        return new IntegerValue( value.negate() );
    }

    public Value factorial() throws CalcException {
        long intVal = value.longValue();

        // Negative values, values wider than 63 bits and values above 1000 throw. The bit check
        // makes longValue exact before it is compared with 1000.
        if ( value.signum() < 0 || value.bitLength() > 63 || intVal > 1000 ) {
            throw new CalcException();
        }

        // 0! is ONE. Otherwise the loop multiplies 2 through n, so 5! gives 120 and 1! leaves the
        // product at 1.
        if ( value.signum() != 0 ) {
            BigInteger product = BigInteger.ONE;
            for ( long l = 2; l <= intVal; l++ ) {
                product = product.multiply( BigInteger.valueOf( l ) );
            }
            return new IntegerValue( product );
        }
        return ONE;
    }

    public BigInteger bigIntegerValue() {
        return value;
    }

    public ParseInfo getLabel() {
        return label;
    }

    @Override
    public us.evveno.function.Expression simplify() {
        return this.stripLabel();
    }

    @Override
    public Numeric negative() {
        return this.negated();
    }

    @Override
    public int signum() {
        return value.signum();
    }
}
