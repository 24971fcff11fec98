/*
 * Computes a finite product over a variable stepped by 1. initialValue checks the bounds, assigns
 * the evaluated lower bound to the variable in the context and starts the total at 1. hasNext,
 * nextValue or nextTerm, and advance then read and update that same binding on each step, so
 * initialValue has to run first. Values are multiplied by combineValues and symbolic terms by
 * combine; e.g. k from 1 to 3 of k gives 1·1·2·3 = 6 and stops when k reaches 4.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.matrix.MatrixOps;

public class Product extends IterativeFunction {

	private Variable variable;
	private Expression lowerBound;
	private Expression upperBound;
	
	public Product(Variable variable, Expression lowerBound, Expression upperBound, Expression body) {
		super("product", body);
		this.variable = variable;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public Product(Expression2 f, Expression upperBound, Expression body) {
		super("product", body);
		// The first bracket may take three forms. k=a sets both fields. A bare variable leaves the
		// lower bound null. Anything else becomes the lower bound via MatrixOps.asMatrix and
		// leaves no variable. A relation whose left side is not a Variable also leaves the
		// variable null.
		if (f instanceof EqualityRelation) {
			EqualityRelation rel = (EqualityRelation) f;
			Expression lhs = rel.getLeft();
			if (lhs instanceof Variable) {
				variable = (Variable) lhs;
			}
			lowerBound = rel.getRight();
		} else if (f instanceof Variable) {
			variable = (Variable) f;
		} else {
			lowerBound = MatrixOps.asMatrix(f);
		}
		this.upperBound = upperBound;
	}


	@Override
	public String format(boolean unicode) {
		StringBuilder sb = new StringBuilder();
		if (unicode) {
			sb.append("Π");
		} else {
			sb.append("product");
		}
		sb.append("[");
		// A missing variable or bound prints as ?, so an incomplete product can still be
		// formatted.
		if (variable != null) {
			sb.append(variable.format(unicode));
		} else {
			sb.append("?");
		}
		sb.append("=");
		if (lowerBound != null) {
			sb.append(lowerBound.format(unicode));
		} else {
			sb.append("?");
		}
		sb.append(", ");
		if (upperBound != null) {
			sb.append(upperBound.format(unicode));
		} else {
			sb.append("?");
		}
		sb.append("]");
		
		String f = argument.format(unicode);
		// A body that is already enclosed by one outer pair of parentheses is appended as is, so
		// it is not wrapped twice.
		if (isEnclosed(f)) {
			sb.append(f);
		} else {
			sb.append("(");
			sb.append(f);
			sb.append(")");
		}
		return sb.toString();
	}

	@Override
	protected Expression chainRule(Expression arg) throws CalcException {
		// Products have no derivative rule here, so this always throws.
		throw new CalcException();
	}

	@Override
	protected Expression combine(Expression lhs, Expression rhs) {
		return new Multiply(lhs, rhs).simplify();
	}

	@Override
	protected Value evaluateStrict(Value arg) {
		return arg;
	}

	@Override
	protected Value combineValues(Value total, Value val) {
		return val.coerce(total).multiply(val);
	}

	@Override
	protected Expression wrapOperand(Expression lhs) {
		return lhs;
	}
	
	@Override
	protected Expression withArgument(Expression arg) {
		return new Product(variable, lowerBound, upperBound, arg);
	}

	@Override
	@SneakyThrows
	protected Value initialValue(CalcContext ctx) {
		if (variable == null || lowerBound == null) {
			throw new CalcException("Precondition is missing");
		}
		Value start = lowerBound.evaluate(ctx);
		if (!(start instanceof Numeric)) {
			throw new CalcException("Expected real value");
		}
		ctx.assign(variable, start);
		// 1 is the starting total, which is the value an empty product keeps.
		return IntegerValue.ONE;
	}

	@Override
	@SneakyThrows
	protected boolean hasNext(CalcContext ctx) {
		if (upperBound == null) {
			throw new CalcException("Postcondition is missing");
		}
		// The upper bound is evaluated again on every check, not once.
		Value end = upperBound.evaluate(ctx);
		if (!(end instanceof Numeric)) {
			throw new CalcException("Expected real value");
		}

		Numeric value = (Numeric) ctx.lookup(variable);
		// The bound is inclusive: with k from 1 to 3 the check holds for 1, 2 and 3 and fails at
		// 4.
		if (value.compareValue((Numeric) end) <= 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Value nextValue(CalcContext ctx) {
		return argument.evaluate(ctx);
	}

	@Override
	protected void advance(CalcContext ctx) {
		Numeric value = (Numeric) ctx.lookup(variable);
		// The step is always 1, so a start of 0.5 with an end of 3 visits 0.5, 1.5 and 2.5.
		value = value.add(IntegerValue.ONE);
		ctx.assign(variable, value);
	}

	@Override
	protected Expression nextTerm(CalcContext ctx) {
		return argument.substitute(variable, ctx.lookup(variable)).simplify();
	}

	@Override
	public Expression2 getLowerBound() {
		// Rebuilds the first bracket in a shape the constructor accepts: the lower bound alone,
		// the variable alone, or variable = lower bound.
		if (variable == null) {
			return lowerBound;
		}
		if (lowerBound == null) {
			return variable;
		}
		return new EqualityRelation(variable, lowerBound);
	}

	@Override
	public Expression2 getUpperBound() {
		return upperBound;
	}

}
