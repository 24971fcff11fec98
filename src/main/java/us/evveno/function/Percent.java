/*
 * Models the postfix percent operator. A value is divided by 100 when evaluated, or when its
 * simplified operand is already a value; otherwise the node is kept around the simplified operand.
 * Formatting chooses between a bare % suffix and a multiplication by 1%.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;

public class Percent extends UnaryOperator {

	public static final ValueMapper valueOp = new ValueMapper() {
		
		@Override
		public us.evveno.complex.Value apply(us.evveno.complex.Value value) {
			// The operand value is divided by an integer 100. Tuple operands are mapped element
			// by element through ValueMapper.
			return value.divide(new IntegerValue(100L));
		}
	};
	
	public Percent(Expression operand) {
		super(operand);
	}

	@Override
	public String format(boolean symbolic) {
		StringBuilder s = new StringBuilder();
		if (operand.precedence() >= precedence()) {
			s.append(operand.format(symbolic));
		} else {
			s.append("(").append(operand.format(symbolic)).append(")");
		}
		if (operand instanceof IntegerValue
				|| operand instanceof DecimalValue) {
			s.append("%");
		} else {
			s.append("*1%");
		}
		return s.toString();
	}
	
	@Override
	protected Expression chainRule(Expression operand) {
		return RealMath.isZero(operand) ? IntegerValue.ZERO
				: new Percent(operand);
	}

	@Override
	public us.evveno.complex.Value evaluate(CalcContext context) {
		return valueOp.build(operand, context);
	}
	
	@Override
	public Evaluation eval(CalcContext cc) {
		return evaluate(cc);
	}

	@Override
	protected Expression wrapOperand(Expression operand) {
		return new Percent(operand);
	}

	@Override
	public String getSymbol() {
		return "%";
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public Expression2 normalize() {
		return simplify();
	}

	@Override
	public Expression simplify() {
		Expression result;
		Expression operand = this.operand.simplify();
		if (operand instanceof us.evveno.complex.Value) {
			result = valueOp.apply(
					(us.evveno.complex.Value) operand);
		} else {
			result = new Percent(operand);
		}
		return result;
	}
}
