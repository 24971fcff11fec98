/*
 * Holds a sum as an ordered list of terms. add and subtract copy the sum and pass the operand to
 * addExpr, which flattens nested sums, merges products with like terms by adding coefficients,
 * appends quotients and wraps any other expression in a Product. multiply distributes a factor
 * over every term, splicing in the terms of any sum that a term multiplication returns. toGeneric
 * is the normalizing step: it converts each term, gathers numeric terms into one constant and
 * quotients into one combined quotient, and collapses empty or single-term results.
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

/**
 * <br>
 * An algebraic expression consisting of a sum of terms.
 */
public class SumExpression extends Expression {

	/**
	 * Order is kept as terms arrive, and format, equality and toGeneric all follow it.
	 */
	protected List<Expression> terms;

	public SumExpression() {
		terms = new ArrayList<Expression>();
	}

	public SumExpression(Expression... exprs) {
		terms = new ArrayList<Expression>();
		for (Expression expr : exprs) {
			terms.add(expr);
		}
	}

	/**
	 * Quotients are appended without any combining; they are negated first when subtracting.
	 */
	private void addTerm(Quotient term, boolean subtract) {
		if (subtract) {
			terms.add(term.negate());
		} else {
			terms.add(term);
		}
	}

	@Override
	public String format(boolean expand) {
		if (terms.size() == 0) {
			return "0";
		} else if (terms.size() == 1) {
			return terms.get(0).format(expand);
		} else {
			StringBuilder sb = new StringBuilder();
			for (Expression term : terms) {
				String formatted = term.format(expand);
				// A "+" is added only before later terms that do not already start with "-", so
				// terms x and -y print as "x-y".
				if (sb.length() != 0 && !formatted.startsWith("-")) {
					sb.append("+");
					sb.append(formatted);
				} else {
					sb.append(formatted);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Works on a copy, so the receiver is not modified.
	 */
	@Override
	public Expression add(Expression expr) {
		SumExpression copy = (SumExpression)copyOnWrite();
		copy.addExpr(expr, false);
		return copy.share();
	}

	@Override
	public Expression subtract(Expression expr) {
		SumExpression copy = (SumExpression)copyOnWrite();
		copy.addExpr(expr, true);
		return copy.share();
	}

	/**
	 * Scans for the first Product term with the same keyString and adds or subtracts the
	 * coefficient on a copy of that term, so 2*x plus 3*x gives 5*x. If none matches, the product
	 * is appended, negated when subtracting; a coefficient that reaches zero is not removed here.
	 */
	private void addProduct(Product expr, boolean subtract) {
		String key = expr.keyString();
		for (int i = 0; i < terms.size(); i++) {
			Expression term = terms.get(i);
			if (term instanceof Product) {
				Product existing = (Product)term;
				if (existing.keyString().equals(key)) {
					Product copy = (Product)existing.copyOnWrite();
					Value coefficient = expr.getCoefficient();
					if (subtract) {
						copy.coefficient = coefficient.coerce(copy.coefficient).subtract(coefficient);
					} else {
						copy.coefficient = coefficient.coerce(copy.coefficient).add(coefficient);
					}
					terms.set(i, copy.share());
					return;
				}
			}
		}
		if (subtract) {
			terms.add(expr.negate());
		} else {
			terms.add(expr);
		}
	}

	/**
	 * Nested sums are flattened recursively with the same subtract flag, so subtracting b+c
	 * subtracts both b and c.
	 */
	void addExpr(Expression expr, boolean subtract) {
		if (expr instanceof Product) {
			addProduct((Product)expr, subtract);
		} else if (expr instanceof SumExpression) {
			for (Expression term : ((SumExpression)expr).getTerms()) {
				addExpr(term, subtract);
			}
		} else if (expr instanceof Quotient) {
			addTerm((Quotient)expr, subtract);
		} else {
			// other expressions are wrapped into a product so like terms can be combined
			addExpr(new Product().multiply(expr), subtract);
		}
	}

	/**
	 * Distributes over a copy and leaves the receiver unchanged.
	 */
	@Override
	public Expression multiply(Expression expr) {
		SumExpression copy = (SumExpression)copyOnWrite();
		copy.distribute(expr);
		return copy.share();
	}

	/**
	 * Replaces each term by its product with the factor in place; the factor is multiplied on the
	 * right of every term.
	 */
	protected void distribute(Expression factor) {
		for (int i = 0; i < terms.size(); i++) {
			Expression product = terms.get(i).multiply(factor);
			if (product instanceof Product) {
				terms.set(i, product);
			} else if (product instanceof SumExpression) {
				SumExpression sum = (SumExpression)product;
				terms.remove(i);
				List<Expression> addTerms = sum.getTerms();
				for (int j = 0; j < addTerms.size(); j++) {
					terms.add(i + j, addTerms.get(j));
				}
				// Skips past the spliced terms: with terms [a,b], if a*f gives a three-term sum,
				// it is inserted at 0..2, i becomes 2 and the loop moves on to b at 3. Spliced
				// terms are not combined with like terms.
				i += addTerms.size() - 1;
			} else if (product instanceof Quotient) {
				terms.set(i, product);
			} else {
				terms.set(i, product);
			}
		}
	}

	@Override
	public Expression2 normalize() {
		return toGeneric();
	}

	/**
	 * Starts from zero, so an empty sum evaluates to 0.
	 */
	@Override
	public Value evaluate(CalcContext context) {
		Value result = IntegerValue.ZERO;
		for (Expression term : terms) {
			result = result.add(term.evaluate(context));
		}
		return result;
	}

	@Override
	public Evaluation eval(CalcContext context) {
		return evaluate(context);
	}

	/**
	 * List equality depends on order, so x+y and y+x are not the same.
	 */
	protected boolean sameTerms(SumExpression other) {
		return this == other || terms.equals(other.terms);
	}

	@Override
	public boolean matches(Expression2 element) {
		if (element instanceof SumExpression) {
			return sameTerms((SumExpression)element);
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof SumExpression) {
			SumExpression other = (SumExpression)object;
			return sameTerms(other);
		} else {
			return false;
		}
	}

	@Override
	public Expression copy() {
		return shallowCopy();
	}

	/**
	 * A single term reports its own degree; an empty sum or one with several terms reports 0.
	 */
	@Override
	public int getDegree() {
		if (terms.size() == 0) {
			return 0;
		} else if (terms.size() == 1) {
			return terms.get(0).getDegree();
		} else {
			return 0;
		}
	}

	/**
	 * An empty sum prints "0" and takes 200; several terms take 120; a single term uses its own
	 * precedence.
	 */
	@Override
	public int precedence() {
		if (terms.size() == 0) {
			return 200;
		} else if (terms.size() == 1) {
			return terms.get(0).precedence();
		} else {
			return 120;
		}
	}

	/**
	 * Builds a new list of negated terms, leaving this sum unchanged.
	 */
	@Override
	public Expression negate() {
		SumExpression result = new SumExpression();
		for (Expression term : terms) {
			result.terms.add(term.negate());
		}
		return result.share();
	}

	/**
	 * An empty sum is built from Fraction(1, 0), a single term uses its own reciprocal, and
	 * otherwise a Quotient of CONSTANT over this sum is returned.
	 */
	@Override
	public Expression reciprocal() {
		if (terms.size() == 0) {
			return ExpressionBuilder.create(new Fraction(1, 0));
		} else if (terms.size() == 1) {
			return terms.get(0).reciprocal();
		} else {
			return new Quotient(CONSTANT, this).share();
		}
	}

	@Override
	public Expression simplify() {
		return this;
	}

	/**
	 * The list is new but holds the same term objects.
	 */
	public SumExpression shallowCopy() {
		SumExpression result = new SumExpression();
		result.terms.addAll(terms);
		return result;
	}

	public List<Expression> getTerms() {
		return terms;
	}

	/**
	 * For several terms, each term is converted, zero terms are skipped and numeric ones are
	 * summed into one constant.
	 */
	@Override
	public us.evveno.function.Expression toGeneric() {
		if (terms.size() == 0) {
			return IntegerValue.ZERO;
		} else if (terms.size() == 1) {
			return terms.get(0).toGeneric();
		} else {
			SumExpression result = new SumExpression();
			Value constant = IntegerValue.ZERO;
			Quotient quotient = null;
			for (Expression term : terms) {
				us.evveno.function.Expression value = term.toGeneric();
				if (RealMath.isZero(value)) {
					// zero terms are dropped
				} else if (value instanceof Value) {
					constant = constant.add((Value)value);
				} else {
					Expression expr = PolyOps.toFactor(value);
					if (expr instanceof Quotient) {
						Quotient temp = (Quotient)expr;
						if (quotient == null) {
							quotient = temp;
						} else {
							// The pending quotient and the new one are merged through
							// addQuotients. If the merged form is no longer a quotient, it joins
							// the ordinary terms and no quotient stays pending.
							expr = PolyOps.toFactor(quotient.addQuotients(temp).toGeneric());
							if (expr instanceof Quotient) {
								quotient = (Quotient)expr;
							} else {
								result.addExpr(expr, false);
								quotient = null;
							}
						}
					} else {
						result.addExpr(expr, false);
					}
				}
			}
			// The constant is appended after the non-numeric terms, and any pending quotient goes
			// last.
			if (!RealMath.isZero(constant)) {
				result.addExpr(PolyOps.toFactor(constant), false);
			}
			if (quotient != null) {
				result.addExpr(quotient, false);
			}
			// Collapses to zero or to the single remaining term rather than returning a trivial
			// sum.
			if (result.terms.size() == 0) {
				return IntegerValue.ZERO;
			} else if (result.terms.size() == 1) {
				return result.terms.get(0);
			} else {
				return result.share();
			}
		}
	}

	public int termCount() {
		return terms.size();
	}

}
