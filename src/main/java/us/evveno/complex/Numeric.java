/*
 * Supplies the shared dispatch for real-number types. Each Value-typed operation checks whether
 * the operand is Numeric and, if so, calls the typed abstract method that a subclass implements.
 * For a non-Numeric operand, addition and multiplication are handed to that operand. Subtraction,
 * division and equality first coerce this number to the operand's type, so the original order is
 * kept. Normalizing, simplifying and negating all route through normalized and negative.
 */
package us.evveno.complex;

import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.collections.ComparableExpr;

/**
 * Base class of real numbers; arithmetic between two of them is done by the
 * typed methods, other operands are coerced or asked to do the operation.
 */
abstract public class Numeric extends Value implements Comparable, ComparableExpr {

    @Override
    public int compareExpr( ComparableExpr other ) throws CalcException {
        // Non-number operands compare themselves against this one, and the result is negated.
        return other instanceof Numeric ? compareValue( (Numeric) other )
                : -other.compareExpr( this );
    }

    @Override
    public Value coerce( Value n2 ) {
        return n2 instanceof Numeric ? coerce( (Numeric) n2 ) : n2;
    }

    public abstract Numeric coerce( Numeric number );

    @Override
    public Value add( Value that ) {
        return that instanceof Numeric ? add( (Numeric) that ) : that
                .add( this );
    }

    public abstract Numeric add( Numeric that );

    @Override
    public Value subtract( Value operand ) {
        // Order matters here, so this number is converted to the operand's type instead of letting
        // the operand subtract.
        return operand instanceof Numeric ? subtract( (Numeric) operand )
                : operand.coerce( this ).subtract( operand );
    }

    public abstract Numeric subtract( Numeric operand );

    @Override
    public int compareTo( Object _that ) {
        // Assume that _that is a Numeric
        Numeric that = (Numeric) _that;
        return compareValue( that );
    }

    @Override
    public Expression2 normalize() {
        return normalized();
    }

    @Override
    public Value multiply( Value operand ) {
        return operand instanceof Numeric ? multiply( (Numeric) operand )
                : operand.multiply( this );
    }

    public abstract Numeric divide( Numeric operand );

    @Override
    public Value divide( Value operand ) {
        return operand instanceof Numeric ? divide( (Numeric) operand )
                : operand.coerce( this ).divide( operand );
    }

    public abstract Numeric multiply( Numeric operand );

    public abstract int compareValue( Numeric that );

    @Override
    protected boolean equalsNumber( Value _that ) {
        // Equality is by value through compareValue, so 1/2 equals 2/4 and IntegerValue 2 equals
        // 2/1.
        return ( _that instanceof Numeric ) ? compareValue( (Numeric) _that ) == 0
                : _that.coerce( this ).equalsNumber( _that );
    }

    public Numeric normalized() {
        // Identity by default. normalize, simplified and simplify all call this method, so a
        // subclass overrides only this one.
        return this;
    }

    @Override
    public Numeric simplified() {
        return normalized();
    }

    @Override
    public us.evveno.function.Expression simplify() {
        return normalized();
    }

    public abstract Numeric negative();

    @Override
    public Numeric negate() {
        return negative();
    }
}
