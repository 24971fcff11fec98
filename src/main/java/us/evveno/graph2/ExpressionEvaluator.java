/*
 * Evaluates an expression by binding the input variable to x in the shared calculation context and
 * then adding the optional offset. The double overload binds a DoubleValue and the long overload
 * an IntegerValue. Because each call writes into the context, the variable still holds the last x
 * afterwards.
 */
package us.evveno.graph2;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Variable;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.function.Expression;

public class ExpressionEvaluator extends Evaluator {
	private Numeric offset;
	private Expression expr;
	private CalcContext context;
	private Variable variable;

	public ExpressionEvaluator(Expression expr, CalcContext context, Variable variable) {
		this.expr = expr;
		this.context = context;
		this.variable = variable;
	}

	@Override
	public Numeric evaluate(double x) {
		// The assignment must come before evaluation so the expression sees the current x.
		context.assign(variable, new DoubleValue(x));
		try {
			Value res = expr.evaluate(context);
			if (offset != null)
				res = res.add(offset);
			// A non-Numeric result, or a CalcException whose stack trace is printed, makes the
			// method return null, so callers must handle null.
			if (res instanceof Numeric)
				return (Numeric) res;
		} catch (CalcException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Numeric evaluate(long x) {
		context.assign(variable, new IntegerValue(x));
		try {
			Value res = expr.evaluate(context);
			if (offset != null)
				res = res.add(offset);
			if (res instanceof Numeric)
				return (Numeric) res;
		} catch (CalcException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setOffset(Numeric offset) {
		this.offset = offset;
	}
}
