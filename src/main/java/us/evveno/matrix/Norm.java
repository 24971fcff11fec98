/*
 * Euclidean norm of a scalar or vector argument, built in two parallel ways: computeNorm forms a
 * symbolic result during simplification, and evaluateOperand computes a numeric Value under a
 * context. A scalar or single-entry vector becomes an absolute value. Longer vectors sum each
 * entry times itself, or times its conjugate for complex entries, and raise the sum to the power
 * 1/2. Differentiating a norm always fails.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Variable;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.function.AbsFunction;
import us.evveno.function.Multiply;
import us.evveno.function.SqrtFunction;

public class Norm extends UnaryFunction {
	/**
	 * Exponent 1/2 used to take the square root of the summed squares; e.g. entries 3 and 4 sum to
	 * 25, which is then raised to 1/2.
	 */
	private static Fraction halfExponent = new Fraction(1,2);

	public Norm(Expression argument) {
		super("norm", argument);
	}

	// Scalars and single-entry vectors reduce to an absolute value; longer vectors combine all entries.
	protected us.evveno.function.Expression computeNorm(MatrixValue expression) {
		us.evveno.function.Expression result;
		
		if (expression instanceof ScalarExpr) {
			ScalarExpr scalar = (ScalarExpr)expression;
			return new AbsFunction(scalar.getScalar());
		}
		if (expression instanceof VectorExpr) {
			VectorExpr vector = (VectorExpr)expression;
			int cols = vector.getColumnCount();
			if (cols != 1) {
				// An empty vector also takes this branch: the loop does not run and the sum stays
				// ZERO.
				us.evveno.function.Expression t = IntegerValue.ZERO;
				for (int i=0; i<cols; i++) {
					us.evveno.function.Expression u = vector.getEntry(i);
					us.evveno.function.Expression w;
					
					if (u instanceof ComplexNumber) {
						ComplexNumber c = (ComplexNumber)u;
						// Multiplying by the conjugate gives the squared modulus, e.g. 3+4i times
						// 3-4i is 25.
						w = c.multiply(c.conjugate());
					}  else if (u instanceof Numeric) {
						Numeric n = (Numeric)u;
						w = n.multiply(n);
					} else {
						w = new Multiply(u, u).simplify();
					}
					t = MatrixOps.sum(t, w, null);
				}
				// Only a fully numeric sum is raised to 1/2 directly; any symbolic part leaves a
				// simplified SqrtFunction instead.
				if (t instanceof us.evveno.complex.Value)
					result = halfExponent.coerce((us.evveno.complex.Value)t).pow(halfExponent);
				else
					result = new SqrtFunction(t).simplify();
			} else {
				result = new AbsFunction(vector.getEntry(0));
			}
		} else {
			// Matrix values other than scalars and vectors are left as an unevaluated norm.
			result = new Norm(expression);
		}
		return result;
	}

	
	@Override
	protected us.evveno.function.Expression substituteOperand(MatrixValue operand,
			Variable variable) {
		try {
			throw new CalcException();
		} catch (CalcException e) {
			throw sneakyThrow(e);
		}
	}

	
	@Override
	protected us.evveno.function.Expression simplifyWith(Expression expression) {
		return expression instanceof MatrixValue ? computeNorm((MatrixValue)expression) : new Norm(expression);
	}

	
	@Override
	protected us.evveno.function.Expression withOperand(Expression arg) {
		return new Norm(arg);
	}

	
	@Override
	protected us.evveno.complex.Value evaluateOperand(MatrixValue expression, CalcContext ctx) throws CalcException {
		if (expression instanceof ScalarExpr) {
			ScalarExpr scalar = (ScalarExpr)expression;
			return AbsFunction.evaluator.apply(scalar.getScalar().evaluate(ctx));
		}
		else if (expression instanceof VectorExpr) {
			VectorExpr vector = (VectorExpr)expression;
			int cols = vector.getColumnCount();
			if (cols != 1) {
				us.evveno.complex.Value t = IntegerValue.ZERO;
				for (int i=0; i<cols; i++) {
					us.evveno.complex.Value u = vector.getEntry(i).evaluate(ctx);
					
					if (u instanceof ComplexNumber) {
						ComplexNumber c = (ComplexNumber)u;
						t = t.add(c.multiply(c.conjugate()));
					}  else {
						t = t.add(u.multiply(u));
					}
				}
				return halfExponent.coerce(t).pow(halfExponent);
			} else {
				return AbsFunction.evaluator.apply(vector.getEntry(0).evaluate(ctx));
			}
		} else {
			// Unlike computeNorm, which keeps other matrix shapes symbolic, numeric evaluation
			// rejects them.
			throw new CalcException("Expected scalar or vector");
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
