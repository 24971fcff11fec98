/*
 * A scalar expression that can only be printed and compared. It formats as the name between
 * question marks, stays itself under substitution, simplification and normalization, and throws a
 * CalcException whenever it is evaluated or differentiated.
 */
package us.evveno.expr;

import us.evveno.function.Expression;
import us.evveno.complex.Value;

public class UnknownExpression implements Expression {
	private String name;

	public UnknownExpression(String name) {
		this.name = name;
	}

	@Override
	public String format(boolean wrap) {
		// For the name x the text is ?x?; a null name and an empty name both print as a lone ?.
		if (name == null || name.length() == 0) {
			return "?";
		} else {
			return "?" + name + "?";
		}
	}

    /* Calculus */
    @Override
    public Expression differentiate(Variable variable) {
        try {
            throw new CalcException("Unknown expression");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /* Substitution */
    @Override
    public Expression2 replace(Variable variable, Expression2 expr) {
        // Delegates to substitute, which returns this, so the variable is never replaced.
        return substitute(variable, expr);
    }

	@Override
	public Value evaluate(CalcContext context) {
		try {
			throw new CalcException("Unknown expression");
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public boolean matches(Expression2 expression) {
		// Matching compares the formatted text, so an unknown with a null name and one with an
		// empty name match each other.
		return (expression instanceof UnknownExpression)? format(false).equals(expression.format(false)) : false;
	}

	/**
	 * Higher than every operator precedence shown here, so format never wraps it.
	 */
	@Override
	public int precedence() {
		return 190;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	@Override
	public Expression substitute(Variable variable, Expression2 expr) {
		return this;
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	public String getName() {
		return name;
	}

	@Override
	public ValueType valueType() {
		// Reports Number even though evaluating it always throws.
		return ValueType.Number;
	}

    @Override
	public Expression simplify() {
		return this;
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
