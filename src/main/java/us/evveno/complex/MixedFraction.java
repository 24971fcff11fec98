/*
 * Extends Fraction to show values as a whole number plus a proper fraction, such as 2 1/3. A value
 * built from a whole part stores that part and keeps the numerator as the combined improper value,
 * so the arithmetic inherited from Fraction sees an ordinary fraction. A value built from a
 * fraction alone has no whole part and is split on the fly in format, precedence, getWholePart and
 * isMixed.
 */
package us.evveno.complex;

import java.math.BigInteger;

public class MixedFraction extends Fraction {
    /**
     * The whole part as given, or null when the value is built from a Fraction alone.
     */
    private IntegerValue whole;

    /**
     * Copies only the two values; the labels of f are not taken over.
     */
    public MixedFraction( Fraction f ) {
        super( f.numerator, f.denominator );
    }

    public MixedFraction( IntegerValue whole, Fraction f ) {
        // Combines |whole|*d + n and then applies the whole part's sign: whole -2 with 1/3 gives
        // 7, then -7/3.
        super( whole.value.abs().multiply( f.denominator ).add( f.numerator ),
                f.denominator );
        if ( whole.signum() < 0 ) {
            numerator = numerator.negate();
        }
        this.whole = whole;
        this.numeratorLabel = f.numeratorLabel;
        this.denominatorLabel = f.denominatorLabel;
    }

    // Overrides

    @Override
    public String format( boolean justify ) {
        if ( whole != null ) {
            // Recovers the fraction part: -7 - (-2*3) = -1, which is negated to 1 for a negative
            // whole, so the output is "-2 1/3".
            BigInteger n = numerator.subtract( whole.value.multiply( denominator ) );
            if ( whole.signum() < 0 ) {
                n = n.negate();
            }
            Fraction f = new Fraction( new IntegerValue( n, numeratorLabel ),
                    new IntegerValue( denominator, denominatorLabel ) );
            return whole.format( justify ) + " " + f.format( justify );
        }
        else if ( numerator.abs().compareTo( denominator ) >= 0
                && denominator.signum() != 0 ) {
            // Return Mixed Format
            // First Part (Whole Number)
            BigInteger quotrem[] = numerator.divideAndRemainder( denominator );
            Fraction f = new Fraction( new IntegerValue( quotrem[1] ),
                    new IntegerValue( denominator ) );
            return quotrem[1].signum() >= 0 ? new IntegerValue( quotrem[0] )
                    .format( justify ) + " " + f.format( justify )
                    : new IntegerValue( quotrem[0] ).format( justify ) + " "
                    + f.format( justify ).substring( 1 );
        }
        else {
            return super.format( justify );
        }
    }

    @Override
    public int precedence() {
        // Mixed output gets precedence 10 instead of the 140 that Fraction uses.
        return whole == null
                && ( numerator.abs().compareTo( denominator ) < 0 || denominator
                .signum() == 0 ) ? super.precedence() : 10;
    }

    public IntegerValue getWholePart() {
        IntegerValue result;
        if ( this.whole != null ) {
            result = this.whole;
        }
        else if ( numerator.abs().compareTo( denominator ) >= 0
                && denominator.signum() != 0 ) {
            // The whole part is the truncated quotient, so -7/3 gives -2.
            BigInteger quotrem[] = numerator.divideAndRemainder( denominator );
            result = new IntegerValue( quotrem[0] );
        }
        else {
            result = IntegerValue.ZERO;
        }
        return result;
    }

    public boolean isMixed() {
        return whole != null
                || ( denominator.signum() != 0 && numerator.abs().compareTo(
                        denominator.abs() ) >= 0 );
    }

}
