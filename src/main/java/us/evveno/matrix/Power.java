/*
 * Matrix power node with a scalar exponent. evaluate hands both sides to PowerOp.build. toMatrix
 * converts the base with toMatrix and passes the exponent's scalar to the same PowerOp. simplify
 * simplifies both sides and computes the power at once only when the base is a concrete
 * MatrixValue and the exponent a concrete complex Value; otherwise it builds a new Power. The
 * element and create hooks of powerLazy and powerExpr throw CalcException; only their evaluate
 * overrides do any work.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.ExtendedBinaryNode;

public class Power extends BinaryExpr implements ExtendedBinaryNode<Expression, MatrixValue> {

	public static final PowerOp powerEval = new PowerOp();

	public static final MatrixElementOp powerLazy = new MatrixElementOp() {

		public MatrixValue evaluate(Expression left, Expression right) {
			MatrixValue base = left.toMatrix();
			// The cast requires the right side to be a ScalarExpr; anything else throws
			// ClassCastException.
			us.evveno.function.Expression exponent = ((ScalarExpr) right).getScalar();
			return powerEval.combine(base, exponent, null);
		}

		protected us.evveno.function.Expression apply(us.evveno.function.Expression x,
				us.evveno.function.Expression y) {
			throw sneakyThrow(new CalcException());
		}

	};

	public static final MatrixCombiner powerExpr = new MatrixCombiner() {

		protected Expression create(Expression left, Expression right) {
			throw sneakyThrow(new CalcException());
		}

		protected us.evveno.function.Expression combineElements(us.evveno.function.Expression x,
				us.evveno.function.Expression y) {
			throw sneakyThrow(new CalcException());
		}

		public Expression evaluate(Expression left, Expression right) {
			Expression simplified1 = left.simplify();
			Expression simplified2 = right.simplify();
			if (simplified1 instanceof MatrixValue) {
				MatrixValue matrix = (MatrixValue) simplified1;
				// The simplified exponent must still be a ScalarExpr, or this cast fails.
				us.evveno.function.Expression scalar = ((ScalarExpr) simplified2).getScalar();
				if (scalar instanceof us.evveno.complex.Value) {
					return powerEval.combine(matrix, scalar, null);
				}
			}
			// A symbolic base or a non-numeric exponent leaves the simplified operands in a fresh
			// Power node.
			return new Power(simplified1, (ScalarExpr) simplified2);
		}

	};

	public Power(Expression base, ScalarExpr exponent) {
		super(base, exponent);
	}

	public String format(boolean ordinal) {
		String str1 = left.format(ordinal);
		String str2 = right.format(ordinal);
		// The base is wrapped at precedence 180 or lower, so a product base prints as (A*B)^2 and
		// a power base as (A^2)^3. The exponent is wrapped only below 180.
		String str3 = left.precedence() <= 180 ? "(" + str1 + ")" : str1;
		String str4 = right.precedence() < 180 ? "(" + str2 + ")" : str2;
		return new StringBuilder().append(str3).append("^").append(str4).toString();
	}

	public MatrixValue evaluate(CalcContext t) {
		return powerEval.build(left, right, t);
	}

	protected Expression create(Expression left, Expression right) {
		return new Power(left, (ScalarExpr) right);
	}

	public int precedence() {
		return 180;
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	public String getSymbol() {
		return "^";
	}

	public Expression2 normalize() {
		return simplify();
	}

	public Expression simplify() {
		return powerExpr.evaluate(left, right);
	}

	public MatrixValue toMatrix() {
		return powerLazy.evaluate(left, right);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
