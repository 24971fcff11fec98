package us.evveno.complex;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.matrix.MatrixExpr2;
import us.evveno.matrix.ScalarExpr;

/**
 * Base class of numeric values in an expression tree.
 */
public abstract class Expression implements Evaluation, us.evveno.expr.function.Expression {

    /**
     * For a number this is ZERO for any variable unless a subclass overrides bindTo.
     */
    @Override
    public us.evveno.expr.function.Expression evaluateWith( Variable variable ) {
        return this.bindTo( variable );
    }

    @Override
    public Expression2 replace( Variable var, Expression2 otherLogo ) {
        return substituteValue( var, otherLogo );
    }

    @Override
    public Expression evaluate( CalcContext context ) {
        return this;
    }

    /**
     * Converts another number to the type of this number where possible.
     *
     * @param other
     *            Any number
     * @return <tt>other</tt>, converted where possible
     */
    public abstract Expression coerce( Expression other );

    @Override
    public boolean matches( Expression2 logo ) {
        // Only another number can match, and it is compared by value through equalsNumber.
        return logo instanceof Expression ? equalsNumber( (Expression) logo )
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
    public Expression bindTo( Variable var ) {
        return IntegerValue.ZERO;
    }

    public abstract Expression add2( Expression that );

    /**
     * Numbers contain no variables, so nothing is substituted.
     */
    public Expression substituteValue( Variable var, Expression2 logo ) {
        return this;
    }

    @Override
    public us.evveno.expr.function.Expression substitute( Variable var, Expression2 logo ) {
        return substituteValue( var, logo );
    }

    public abstract Expression subtract2( Expression operand );

    @Override
    public Expression2 normalize() {
        return simplified();
    }

    public abstract Expression multiply3( Expression that );

    @Override
    public Expression getValue() {
        return this;
    }

    public abstract Expression divide( Expression operand );

    @Override
    public MatrixExpr2 getExpression() {
        // Lets a number stand where a matrix expression is expected.
        return new ScalarExpr( this );
    }

    public abstract Expression pow( Expression n );

    /**
     * Identity by default. Numeric overrides it with normalize4.
     */
    public Expression simplified() {
        return this;
    }

    protected abstract boolean equalsNumber( Expression number );

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    public us.evveno.expr.function.Expression toGeneric() {
        return simplified();
    }

    @Override
    public boolean equals( Object o ) {
        // Equality is by value through equalsNumber, so each subclass decides which types it can
        // equal.
        return o instanceof Expression ? equalsNumber( (Expression) o )
                : false;
    }

    public abstract int signum2();

    public abstract Expression negate();

    @Override
    public String toString() {
        // Prints without labels being requested.
        return format2( false );
    }
}
