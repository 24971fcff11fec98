/*
 * Base for relations between two scalar Expression operands. Evaluation subtracts right from left,
 * evaluates the simplified difference and hands it to the subclass's evaluateNumber. When that
 * difference is non-zero but smaller than 1e-12, both sides are instead evaluated separately and
 * passed to evaluateNumbers. Reduction simplifies both sides and lets the subclass's create either
 * fold the relation to a Boolean or build a new node; normalize is the same as reduce. Any
 * failure, checked or not, propagates unchanged through rethrow.
 */
package us.evveno.expr;

import us.evveno.function.Expression;
import us.evveno.function.Subtract;
import us.evveno.complex.BooleanValue;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.graph.MathService;

public abstract class RelationalOp implements Reducible {
    protected Expression left;
    protected Expression right;

    public RelationalOp(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String format(boolean wrap) {
        StringBuilder bldr = new StringBuilder();
        if (left.precedence() >= this.precedence()) {
            bldr.append(left.format(wrap));
        } else {
            bldr.append("(");
            bldr.append(left.format(wrap));
            bldr.append(")");
        }
        bldr.append(symbol());
        if (right.precedence() > this.precedence()) {
            bldr.append(right.format(wrap));
        } else {
            bldr.append("(");
            bldr.append(right.format(wrap));
            bldr.append(")");
        }
        return bldr.toString();
    }

    protected abstract Reducible create(Expression left, Expression right) throws CalcException;

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}
	
    @Override
    public BooleanValue evaluate(CalcContext context) {
    	try {
	        // A null side fails with a message-less CalcException before any arithmetic is done.
	        if (left == null) {
	            throw new CalcException();
	        }
	        if (right == null) {
	            throw new CalcException();
	        }
	        // The real part of this difference decides both which path is taken and, through
	        // evaluateNumber, the result.
	        Value diff = new Subtract(left, right).simplify().evaluate(context);
	        double real = RealMath.toDouble(diff);
	   
			// Worked cases: a difference of 0.5, of exactly 0, or NaN goes to evaluateNumber,
			// while a difference of 3e-13 falls into the else branch.
			if (Double.isNaN(real) || Math.abs(real) >= 1e-12 || real == 0) {
				return evaluateNumber(diff);
			} else {
				// Tiny non-zero difference: compare both sides directly
		        Value lvalue = left.evaluate(context);
		        if (!(left instanceof Value)) {
        			// A side that is not already a constant Value has its evaluated result
        			// re-expressed in MathService.defaultContext's mode; literal Value sides are
        			// used as evaluated.
        			lvalue = (Numeric) RealMath.withMode(lvalue, MathService.defaultContext);
		        }
		        Value rvalue = right.evaluate(context);
		        if (!(right instanceof Value)) {
        			rvalue = (Numeric) RealMath.withMode(rvalue, MathService.defaultContext);
		        }
		        return evaluateNumbers(rvalue.coerce(lvalue), rvalue);
			}
    	} catch (Throwable t) {
    		throw rethrow(t);
    	}
    }

	protected abstract BooleanValue evaluateNumber(Value diff) throws CalcException;

	protected abstract BooleanValue evaluateNumbers(Value leftValue, Value rightValue) throws CalcException;

    @Override
    public boolean matches(Expression2 expression) {
        return (expression instanceof RelationalOp) ? equalsRelational((RelationalOp) expression) : false;
    }

    protected boolean equalsRelational(RelationalOp binaryExpr) {
        return symbol().equals(binaryExpr.symbol()) && left.matches(binaryExpr.getLeft()) && right.matches(binaryExpr.getRight());
    }

    @Override
    public RelationalOp replace(Variable variable, Expression2 expr) {
        // Uses substitute on the scalar sides and rebuilds through createOp, which in the
        // subclasses shown always builds a node and, unlike create, never folds to a Boolean.
        Expression leftEx = left.substitute(variable, expr);
        Expression rightEx = right.substitute(variable, expr);
        if (leftEx != left || rightEx != right) {
            return createOp(leftEx, rightEx);
        } else {
            return this;
        }
    }

    protected abstract RelationalOp createOp(Expression leftEx, Expression rightEx);

    @Override
	public Reducible reduce() {
    	try {
	        if (left == null) {
	            throw new CalcException();
	        }
	        if (right == null) {
	            throw new CalcException();
	        }
	        // The subclass's create receives the simplified sides; in LessOrEqual, for example,
	        // two Numeric results fold straight to TRUE or FALSE.
	        return create(left.simplify(), right.simplify());
    	} catch (Throwable t) {
    		throw rethrow(t);
    	}
	}

    @Override
    public Expression2 normalize() {
		// Normalizing a relation can therefore return a Boolean result instead of a relation node.
		return reduce();
    }

	public abstract String symbol();

    @Override
    public boolean equals(Object obj) {
    	return (obj instanceof RelationalOp)? equalsRelational((RelationalOp) obj) : false;
    }

    public Expression getLeft() {
        return left;
    }
    
    public Expression getRight() {
        return right;
    }

    @Override
    public ValueType valueType() {
        return ValueType.Boolean;
    }

    @Override
    public String toString() {
    	return format(false);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
