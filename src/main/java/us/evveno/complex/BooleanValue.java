/*
 * Represents a constant boolean inside the expression system. It is its own evaluation, reduction
 * and normal form, and substituting a variable never changes it. The constructor is private, so
 * TRUE and FALSE are the only instances, and tests by identity and by value agree. Where a number
 * is needed, getValue maps the flag to 1 or 0, and getExpression wraps that number as a scalar
 * matrix.
 */
package us.evveno.complex;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Reducible;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.ScalarExpr;

/**
 * Boolean Value
 * 
 */
public class BooleanValue implements Reducible, Evaluation {

    public final static BooleanValue FALSE = new BooleanValue(false);
    
    public final static BooleanValue TRUE = new BooleanValue(true);
    
    protected boolean value;
    
    /**
     * Private so that only the two constants can exist; getValue relies on this when it tests this
     * == TRUE.
     */
    private BooleanValue(boolean b) {
        value = b;
    }

    @Override
    public ValueType valueType() {
        return ValueType.Boolean;
    }

    @Override
    public String format(boolean appendType) {
        return Boolean.toString(value);
    }
    
    @Override
    public BooleanValue evaluate(CalcContext context) {
        return this;
    }

    @Override
    public Reducible reduce() {
        return this;
    }

    @Override
    public BooleanValue replace(Variable variable, Expression2 term) {
        return this;
    }

    /**
     * A structural match holds only for another BooleanValue with the same flag. Any other
     * expression type gives false, even one whose numeric value is 1 or 0.
     */
    @Override
    public boolean matches(Expression2 expr) {
        if( expr instanceof BooleanValue ) {
            return equalsValue((BooleanValue)expr);
        }
        return false;
    }
    
    protected boolean equalsValue(BooleanValue bv) {
        return value == bv.value;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return self();
    }

    @Override
    public Expression2 normalize() {
        return self();
    }

    /**
     * TRUE becomes integer 1 and FALSE becomes integer 0, so a boolean can take part in numeric
     * arithmetic.
     */
    @Override
    public Value getValue() {
        if( this == TRUE ) {
            return IntegerValue.ONE;
        }
        return IntegerValue.ZERO;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj instanceof BooleanValue ) {
            return equalsValue((BooleanValue)obj);
        }
        return false;
    }
    
    @Override
    public MatrixValue getExpression() {
        return new ScalarExpr(getValue());
    }
    
    public BooleanValue self() {
        return this;
    }
    
    public boolean booleanValue() {
        return value;
    }
    
    /**
     * Uses the same two constants as java.lang.Boolean.hashCode, so equal flags always give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        return format(false);
    }
}
