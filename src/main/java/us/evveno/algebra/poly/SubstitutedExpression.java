/*
 * Wraps an expression as a variable whose name is the expression's own text, letting it take a
 * variable's place. Formatting, differentiation, evaluation and precedence go to the inner
 * expression. Substitution and simplification rebuild the wrapper around the changed inner
 * expression, unwrapping it once it reduces to a plain variable or value.
 */
package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.VariableKind;
import us.evveno.function.Expression;
import us.evveno.matrix.MatrixOps;
import us.evveno.complex.Value;

public class SubstitutedExpression extends us.evveno.function.Variable {
	protected Expression inner;

	public SubstitutedExpression(Expression inner) {
		super(inner.toString(), null);
		this.inner = inner;
	}
	
	@Override
	public String format(boolean verbose) {
		return inner.format(verbose);
	}

	@Override
	public Expression differentiate(Variable variable) {
		return inner.differentiate(variable);
	}

	@Override
	public Expression2 replace(Variable variable, Expression2 expr) {
		return substitute(variable, expr);
	}

	@Override
	public Value evaluate(CalcContext context) {
		return inner.evaluate(context);
	}

	protected boolean sameWrapper(SubstitutedExpression other) {
		// Two wrappers match only when both the name and the inner expression match.
		return name.equals(other.name) && inner.matches(other.inner);
	}

	@Override
	public int precedence() {
		return inner.precedence();
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	@Override
	protected boolean sameAs(Variable variable) {
		if (variable instanceof SubstitutedExpression) {
			return sameWrapper((SubstitutedExpression) variable);
		}
		return false;
	}

	@Override
	public Expression substitute(Variable variable, Expression2 value) {
		Expression result;
		// Substituting for this very wrapper gives the value passed through MatrixOps.asMatrix.
		// Otherwise the substitution goes inside; an inner result that differs by reference is
		// simplified and rewrapped unless it is a variable or value, and an unchanged one keeps
		// this object.
		if (sameAs(variable)) {
			result = MatrixOps.asMatrix(value);
		} else {
			Expression temp = inner.substitute(variable, value);
			
			if (temp != inner) {
				temp = temp.simplify();
				result = (temp instanceof Variable
					|| temp instanceof Value)
					? temp : new SubstitutedExpression(temp);
			} else {
				result = this;
			}
		}
		return result;
	}

	@Override
	public int compareWith(Variable variable) {
		// Wrappers order among themselves by name and against other variables by kind.
		if (variable instanceof SubstitutedExpression) {
			return name.compareTo(((SubstitutedExpression) variable).name);
		} else {
			return kind().compareTo(variable.kind());
		}
	}
	
	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public VariableKind kind() {
		return VariableKind.Substitute;
	}

	@Override
	public int hashCode() {
		// Uses the name alone, which sameWrapper also requires to be equal.
		return name.hashCode();
	}

	public Expression getInner() {
		return inner;
	}

	@Override
	public Expression simplify() {
		Expression temp = inner.simplify();
		return temp instanceof Variable
				|| temp instanceof Value? temp
					: new SubstitutedExpression(temp);
	}
}
