/*
 * Represents a single product term: a constant factor times variables raised to numeric powers,
 * kept in a sorted map from variable to power. Arithmetic with other polynomial kinds is
 * dispatched by runtime type to Sum, Fraction or MonomialSum, while monomial-by-monomial
 * multiplication and division merge the constants and add or subtract powers. The mutating helpers
 * follow a copy-on-write scheme: copyOnWrite returns this only while sharers is zero, the helper
 * edits that result and then calls retain, so a returned term counts as shared and the next edit
 * works on a fresh copy. simplify strips zero powers, checks the constant and records its outcome
 * in the simplified flag.
 */
package us.evveno.algebra.poly;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.expr.VariableKind;
import us.evveno.function.AbstractExpression;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Power;
import us.evveno.matrix.MatrixOps;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;

public class Monomial implements Expression, Polynomial {

    /**
     * Maps each variable to its power, in the map's key order, which is the order format prints
     * them. A variable missing from the map has power zero (see termAt), and the arithmetic
     * helpers remove an entry whose power reaches zero.
     */
    protected SortedMap<us.evveno.function.Variable, Numeric> terms = new TreeMap<us.evveno.function.Variable, Numeric>();

    /** A number greater than 0 indicate potentially shared objects */
    protected int sharers;

    /** Indicates this expression was simplified */
    protected boolean simplified;

    /**
     * The constant factor of this term.
     */
    protected us.evveno.algebra.poly.Expression constant = us.evveno.algebra.poly.Expression.CONSTANT;

    /**
     * Orders variables lexicographically by their toString text.
     */
    protected static final Comparator<Variable> termOrder = new Comparator<Variable>() {
        public int compare(Variable v1, Variable v2) {
            return v1.toString().compareTo(v2.toString());
        }
    };

    /**
     * Creates a term with the default constant factor.
     */
    public Monomial() {
    }

    /**
     * Creates a term with the given constant factor.
     */
    public Monomial(us.evveno.algebra.poly.Expression expression) {
        if (expression instanceof SumExpression || expression instanceof Product) {
            constant = expression.share();
        } else {
            constant = expression.share();
        }
    }

    /**
     * Creates a term with a numeric constant factor.
     * @param value the constant value
     */
    public Monomial(Value value) {
        // Wraps a plain numeric value as a polynomial-level constant through ExpressionBuilder.
        constant = ExpressionBuilder.create(value);
    }

   @Override
    public String format(boolean showOutline) {
        StringBuilder buff = new StringBuilder();
        boolean isFirst = true;
        // The constant's text and precedence decide its printing: with no variables it is the
        // whole result, exactly "-1" prints only a leading minus, exactly "1" is dropped, and
        // anything else is written and wrapped in parentheses when its precedence is below 130.
        String constantValue = constant.format(showOutline);
        int precedence = constant.precedence();
        if (terms.size() == 0) {
            buff.append(constantValue);
        } else if ("-1".equals(constantValue)) {
            buff.append("-");
        } else if (!"1".equals(constantValue)) {
            // isFirst stays true when the constant printed nothing or only a minus, so no
            // separator is put before the first variable.
            isFirst = false;
            if (precedence < 130) {
                buff.append('(');
            }
            buff.append(constantValue);
            if (precedence < 130) {
                buff.append(')');
            }
        }
        for (Map.Entry<us.evveno.function.Variable, Numeric> term : terms.entrySet()) {
            us.evveno.function.Variable var = term.getKey();
            if (isFirst) {
                isFirst = false;
            } else if (var.kind() == VariableKind.Normal) {
                buff.append("");
            } else {
                buff.append("*");
            }
            Numeric power = term.getValue();
            boolean simple = RealMath.isOne(power);
            // A variable is parenthesized when its precedence is below 140, or when it carries a
            // non-one power and its precedence is at most 180, so the caret applies to the whole
            // base.
            if (var.precedence() <= 180 && !simple || var.precedence() < 140) {
                buff.append("(").append(var.format(showOutline)).append(")");
            } else {
                buff.append(var.format(showOutline));
            }
            if (!simple) {
                buff.append("^");
                // The exponent is parenthesized unless its own precedence is at least 180. For
                // example, constant -1 with x^2, where x is Normal with precedence above 180 and 2
                // has precedence at least 180, prints -x^2.
                if (power.precedence() >= 180) {
                    buff.append(power.format(showOutline));
                } else {
                    buff.append("(").append(power.format(showOutline)).append(")");
                }
            }
        }
        return buff.toString();
    }

    /**
     * Returns the derivative of this term with respect to <tt>name</tt>.
     */
   @Override
    public Expression differentiate(Variable name) {
       // Applies the power and product rules per variable; each variable's own differentiate
       // supplies the chain factor expr, and zero factors drop out early.
       Expression result;
        if (terms.size() == 0) {
            result = IntegerValue.ZERO;
        } else if (terms.size() > 1) {
            MonomialSum sum = new MonomialSum();
            for (Map.Entry<us.evveno.function.Variable, Numeric> entry : terms.entrySet()) {
                us.evveno.function.Variable var = entry.getKey();
                Numeric coefficient = entry.getValue();
                if (RealMath.isZero((Expression) coefficient)) {
                    continue;
                }
                // Power one: removing v from a copy already leaves the v^0 factor, and the
                // constant stays unchanged.
                if (RealMath.isOne(coefficient)) {
                    Expression expr = var.differentiate(name);
                    if (!RealMath.isZero(expr)) {
                        Monomial sp = this.copy();
                        sp.terms.remove(var);
                        // A derivative of one needs no multiply; any other derivative is turned
                        // into a term by PolyOps.toPolyTerm and merged in.
                        if (!RealMath.isOne(expr)) {
                            sp = sp.multiplyMonomial(PolyOps.toPolyTerm((Expression2) expr));
                        }
                        sum = sum.addTerm(sp);
                    }
                } else {
                    Expression expr = var.differentiate(name);
                    if (RealMath.isZero(expr)) {
                        continue;
                    }
                    // The fresh copy is unshared, so dividePower edits it in place, lowering v's
                    // power by one; for 3x^2y with x' = 1 this step and the scaling below yield
                    // 6xy.
                    Monomial sp = copy().dividePower(var, IntegerValue.ONE);
                    // This scales the constant by the power p.
                    sp.constant = sp.constant.copyOnWrite().multiplyBy((Value) coefficient).share();
                    if (!RealMath.isOne(expr)) {
                        sp = sp.multiplyMonomial(PolyOps.toPolyTerm((Expression2) expr));
                    }
                    sum = sum.addTerm(sp);
                }
            }
            // An empty sum means every variable's derivative was zero, so plain ZERO is returned
            // instead of an empty sum.
            return sum.termCount() == 0 ? IntegerValue.ZERO : sum.simplify();
        } else {
            // Single variable: a zero derivative or a zero power makes the term constant with
            // respect to name.
            us.evveno.function.Variable var = terms.firstKey();
            Numeric coefficient = terms.get(var);
            Expression expr = var.differentiate(name);
            if (RealMath.isZero(expr)) {
                return IntegerValue.ZERO;
            }
            if (RealMath.isZero((Expression) coefficient)) {
                return IntegerValue.ZERO;
            }
            // Power one: the result is the constant times v', skipping the multiply when v' is
            // one.
            if (RealMath.isOne(coefficient)) {
                result = RealMath.isOne(expr) ? constant :
                    new Multiply(constant, expr).simplify();
            } else {
                // Otherwise builds c*p * v^(p-1); for example 3x^2 with x' = 1 becomes 6x^1.
                Monomial sp = new Monomial();
                sp.constant = constant.copyOnWrite().multiplyBy((Value) coefficient).share();
                sp.terms.put(var, coefficient.subtract(IntegerValue.ONE));
                if (!RealMath.isOne(expr)) {
                    sp = sp.multiplyMonomial(PolyOps.toPolyTerm((Expression2) expr));
                }
                result = sp;
            }
        }
        return result;
    }

    /**
     * Adds power to var's existing power, or inserts it when var is absent; a zero sum removes
     * var, so x^2 times x^-2 drops x. The result is retained, so the caller's next mutation works
     * on a copy.
     */
    public Monomial multiplyPower(us.evveno.function.Variable var, Numeric power) {
        Monomial sp = this.copyOnWrite();
        Numeric coefficient = sp.terms.get(var);
        if (coefficient == null) {
            sp.terms.put(var, power);
        } else {
            coefficient = coefficient.add(power);
            if (RealMath.isZero((Expression) coefficient)) {
                sp.terms.remove(var);
            } else {
                sp.terms.put(var, coefficient);
            }
        }
        return sp.retain();
    }

    /**
     * Multiplies the constant factor by value, copying first if this term is shared.
     */
    public Monomial scaleBy(us.evveno.algebra.poly.Expression value) {
        Monomial sp = this.copyOnWrite();
        sp.constant = sp.constant.multiply(value).share();
        return sp.retain();
    }

    /**
     * Combines another term with this one, multiplying the constants and adding the powers.
     * @param rhs the other term
     * @return the combined term
     */
    public Monomial multiplyMonomial(Monomial rhs) {
        // When rhs is this, copyOnWrite on an unshared this would return the same object and
        // mutate rhs.terms while it is iterated, so a fresh copy is forced; 2x^2 times itself then
        // gives 4x^4.
        Monomial sp = rhs != this ? this.copyOnWrite() : this.copy();
        sp = sp.scaleBy(rhs.constant);
        // Each rhs power is added in turn; after scaleBy the intermediate term is retained, so
        // each multiplyPower works on a new copy.
        for (Map.Entry<us.evveno.function.Variable, Numeric> rhsTerm : rhs.terms.entrySet()) {
            sp = sp.multiplyPower(rhsTerm.getKey(), rhsTerm.getValue());
        }
        return sp.retain();
    }

    /**
     * Multiplies the constant factor of this term by a value.
     * @param rhs the value
     * @return the resulting term
     */
    public Monomial multiplyConstant(Value rhs) {
        Monomial sp = this.copyOnWrite();
        sp.constant = sp.constant.multiplyBy(rhs).share();
        return sp.retain();
    }

   @Override
    @SneakyThrows
    public Polynomial plus(Polynomial addend) {
        // Mixed operands are routed to the wider representation. Two single terms become a shared
        // MonomialSum of both.
        if (addend instanceof Sum) {
            // A Sum handles the mix itself, taking this as its addend.
            return ((Sum)addend).plus(this);
        } else if (addend instanceof Fraction) {
            return (Polynomial)new Sum(this).plus(addend).build();
        } else if (addend instanceof MonomialSum) {
            return ((MonomialSum)addend).addTerm(this);
        } else if (addend instanceof Monomial) {
            return new MonomialSum(this).addTerm((Monomial)addend).markShared();
        } else {
            // Any other Polynomial kind is rejected; @SneakyThrows lets CalcException propagate
            // without a throws clause.
            throw new CalcException("Incompatible class: " + addend.getClass());
        }
    }

   @Override
    public Expression2 replace(Variable name, Expression2 replacement) {
        return substitute(name, replacement);
    }

   @Override
    public Value evaluate(CalcContext ctx) {
        // Starts from the constant's value and multiplies in each variable's value raised to its
        // power, skipping zero powers. Only the IntegerValue.ONE instance itself, compared by
        // reference, avoids the pow call.
        Value e0 = constant.evaluate(ctx);
        for (Map.Entry<us.evveno.function.Variable, Numeric> entry : terms.entrySet()) {
            us.evveno.function.Variable var = entry.getKey();
            Numeric power = entry.getValue();
            if (RealMath.isZero((Expression) power)) {
                continue;
            }
            if (power == IntegerValue.ONE) {
                e0 = e0.multiply(var.evaluate(ctx));
            } else {
                e0 = e0.multiply(var.evaluate(ctx).pow(power));
            }
        }
        return e0;
    }

   @Override
    public Numeric coefficientOf(Variable var) {
        // Returns var's power from terms, or IntegerValue.ZERO when var is absent.
        return termAt(var);
    }

   /**
     * Divides the constant factor of this term by a constant.
     * @param rhs the constant to divide by
     * @return the resulting term
     */
    public Monomial divideConstantBy(us.evveno.algebra.poly.Expression rhs) {
        Monomial sp = this.copyOnWrite();
        // Two Product factors are divided structurally on a writable copy of the constant; any
        // other pair multiplies by the divisor's reciprocal.
        if (sp.constant instanceof Product && rhs instanceof Product) {
            Product product = (Product)sp.constant.copyOnWrite();
            product.divideProduct((Product)rhs);
            sp.constant = product.share();
        } else {
            sp.constant = sp.constant.multiply(rhs.reciprocal()).share();
        }
        return sp.retain();
    }

    /**
     * Subtracts power from var's power, or stores its negation when var is absent: x^3 over x
     * gives x^2, while an absent y over y^2 gives y^-2. A zero result removes var.
     */
    public Monomial dividePower(us.evveno.function.Variable var, Numeric power) {
        Monomial sp = this.copyOnWrite();
        Numeric coefficient = sp.terms.get(var);
        if (coefficient == null) {
            sp.terms.put(var, power.negative());
        } else {
            coefficient = power.coerce(coefficient).subtract(power);
            if (RealMath.isZero((Expression) coefficient)) {
                sp.terms.remove(var);
            } else {
                sp.terms.put(var, coefficient);
            }
        }
        return sp.retain();
    }

    /**
     * Divides this term by another one, dividing the constants and subtracting the powers.
     * @param rhs the other term
     * @return the resulting term
     */
    public Monomial divideMonomial(Monomial rhs) {
        // Dividing a term by the very same instance short-circuits to the constant 1 with no
        // variables.
        if (this == rhs) {
            return new Monomial(IntegerValue.ONE);
        }
        Monomial sp = this.copyOnWrite();
        // The constant is divided first, then each rhs power is subtracted, so 6x^3y over 2x gives
        // 3x^2y.
        sp = sp.divideConstantBy(rhs.constant);
        for (Map.Entry<us.evveno.function.Variable, Numeric> rhsTerm : rhs.terms.entrySet()) {
            sp = sp.dividePower(rhsTerm.getKey(), rhsTerm.getValue());
        }
        return sp.retain();
    }

    /**
     * Divides only the constant factor by a numeric value, copying first if shared.
     */
    public Monomial divideConstant(Value rhs) {
        Monomial sp = this.copyOnWrite();
        sp.constant = sp.constant.divideBy(rhs).share();
        return sp.retain();
    }

    /**
     * Returns the power of term <tt>var</tt>, or zero if there is none.
     * @param var the term name
     * @return the power
     */
    public Numeric termAt(Variable var) {
        Numeric coefficient = terms.get(var);
        return coefficient == null ? IntegerValue.ZERO : coefficient;
    }

    /**
     * This method substitutes the value for the specified symbol in this <tt>Polynomial</tt>.
     * @param name the symbol to replace
     * @param replacement the value
     * @return A new polynomial, the original if no change occured,
     *         or a whole expression that results from replacing normal values with values
     */
    @Override
    public Polynomial<?> substitute(Variable name, Expression2 replacement) {
        // result tracks what to return; sp is made lazily as a copy the first time a variable
        // changes, so an untouched term returns this itself.
        Polynomial result = this;
        Monomial sp = null;
        Map<us.evveno.function.Variable, Expression> mapVariables = null;

        for (Map.Entry<us.evveno.function.Variable, Numeric> entry : terms.entrySet()) {
            us.evveno.function.Variable var = entry.getKey();
            Expression value = var.substitute(name, replacement);
            // Identity comparison: a variable whose substitute is the same object is left alone.
            if (var != value) {
                // A numeric replacement folds v^p into the constant as value^p.
                if (value instanceof Value) {
                    if (sp == null) {
                        sp = copy();
                        result = sp;
                    }
                    sp.terms.remove(var);
                    sp = sp.multiplyConstant(((Value)value).pow(entry.getValue()));
                    result = sp;
                } else if (value instanceof us.evveno.function.Variable) {
                    if (sp == null) {
                        sp = copy();
                        result = sp;
                    }
                    sp.terms.remove(var);
                    sp = sp.multiplyPower((us.evveno.function.Variable)value, entry.getValue());
                    result = sp;
                } else {
                    // Any other expression cannot live in the terms map; it is set aside and
                    // multiplied in after the loop.
                    if (mapVariables == null) {
                        mapVariables = new HashMap<us.evveno.function.Variable, Expression>();
                    }
                    mapVariables.put(var, value);
                }
            }
        }
        // With only numeric or variable replacements the copy is retained and returned, or this
        // when nothing changed.
        if (mapVariables == null) {
            if (sp != null) {
                result = sp.retain();
            }
            return result;
        }
        if (sp == null) {
            sp = copy();
            result = sp;
        }
        // Removes every set-aside variable from the copy; their powers are then read through
        // termAt from this term's own map, which still holds them.
        sp.terms.keySet().removeAll(mapVariables.keySet());

        for (Map.Entry<us.evveno.function.Variable, Expression> entry : mapVariables.entrySet()) {
            Numeric nrPower = termAt(entry.getKey());
            // Non-integer powers are mapped to -1 so that, like negative integers, they take the
            // symbolic Power branch below.
            int power = nrPower instanceof IntegerValue ? ((IntegerValue)nrPower).bigIntegerValue().intValue() : -1;
            Expression value = entry.getValue();
            // Positive integer powers expand polynomially: x^2 with x replaced by a+b multiplies
            // the result by PolyOps.power of (a+b) and 2. A power of zero contributes nothing.
            if (power > 0) {
                    Polynomial value2 = PolyOps.asPowerable((Expression2) value);
                    if (power == 1) {
                        result = result.multiply(value2);
                    } else {
                        result = result.multiply(PolyOps.power(value2, power));
                    }
            } else if (power != 0) {
                // Other powers wrap the replacement in a Power node with the original exponent
                // before multiplying.
                result = result.multiply(PolyOps.asPowerable((Expression2) new Power(MatrixOps.asMatrix(value), nrPower)));
            }
        }
        return (Polynomial<?>)result.build();
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

   @Override
    @SneakyThrows
    public Polynomial minus(Polynomial subtrahend) {
       // Each accepted kind is handled by wrapping this in a Sum or MonomialSum and subtracting
       // there; the result is built before return.
       if (subtrahend instanceof Sum) {
            return (Polynomial)new Sum(this).minus(subtrahend).build();
       } else if (subtrahend instanceof Fraction) {
            return (Polynomial)new Sum(this).minus(subtrahend).build();
       } else if (subtrahend instanceof MonomialSum) {
            return (Polynomial)new MonomialSum(this).minus(subtrahend).build();
       } else if (subtrahend instanceof Monomial) {
            return (Polynomial)new MonomialSum(this).minus(subtrahend).build();
       } else {
              throw new CalcException("Incompatible class: " + subtrahend.getClass());
       }
    }

   @Override
    public boolean matches(Expression2 rhs) {
        return rhs instanceof Monomial ? equalTo((Monomial)rhs) : false;
    }

   @Override
    public int precedence() {
        // With no variables the term prints as its constant and takes its precedence; a lone
        // variable under constant one takes the variable's precedence at power one and 180 with a
        // power; anything else is 140, which format compares against its 130 and 180 thresholds.
        int n;
        if (terms.size() == 0) {
            n = constant.precedence();
        } else if (terms.size() == 1 && RealMath.isOne(constant)) {
            us.evveno.function.Variable var = terms.firstKey();
            Numeric coefficient = terms.get(var);
            n = RealMath.isOne(coefficient) ? var.precedence() : 180;
        } else {
            n = 140;
        }
        return n;
    }

    public boolean equalTo(Monomial that) {
        // Terms are equal when their constants match and their variable-to-power maps are equal
        // entry by entry; sharers and simplified are ignored.
        return constant.matches(that.constant) && terms.equals(that.terms);
    }

   @Override
    @SneakyThrows
    public Polynomial multiply(Polynomial multiplier) {
       // Wider kinds compute the product themselves; only two monomials are merged here.
       if (multiplier instanceof Sum) {
           return multiplier.multiply(this);
       } else if (multiplier instanceof Fraction) {
           return multiplier.multiply(this);
       } else if (multiplier instanceof MonomialSum) {
           return ((MonomialSum)multiplier).multiply(this);
       } else if (multiplier instanceof Monomial) {
           return multiplyMonomial((Monomial)multiplier);
       } else {
           throw new CalcException("Incompatible class: " + multiplier.getClass());
       }
    }

   @Override
    @SneakyThrows
    public Polynomial divide(Polynomial divisor) {
        if (divisor instanceof Sum) {
            // Dividing by a Sum multiplies by its reciprocal.
            return multiply(divisor.reciprocal());
        } else if (divisor instanceof Fraction) {
            // For a Fraction n/d, this/(n/d) is built as (d*this)/n by swapping its parts.
            Fraction fraction = (Fraction)divisor;
            MonomialSum numerator = fraction.denominator.multiplyTerm(this);
            return new Fraction(numerator, fraction.numerator).share();
        } else if (divisor instanceof MonomialSum) {
            // Other divisors give an unreduced Fraction of monomial sums.
            return new Fraction(new MonomialSum(this), (MonomialSum)divisor).share();
        } else if (divisor instanceof Monomial) {
            return new Fraction(new MonomialSum(this), new MonomialSum((Monomial)divisor)).share();
        } else {
            throw new CalcException("Incompatible class: " + divisor.getClass());
        }
    }

   @Override
    public Expression normalize() {
        return simplify();
    }

   @Override
    public int degree() {
        // The degree comes from the constant factor's getDegree; the variables' powers are not
        // counted.
        return constant.getDegree();
    }

   @Override
    public Polynomial<?> reciprocal() {
        // Forms 1/this as a Fraction whose numerator is the single term 1.
        return new Fraction(new MonomialSum(new Monomial(IntegerValue.ONE)), new MonomialSum(this)).share();
    }

    public Monomial negate() {
        Monomial sp = this.copyOnWrite();
        // Only the constant's sign changes; the powers stay.
        sp.constant = sp.constant.negate().share();
        return sp.retain();
    }

    public us.evveno.algebra.poly.Expression getConstant() {
        return constant;
    }

    @Override
    @SneakyThrows
    public Expression simplify() {
        Expression result = this;
        // The simplified flag records the outcome, so an already simplified term is returned as
        // is.
        if (!simplified) {
            Monomial sp = this.copy();
            // The constant is converted to its generic form and rebuilt according to its kind.
            Expression value = constant.toGeneric();
            if (value instanceof Value) {
                // A zero constant collapses the whole term to ZERO, and a NaN double constant is
                // rejected.
                if (RealMath.isZero(value)) {
                    return IntegerValue.ZERO;
                }
                if (value instanceof DoubleValue && Double.isNaN(((DoubleValue)value).doubleValue())) {
                    throw new CalcException("NaN factor");
                }
                sp.constant = ExpressionBuilder.create((Value)value);
            } else if (value instanceof us.evveno.algebra.poly.Expression) {
                sp.constant = ((us.evveno.algebra.poly.Expression)value).share();
            } else if (value instanceof AbstractExpression) {
                sp.constant = ExpressionBuilder.create((AbstractExpression)value);
            } else {
                assert false : value;
            }
            // Zero powers are dropped; if no variables remain the term is just its constant,
            // returned in generic form.
            for (Iterator<Map.Entry<us.evveno.function.Variable, Numeric>> ei = sp.terms.entrySet().iterator(); ei.hasNext();) {
                if (RealMath.isZero((Expression) ei.next().getValue())) {
                    ei.remove();
                }
            }
            if (sp.terms.size() == 0) {
                return sp.constant.toGeneric();
            }
            sp.simplified = true;
            return sp.retain();
        }
        return result;
    }

    @Override
    public Polynomial negated() {
        return negate();
    }

    public Monomial copy() {
        // Fresh copies start with sharers zero and simplified false; the map is new but holds the
        // same power objects.
        Monomial sp = new Monomial();
        sp.constant = constant.copy().share();
        sp.terms = new TreeMap<us.evveno.function.Variable, Numeric>(this.terms);
        return sp;
    }

    public Monomial copyOnWrite() {
        assert sharers >= 0;
        // Returns this only while nobody shares it, so callers may edit the result freely.
        return sharers > 0 ? copy() : this;
    }

    public Monomial retain() {
        // Records one more holder; from then on copyOnWrite hands out copies.
        sharers++;
        return this;
    }

    @Override
    public Buildable build() {
        // Building marks the term shared; toBuilder gives an unshared copy to edit instead.
        return retain();
    }

    @Override
    public Buildable toBuilder() {
        return copy();
    }

    /**
     * Returns the term names of this polynomial, if any.
     * @return can be empty
     */
    @Override
    public Set<us.evveno.function.Variable> termKeys() {
        // The set is a live view of terms, not a snapshot.
        return terms.keySet();
    }

   @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    public SortedMap<us.evveno.function.Variable, Numeric> getTerms() {
        // Exposes the internal map itself, so changes through it alter this term directly.
        return terms;
    }

    public String termsAsString() {
        StringBuilder sb = new StringBuilder();
        // Writes every variable with an explicit power and a trailing *, so x^2y gives x^2*y^1*.
        for (Map.Entry<us.evveno.function.Variable, Numeric> term : terms.entrySet()) {
            us.evveno.function.Variable base = term.getKey();
            Value exponent = term.getValue();
            sb.append(base.toString());
            sb.append("^");
            sb.append(exponent.toString());
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * Returns the sum of the powers of all of the terms of this polynomial.
     * @return the sum of the powers
     */
    public Numeric totalCoefficient() {
        Numeric result = IntegerValue.ZERO;
        // Sums the powers, e.g. 5 for x^2y^3 and 0 for a term with no variables.
        for (Numeric exponent : terms.values()) {
            result = result.add(exponent);
        }
        return result;
    }

    @Override
    public String toString() {
        return format(false);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Monomial ? equalTo((Monomial)obj) : false;
    }

}
