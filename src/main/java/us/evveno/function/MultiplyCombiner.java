/*
 * Simplifies a product by trying rules in a fixed order and returning the first that applies. The
 * order is: identities with one and zero, gathering value factors, radical coefficients, rational
 * expressions, distribution over sums and differences, and radical products. A plain Multiply is
 * built only when nothing matches, so moving a rule changes which form wins.
 */
package us.evveno.function;

import us.evveno.expr.Expression2;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.RadicalTerm;
import us.evveno.algebra.poly.RootOfUnity;

public final class MultiplyCombiner extends BinaryCombiner {
	public MultiplyCombiner() {
		super(Multiply.multiplyEvaluator);
	}
	
	@Override
	public Expression combine(Expression left, Expression right) {
		Expression result;
		if(right instanceof Value){
			Value r = (Value)right;
			if(RealMath.isOne(r)){
				return left;
			}
			if(RealMath.isZero(r)){
				return IntegerValue.ZERO;
			}
			// A value factor inside a nested product is folded with the outer value and placed
			// first, so (3·x)·2 becomes 6·x. The outer Multiply is not simplified again.
			if(left instanceof Multiply){
				Multiply lm = (Multiply)left;
				if(lm.left instanceof Value){
					Expression r2 = new Multiply(lm.left, r).simplify();
					result = new Multiply(r2, lm.right);
					return result;
				}
				else if(lm.right instanceof Value){
					Expression r2 = new Multiply(lm.right, r).simplify();
					result = new Multiply(r2, lm.left);
					return result;
				}
			}
			if(left instanceof RadicalTerm && r instanceof Numeric){
				RadicalTerm r1 = (RadicalTerm)left;
				Numeric r2 = (Numeric)r;
				result = r1.multiplyBy(r2).toGeneric();
				return result;
			}
		}
		// These checks mirror the ones above for a value on the left, so 2·(x·3) also becomes 6·x
		// with the folded value in front.
		if(left instanceof Value){
			Value l = (Value)left;
			if(RealMath.isOne(l)){
				return right;
			}
			if(RealMath.isZero(l)){
				return IntegerValue.ZERO;
			}
			if(right instanceof Multiply){
				Multiply rm = (Multiply)right;
				if(rm.left instanceof Value){
					Expression r2 = new Multiply(rm.left, l).simplify();
					result = new Multiply(r2, rm.right);
					return result;
				}
				else if(rm.right instanceof Value){
					Expression r2 = new Multiply(rm.right, l).simplify();
					result = new Multiply(r2, rm.left);
					return result;
				}
			}
			if(right instanceof RadicalTerm){
				RadicalTerm r2 = (RadicalTerm)right;
				if(l instanceof Numeric){
					result = r2.multiplyBy(l).toGeneric();
					return result;
				}
				ComplexNumber cn = (ComplexNumber)l;
				if(RealMath.isZero(cn.getImag())){
					result = r2.multiplyBy(cn.getReal()).toGeneric();
					return result;
				}
				else if(RealMath.isZero(cn.getReal())){
					result = r2.multiply(RootOfUnity.I).multiplyBy(cn.getImag()).toGeneric();
					return result;
				}
			}
		}
		// Rational pairs are tried before distribution, so two polynomials are multiplied by
		// PolyOps rather than expanded here. A left sum or difference is distributed before a
		// right one.
		if(PolyOps.isRationalExpression((Expression2)left)
				&& PolyOps.isRationalExpression((Expression2)right)){
			// combine rational expressions
			result = PolyOps.asPowerable((Expression2)left).multiply(PolyOps.asPowerable((Expression2)right)).simplify();
		}
		else if (left instanceof AddFunction) {
			// multiply factors through sum
			AddFunction sum = (AddFunction)left;
			AddFunction s = new AddFunction(new Multiply(sum.getLeft(), right), new Multiply(sum.getRight(), right));
			result = s.simplify();
		}
		else if (left instanceof Subtract) {
			// multiply factors through difference
			Subtract diff = (Subtract)left;
			Subtract s = new Subtract(new Multiply(diff.getLeft(), right), new Multiply(diff.getRight(), right));
			result = s.simplify();
		}
		else if (right instanceof AddFunction) {
			// multiply factors through sum
			AddFunction sum = (AddFunction)right;
			AddFunction s = new AddFunction(new Multiply(left, sum.getLeft()), new Multiply(left, sum.getRight()));
			result = s.simplify();
		}
		else if (right instanceof Subtract) {
			// multiply factors through difference
			Subtract diff = (Subtract)right;
			Subtract s = new Subtract(new Multiply(left, diff.getLeft()), new Multiply(left, diff.getRight()));
			result = s.simplify();
		}
		else if(left instanceof RadicalTerm && right instanceof RadicalTerm){
			RadicalTerm r1 = (RadicalTerm)left;
			RadicalTerm r2 = (RadicalTerm)right;
			result = r1.multiply(r2).toGeneric();
		}
		else {
			result = new Multiply(left, right);
		}
		return result;
	}
}
