/*
 * Simplifies a sum of two already simplified operands, folding numbers through
 * AddFunction.numericOp and otherwise applying the first matching rewrite in combine.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.RadicalTerm;

public final class SumCombiner extends BinaryCombiner {
	public SumCombiner() {
		super(AddFunction.numericOp);
	}

	@Override
	public Expression combine(Expression left, Expression right) {
		Expression result = left;
		if(right instanceof Value && RealMath.isZero(right)){
			// a+0 = a
			result = left;
		}
		else if(left instanceof Value && RealMath.isZero(left)){
			// 0+a = a
			result = right;
		}
		else if(left instanceof RadicalTerm && right instanceof RadicalTerm
				&& ((RadicalTerm)left).toDebugString().equals(((RadicalTerm)right).toDebugString())){
			// combine like radicals
			RadicalTerm r1 = (RadicalTerm)left;
			RadicalTerm r2 = (RadicalTerm)right;
			// Radicals combine only when their toDebugString outputs are equal; the right
			// coefficient is then added to the left term.
			result = r1.addCoefficient(r2.getCoefficient()).simplify();
		}
		else if(PolyOps.isRationalExpression((Expression2)left)
				&& PolyOps.isRationalExpression((Expression2)right)){
			// combine rational expressions
			result = PolyOps.asPowerable((Expression2)left).plus(PolyOps.asPowerable((Expression2)right)).simplify();
		}
		else if(right instanceof Negate) {
			// A negated right operand becomes a subtraction, so x + (-y) gives x - y.
			result = new Subtract(left, ((Negate)right).getOperand()).simplify();
		}
		else if(right instanceof AddFunction) {
			AddFunction sum = (AddFunction)right;
			// Right-nested sums and differences are reassociated to the left and simplified again:
			// a + (b + c) becomes (a + b) + c, and a + (b - c) becomes (a + b) - c.
			AddFunction rl = new AddFunction(left, sum.getLeft());
			AddFunction result2 = new AddFunction(rl, sum.getRight());
			result = result2.simplify();
		}
		else if(right instanceof Subtract) {
			Subtract s = (Subtract)right;
			AddFunction sl = new AddFunction(left, s.getLeft());
			Subtract result2 = new Subtract(sl, s.getRight());
			result = result2.simplify();
		}
		else if(right instanceof RadicalTerm && ((RadicalTerm)right).getDegree() < 0){
			RadicalTerm r = (RadicalTerm)right;
			// write as a subtraction
			result = new Subtract(left, r.negate());
		}
		else if(right instanceof Value && ((Value)right).signum() < 0){
			// A negative value on the right is written as a subtraction of its negation, so x +
			// (-3) gives x - 3. This Subtract is not simplified further.
			Value r = (Value)right;
			// write as a subtraction
			result = new Subtract(left, r.negate());
		}
		else {
			result = new AddFunction(left, right);
		}
		return result;
	}
}
