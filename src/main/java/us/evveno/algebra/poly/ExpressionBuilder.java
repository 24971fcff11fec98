/*
 * Accumulates sums and products into a root expression, then hands the root out shared through
 * build(). Static create methods wrap single values or factors in a Product that is already
 * shared. Add and subtract turn a non-sum root into a SumExpression before appending; multiply
 * distributes over sums and otherwise extends the Product.
 */
package us.evveno.algebra.poly;

import us.evveno.complex.Value;
import us.evveno.function.AbstractExpression;

public class ExpressionBuilder {
	private Expression root;

	public ExpressionBuilder() {
		root = new Product();
	}

	public ExpressionBuilder(Expression root) {
		// Simplifies first, then copies if the result is shared, so later in-place edits do not
		// alter an expression held elsewhere.
		this.root = root.simplify().copyOnWrite();
	}

	public static Expression create(AbstractExpression h1) {
		return new Product(h1).share();
	}

	public static Expression create(AbstractExpression h1, Expression h) {
		return new Product(h1, h).share();
	}

	public static Expression create(AbstractExpression h1, Value c) {
		return new Product(h1, create(c)).share();
	}

	public static Expression create(Value c) {
		return new Product(c).share();
	}

	public Expression build() {
		return root.share();
	}

	public ExpressionBuilder add(Expression h2) {
		if (root instanceof SumExpression) {
			var s1 = (SumExpression) root;
			s1.addExpr(h2, false);
		} else {
			// The old root is shared before being wrapped, because the new SumExpression holds it
			// as a term.
			root = new SumExpression(root.share());
			((SumExpression) root).addExpr(h2, false);
		}
		return this;
	}

	public ExpressionBuilder subtract(Expression h2) {
		if (root instanceof SumExpression) {
			var s1 = (SumExpression) root;
			s1.addExpr(h2, true);
		} else {
			root = new SumExpression(root.share());
			((SumExpression) root).addExpr(h2, true);
		}
		return this;
	}

	public ExpressionBuilder multiply(Expression h2) {
		var result = this;
		if (root instanceof SumExpression) {
			var s1 = (SumExpression) root;
			s1.distribute(h2);
		} else if (h2 instanceof SumExpression) {
			var s1 = (SumExpression) h2;
			// A sum with a single term is unwrapped, and that term is multiplied into the root as
			// a plain factor.
			if (s1.termCount() == 1) {
				result = multiply((Expression) s1.getTerms().get(0));
			} else {
				// The operand is shallow-copied before distribute() so the caller's SumExpression
				// stays as it was; the old root becomes a shared factor of each term.
				var s2 = s1.shallowCopy();
				s2.distribute(root.share());
				root = s2;
			}
		} else if (root instanceof Product) {
			var p1 = (Product) root;
			root = p1.applyTo(h2);
		} else {
			root = new Product().multiply(root.share()).multiply(h2);
		}
		return result;
	}
}
