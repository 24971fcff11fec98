package us.evveno.complex;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.ScalarExpr;

/**
 * Base class of numeric values in an expression tree.
 */
public abstract class Value implements Evaluation, us.evveno.function.Expression {

    /**
     * The derivative of a number is ZERO for any variable unless a subclass overrides derivative.
     */
    @Override
    public us.evveno.function.Expression differentiate( Variable variable ) {
        return this.derivative( variable );
    }

    @Override
    public Expression2 replace( Variable var, Expression2 replacement ) {
        return substituteValue( var, replacement );
    }

    @Override
    public Value evaluate( CalcContext context ) {
        return this;
    }

    /**
     * Converts another number to the type of this number where possible.
     *
     * @param other
     *            Any number
     * @return <tt>other</tt>, converted where possible
     */
    public abstract Value coerce( Value other );

    @Override
    public boolean matches( Expression2 other ) {
        // Only another number can match, and it is compared by value through equalsNumber.
        return other instanceof Value ? equalsNumber( (Value) other )
                : false;
    }

    @Override
    public int precedence() {
        // Default rank of plain numbers. Fraction lowers it to 140.
        return 200;
    }

    @Override
    public Evaluation eval( CalcContext context ) {
        return evaluate( context );
    }

    /**
     * A constant number yields zero here.
     */
    public Value derivative( Variable var ) {
        return IntegerValue.ZERO;
    }

    public abstract Value add( Value that );

    /**
     * Numbers contain no variables, so nothing is substituted.
     */
    public Value substituteValue( Variable var, Expression2 replacement ) {
        return this;
    }

    @Override
    public us.evveno.function.Expression substitute( Variable var, Expression2 replacement ) {
        return substituteValue( var, replacement );
    }

    public abstract Value subtract( Value operand );

    @Override
    public Expression2 normalize() {
        return simplified();
    }

    public abstract Value multiply( Value that );

    @Override
    public Value getValue() {
        return this;
    }

    public abstract Value divide( Value operand );

    @Override
    public MatrixValue getExpression() {
        // Lets a number stand where a matrix expression is expected.
        return new ScalarExpr( this );
    }

    public abstract Value pow( Value n );

    /**
     * Identity by default. Numeric overrides it with normalized.
     */
    public Value simplified() {
        return this;
    }

    protected abstract boolean equalsNumber( Value number );

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    public us.evveno.function.Expression simplify() {
        return simplified();
    }

    @Override
    public boolean equals( Object o ) {
        // Equality is by value through equalsNumber, so each subclass decides which types it can
        // equal.
        return o instanceof Value ? equalsNumber( (Value) o )
                : false;
    }

    public abstract int signum();

    public abstract Value negate();

    @Override
    public String toString() {
        // Prints without labels being requested.
        return format( false );
    }
}
