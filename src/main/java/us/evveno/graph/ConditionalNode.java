/*
 * Wraps a matrix expression whose entries are read as key/result pairs: collectPairs evaluates the
 * root, stores each key as a computed value and keeps its result unevaluated, and getKey,
 * getResult and pairCount expose the pairs by index. Formatting, matching, precedence and value
 * type defer to the root, while substitute, simplify, normalize and replace rebuild the node
 * around a changed root. Evaluating or differentiating the node directly throws CalcException.
 */
package us.evveno.graph;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.VectorExpr;

class ConditionalNode implements Expression {
	private List<us.evveno.complex.Value> keys;
	private List<Expression> values;
	private us.evveno.matrix.Expression root;
	private Variable env;

	public ConditionalNode(us.evveno.matrix.Expression root, Variable env) {
		this.keys = new ArrayList<us.evveno.complex.Value>();
		this.values = new ArrayList<Expression>();
		this.root = root;
		this.env = env;
	}

	@Override
	public String format(boolean allowIncomplete) {
		return root.format(allowIncomplete);
	}

	@Override
	public Expression differentiate(Variable var) {
		throw sneakyThrow(new CalcException());
	}

	@Override
	public Expression2 replace(Variable var, Expression2 e) {
		return substitute(var, e);
	}

	@Override
	public us.evveno.complex.Value evaluate(CalcContext ctx) {
		throw sneakyThrow(new CalcException("No such value"));
	}

	@Override
	public boolean matches(Expression2 e) {
		return root.matches(e);
	}

	@Override
	public int precedence() {
		return root.precedence();
	}

	@Override
	public Expression substitute(Variable var, Expression2 value) {
		us.evveno.matrix.Expression root = this.root.substitute(var,
				value);
		// When the root is unchanged this node is returned with any pairs it already collected; a
		// new node starts with empty lists.
		return this.root == root ? this
				: new ConditionalNode(root, env);
	}

	public us.evveno.complex.Value getKey(int index) {
		return keys.get(index);
	}

	public Expression getResult(int index) {
		return values.get(index);
	}

	@Override
	public Evaluation eval(CalcContext ctx) {
		// evaluate always throws, so eval never returns normally.
		us.evveno.complex.Value result = evaluate(ctx);
		return result;
	}

	/**
	 * Each call appends, so calling it twice duplicates every pair.
	 */
	protected void collectPairs(CalcContext ctx) {
		MatrixValue e = root.evaluate(ctx);
		if (e instanceof VectorExpr) {
			VectorExpr v = (VectorExpr) e;
			// Entries pair up as (0,1), (2,3) and so on; with five entries i takes only 0 and 2,
			// so the trailing entry is dropped.
			for (int i = 0; i < v.getColumnCount() - 1; i += 2) {
				keys.add(v.getEntry(i).evaluate(ctx));
				values.add(v.getEntry(i + 1));
			}
		} else if (e instanceof RowMatrix) {
			RowMatrix m = (RowMatrix) e;
			for (int j = 0; j < m.getRowCount(); j++) {
				VectorExpr v = m.getRow(j);
				// Rows with fewer than two entries are skipped, and columns past the second are
				// ignored.
				if (v.getColumnCount() >= 2) {
					keys.add(v.getEntry(0).evaluate(ctx));
					values.add(v.getEntry(1));
				}
			}
		}
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	public int pairCount() {
		return keys.size();
	}

	@Override
	public ValueType valueType() {
		return root.valueType();
	}

	@Override
	public Expression simplify() {
		us.evveno.matrix.Expression root = this.root.simplify();
		return this.root == root ? this
				: new ConditionalNode(root, env);
	}

	// Throws the given exception without the caller having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so any Throwable passes through; the RuntimeException
		// return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
