package us.evveno.algebra.poly;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.algebra.Expr;
import us.evveno.algebra.Variable;
import us.evveno.expr.VariableKind;
import us.evveno.algebra.function.Node;
import us.evveno.algebra.function.Symbol;
import us.evveno.matrix.MatrixOps;
import us.evveno.algebra.number.Value;

/**
 * A Symbol standing for a whole expression. Its name is the inner expression's text, fixed at
 * construction.
 */
public class SubstitutedExpression extends Symbol {
	protected Node inner;

	public SubstitutedExpression(Node inner) {
		super(inner.toString(), null);
		this.inner = inner;
	}
	
	@Override
	public String format(boolean verbose) {
		return inner.format(verbose);
	}

	@Override
	public Node substitute(Variable variable) {
		return inner.substitute(variable);
	}

	@Override
	public Expr replace(Variable variable, Expr expr) {
		return substituteWith(variable, expr);
	}

	@Override
	public Value evaluate(CalcContext context) {
		return inner.evaluate(context);
	}

	protected boolean sameWrapper(SubstitutedExpression other) {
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

	/**
	 * Substituting this wrapper itself yields the value. Otherwise the substitution goes into
	 * inner; an identical inner returns this without simplifying again.
	 */
	@Override
	public Node substituteWith(Variable variable, Expr value) {
		Node result;
		if (sameAs(variable)) {
			result = MatrixOps.asMatrix(value);
		} else {
			Node temp = inner.substituteWith(variable, value);
			
			if (temp != inner) {
				temp = temp.simplify();
				// The result is wrapped again unless it reduced to a symbol or a value.
				result = (temp instanceof Symbol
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
		// Wrappers order by name text; anything else orders by kind.
		if (variable instanceof SubstitutedExpression) {
			return name.compareTo(((SubstitutedExpression) variable).name);
		} else {
			return kind().compareTo(variable.kind());
		}
	}
	
	@Override
	public Expr normalize() {
		return simplify();
	}

	@Override
	public VariableKind kind() {
		return VariableKind.Substitute;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public Node getInner() {
		return inner;
	}

	@Override
	public Node simplify() {
		Node temp = inner.simplify();
		return temp instanceof Symbol
				|| temp instanceof Value? temp
					: new SubstitutedExpression(temp);
	}
}
