/*
 * Simplifies a division. Two values are divided numerically, other pairs are rewritten by the
 * first rule in combine that matches, and a plain Divide carrying the op flag is the last resort.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.RadicalTerm;

public final class DivideCombiner extends BinaryCombiner {
	/**
	 * Passed as the prefix flag of the Divide built when no rule applies.
	 */
	boolean op;
	
	public DivideCombiner(boolean aop) {
		super(Divide.divideEvaluator);
		this.op = aop;
	}
	
	@Override
	public Expression combine(Expression left, Expression right) {
		Expression result = null;
		// Rules for a value denominator run first. Dividing by one returns the numerator, a
		// radical divides its coefficient, and sums and differences split into one quotient per
		// term. An integer turns into multiplication by its reciprocal, so x/4 becomes x·(1/4). A
		// non-integer value matching none of these leaves result null for the next group.
		if (right instanceof Value) {
			Value r = (Value)right;
			if(RealMath.isOne(r)){
				result = left;
			}
			else if(left instanceof RadicalTerm && r instanceof Numeric){
				RadicalTerm r1 = (RadicalTerm)left;
				Numeric r2 = (Numeric)r;
				result = r1.divideCoefficient(r2).simplify();
			}
			else if(left instanceof AddFunction){
				AddFunction sum = (AddFunction)left;
				Divide dl = new Divide(sum.getLeft(), right);
				Divide dr = new Divide(sum.getRight(), right);
				AddFunction result2 = new AddFunction(dl, dr);
				result = result2.simplify();
			}
			else if(left instanceof Subtract){
				Subtract diff = (Subtract)left;
				Divide dl = new Divide(diff.getLeft(), right);
				Divide dr = new Divide(diff.getRight(), right);
				Subtract result2 = new Subtract(dl, dr);
				result = result2.simplify();
			}
			else if(r instanceof IntegerValue) {
				Fraction f = new Fraction(IntegerValue.ONE, (IntegerValue)r);
				Multiply result2 = new Multiply(left, f);
				result = result2.simplify();
			}
		}
		// Reached when no value rule matched. A radical denominator is replaced by multiplying
		// with its reciprocal, and two rational expressions are divided through PolyOps.
		if (result == null) {
			if (left instanceof Numeric && right instanceof RadicalTerm) {
				// simplify to radical if possible
				RadicalTerm rt = (RadicalTerm)right;
				Numeric n = (Numeric)left;
				result = rt.reciprocal().multiplyBy(n).simplify();
			}
			else if(right instanceof RadicalTerm){
				RadicalTerm r = (RadicalTerm)right;
				result = new Multiply(left, r.reciprocal()).simplify();
			}
			else if(PolyOps.isRationalExpression((Expression2)left)
					&& PolyOps.isRationalExpression((Expression2)right)){
				// divide rational expressions
				result = PolyOps.asPowerable((Expression2)left).divide(PolyOps.asPowerable((Expression2)right)).simplify();
			}
			else {
				result = new Divide(left, right, this.op);
			}
		}
		return result;
	}
	
	@Override
	public Expression combineSimplified(Expression left, Expression right) {
		Expression a = left.simplify();
		Expression b = right.simplify();
		Expression result;
		if(a instanceof Value && b instanceof Value){
			Expression a2 = a;
			// Exact decimals are converted with RealMath.toRational before dividing, while
			// approximate ones stay decimal.
			if(a2 instanceof DecimalValue && !((DecimalValue)a2).isApproximate()){
				a2 = RealMath.toRational((DecimalValue)a2);
			}
			Expression b2 = b;
			if(b2 instanceof DecimalValue && !((DecimalValue)b2).isApproximate()){
				b2 = RealMath.toRational((DecimalValue)b2);
			}
			Value coerced = ((Value)b2).coerce((Value)a2);
			result = Divide.divideEvaluator.apply(coerced, (Value)b2).simplified();
		}
		else {
			result = combine(a, b);
		}
		return result;
	}
}
