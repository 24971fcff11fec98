/*
 * Adapts a general Expression2 so it can stand where a number expression
 * (us.evveno.function.Expression) is expected. Formatting, precedence and evaluation pass straight
 * to the wrapped expression, and evaluation returns the Value that its Evaluation carries.
 * differentiate, substitute and simplify first normalize or replace the inner expression and then
 * unwrap the outcome: a number expression is kept as is, a ScalarExpr becomes its scalar, and a
 * one-column VectorExpr becomes entry 0. When none of these applies, differentiate throws, while
 * substitute and simplify return a wrapper.
 */
package us.evveno.complex;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.VectorExpr;

/**
 * Wraps an arbitrary expression so that it can be used as a number
 * expression.
 */
public class ExpressionWrapper implements us.evveno.function.Expression,
        Unwrappable<Expression2> {

    /**
     * The wrapped expression, which every delegating method reads; only simplify and substitute
     * build a new wrapper around a different one.
     */
    protected Expression2 expression;

    public ExpressionWrapper( Expression2 expr ) {
        this.expression = expr;
    }

    @Override
    public String format( boolean showLabels ) {
        return expression.format( showLabels );
    }

    // us.evveno.expr.function.Expression implementation

    /**
     * @throws CalcException
     *             if the normalized expression is not a number expression
     */
    @Override
    @SneakyThrows
    public us.evveno.function.Expression differentiate( Variable variable ) {
        // Normalizing first lets a wrapped scalar or one-column vector reach its number entry.
        // @SneakyThrows lets the checked CalcException leave a method whose signature does not
        // declare it.
        Expression2 valueExpr = expression.normalize();
        us.evveno.function.Expression result;
        if ( valueExpr instanceof us.evveno.function.Expression ) {
            result = ( (us.evveno.function.Expression) valueExpr )
                    .differentiate( variable );
        }
        else if ( valueExpr instanceof ScalarExpr ) {
            result = ( (ScalarExpr) valueExpr ).getScalar().differentiate(
                    variable );
        }
        else if ( valueExpr instanceof VectorExpr
                && ( (VectorExpr) valueExpr ).getColumnCount() == 1 ) {
            result = ( (VectorExpr) valueExpr ).getEntry( 0 )
                    .differentiate( variable );
        }
        else {
            // Any other shape cannot be differentiated.
            throw new CalcException( "Not number expression" );
        }
        return result;
    }

    @Override
    public Expression2 replace( Variable var, Expression2 value ) {
        // replace and substitute share one path, so both return an unwrapped number expression
        // whenever the replaced result allows it.
        return substitute( var, value );
    }

    @Override
    public Value evaluate( CalcContext context ) {
        // Evaluates the inner expression and returns only the Value that its Evaluation carries.
        return expression.eval( context ).getValue();
    }

    @Override
    public boolean matches( Expression2 other ) {
        // Only another wrapper can match, and only when the two inner expressions match; a bare
        // number equal to the inner value does not.
        return other instanceof ExpressionWrapper ? equalsWrapper( (ExpressionWrapper) other )
                : false;
    }

    protected boolean equalsWrapper( ExpressionWrapper other ) {
        return expression.matches( other.expression );
    }

    @Override
    public int precedence() {
        return expression.precedence();
    }

    @Override
    public Evaluation eval( CalcContext context ) {
        // eval and evaluate give the same Value.
        return evaluate( context );
    }

    @Override
    public us.evveno.function.Expression substitute( Variable var,
            Expression2 replacement ) {
        // Unwraps in the same order as simplify, but a result that is not a number stays
        // wrapped instead of throwing.
        Expression2 resultExpr = expression.replace( var, replacement );
        us.evveno.function.Expression result;
        if ( resultExpr instanceof us.evveno.function.Expression ) {
            result = (us.evveno.function.Expression) resultExpr;
        }
        else if ( resultExpr instanceof ScalarExpr ) {
            result = ( (ScalarExpr) resultExpr ).getScalar();
        }
        else if ( resultExpr instanceof VectorExpr
                && ( (VectorExpr) resultExpr ).getColumnCount() == 1 ) {
            result = ( (VectorExpr) resultExpr ).getEntry( 0 );
        }
        else {
            result = new ExpressionWrapper( resultExpr );
        }
        return result;
    }

    @Override
    public Expression2 normalize() {
        // normalize is simplify here, so normalizing a wrapper also unwraps it where possible.
        return simplify();
    }

    @Override
    public boolean equals( Object o ) {
        // Equality uses the same test as matches, comparing the inner expressions through their
        // matches.
        return o instanceof ExpressionWrapper ? equalsWrapper( (ExpressionWrapper) o )
                : false;
    }

    @Override
    public int hashCode() {
        // Equality follows the wrapped expression's matches, so a constant keeps hashing consistent with it.
        return ExpressionWrapper.class.getName().hashCode();
    }

    @Override
    public ValueType valueType() {
        // Reported as a number whatever the inner expression's own type is.
        return ValueType.Number;
    }

    // Unwrappable interface

    @Override
    public Expression2 unwrap() {
        // Returns the stored expression as is, without normalizing it.
        return expression;
    }

    /**
     * Normalizes the wrapped expression and unwraps the result to a number
     * expression where possible.
     */
    @Override
    public us.evveno.function.Expression simplify() {
        Expression2 valueExpr = expression.normalize();
        us.evveno.function.Expression result;
        if ( valueExpr instanceof us.evveno.function.Expression ) {
            result = (us.evveno.function.Expression) valueExpr;
        }
        else if ( valueExpr instanceof ScalarExpr ) {
            result = ( (ScalarExpr) valueExpr ).getScalar();
        }
        else if ( valueExpr instanceof VectorExpr
                && ( (VectorExpr) valueExpr ).getColumnCount() == 1 ) {
            result = ( (VectorExpr) valueExpr ).getEntry( 0 );
        }
        else if ( valueExpr != expression ) {
            // This is an identity test: a new wrapper is made only when normalize returned a
            // different object. Otherwise the same instance comes back, so repeated simplify calls
            // do not keep producing fresh wrappers.
            result = new ExpressionWrapper( valueExpr );
        }
        else {
            result = this;
        }
        return result;
    }

    @Override
    public String toString() {
        // Uses format with showLabels false.
        return format( false );
    }
}
