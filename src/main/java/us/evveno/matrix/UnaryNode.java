/*
 * Base for named one-operand functions on matrix expressions. Subclasses supply three hooks:
 * evaluateValue maps a computed matrix to the result, rebuild turns a simplified operand into a
 * node or value, and rebuildWith is called when substitution changes the operand. evaluate,
 * toMatrix and simplify each reject a null operand with CalcException and rethrow any failure
 * unchanged through sneakyThrow.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.nodes.FunctionNode;

public abstract class UnaryNode extends FunctionNode<Expression, MatrixValue>implements Expression {

	public UnaryNode(String name, Expression operand) {
		super(name, operand);
	}

	public MatrixValue evaluate(CalcContext ctx) {
		try {
			if (operand == null) {
				throw new CalcException();
			}
			// evaluate computes the operand with the context, while toMatrix uses the operand's
			// toMatrix without one; both then go through the same evaluateValue.
			return evaluateValue(operand.evaluate(ctx));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	protected abstract MatrixValue evaluateValue(MatrixValue value) throws CalcException;

	protected abstract Expression rebuild(Expression expr) throws CalcException;

	public Expression2 replace(us.evveno.expr.Variable name, Expression2 replacement) {
		return substitute(name, replacement);
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	public Expression substitute(us.evveno.expr.Variable name, Expression2 replacement) {
		// This is an identity comparison: if substitution returns the same operand object, this
		// node is returned unchanged; any other object triggers rebuildWith.
		Expression newOperand = operand.substitute(name, replacement);
		if (newOperand != operand)
			return rebuildWith(newOperand);
		else
			return this;
	}

	protected abstract Expression rebuildWith(Expression operand2);

	public Expression2 normalize() {
		return simplify();
	}

	public ValueType valueType() {
		return ValueType.Matrix;
	}

	public Expression simplify() {
		try {
			if (operand == null) {
				throw new CalcException();
			}
			// The operand is simplified before rebuild sees it, so subclasses receive an already
			// reduced argument.
			return rebuild(operand.simplify());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public MatrixValue toMatrix() {
		try {
			if (operand == null) {
				throw new CalcException();
			}
			return evaluateValue(operand.toMatrix());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
