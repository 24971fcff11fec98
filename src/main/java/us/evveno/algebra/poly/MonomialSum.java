/*
 * Represents a polynomial as a list of Monomial terms and implements arithmetic, substitution,
 * differentiation, evaluation and formatting over that list. Arithmetic with another Polynomial
 * dispatches on its runtime class: MonomialSum and Monomial operands are handled here, while Sum
 * and Fraction operands are promoted to or delegated to those types. Instances use copy-on-write
 * through refCount. Once markShared() or build() has run, every mutating method works on a fresh
 * copy, and an unshared instance is changed in place. Adding and subtracting only append terms;
 * simplify() later merges like terms, sorts them and caches the result.
 */
package us.evveno.algebra.poly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.ValueType;
import us.evveno.function.Expression;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.complex.Numeric;

public class MonomialSum extends Object implements Expression, Polynomial {
    /**
     * The constant is marked shared at construction, so any mutating call on it returns a new
     * instance and EMPTY itself stays empty.
     */
    public static final MonomialSum EMPTY = new MonomialSum().markShared();

    // Orders terms by descending total coefficient
    protected static final Comparator<Monomial> TERM_ORDER = new Comparator<Monomial>() {
        @Override
        public int compare(final Monomial t1, final Monomial t2) {
            // A CalcException while comparing is treated as equal rather than propagated. Because
            // Collections.sort is stable, such terms keep their existing relative order.
            try {
                final int c = t1.totalCoefficient().compareValue(t2.totalCoefficient());
                return c != 0 ? -c : 0;
            } catch (final CalcException ex) {
                return 0;
            }
        }
    };

    /**
     * Set only on sums produced by simplify(), so calling simplify() again returns the same
     * instance without recombining terms.
     */
    protected boolean simplified;

    // Number of holders sharing this instance; shared instances are copied before modification
    protected int refCount;

    /**
     * Every insertion into this list, from constructors or from mutating methods, goes through
     * retain() on the stored term.
     */
    protected List<Monomial> terms = new ArrayList<Monomial>();

    public MonomialSum() {
    }

    public MonomialSum(final Collection<Monomial> terms) {
        for (final Monomial term : terms) {
            this.terms.add(term.retain());
        }
    }

    public MonomialSum(final Monomial term) {
        terms.add(term.retain());
    }

    @Override
    public Expression differentiate(final Variable var) {
        Expression result;
        // An empty sum differentiates to ZERO. If every term's derivative is zero, the result is
        // an empty MonomialSum.
        if (termCount() == 0) {
            result = IntegerValue.ZERO;
        } else {
            // plus() may hand back a different object, such as a copy, so result is reassigned
            // after every addition rather than kept as the first instance.
            Polynomial sum = new MonomialSum();
            result = sum;
            for (final Monomial term : terms) {
                final Expression termDerivative = term.differentiate(var);
                // zero derivatives are dropped from the sum
                if (!RealMath.isZero(termDerivative)) {
                    sum = sum.plus(PolyOps.asPowerable((Expression2)termDerivative));
                    result = sum;
                }
            }
        }

        return result;
    }

    @Override
    @SneakyThrows
    public Polynomial plus(final Polynomial that) {
        // Sum and Fraction are checked before MonomialSum and Monomial, so those richer types
        // absorb the addition. Any other Polynomial class throws; @SneakyThrows lets the checked
        // CalcException escape without a throws clause.
        if (that instanceof Sum) {
            return ((Sum)that).plus(this);
        }
        if (that instanceof Fraction) {
            return new Sum(this).plus((Fraction)that);
        }
        if (that instanceof MonomialSum) {
            return addSum((MonomialSum)that);
        }
        if (that instanceof Monomial) {
            return addTerm((Monomial)that);
        }

        throw new CalcException("Incompatible class: " + that.getClass());
    }

    public MonomialSum addSum(final MonomialSum that) {
        MonomialSum overall = copyIfShared();
        // Adding an unshared sum to itself would append to the very list being iterated. Copying
        // first avoids a ConcurrentModificationException and yields each term twice.
        if (overall == that) {
            overall = copy();
        }

        for (final Monomial term : that.termList()) {
            overall.terms.add(term.retain());
        }

        return overall;
    }

    public MonomialSum addTerm(final Monomial term) {
        final MonomialSum overall = copyIfShared();

        overall.terms.add(term.retain());

        return overall;
    }

    /**
     * Applies the power change to every term and stores the retained result at the same index, so
     * term order is unchanged.
     */
    public MonomialSum multiplyPower(final us.evveno.function.Variable key, final Numeric value) {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).multiplyPower(key, value);
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    public MonomialSum scaleBy(final us.evveno.algebra.poly.Expression fact) {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).scaleBy(fact);
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    public MonomialSum multiplyConstant(final Value that) {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).multiplyConstant(that);
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    @Override
    public Expression2 replace(final Variable key, final Expression2 value) {
        return substitute(key, value);
    }

    @Override
    public Value evaluate(final CalcContext ctx) {
        Value result = IntegerValue.ZERO;
        for (final Monomial term : terms) {
            result = result.add(term.evaluate(ctx));
        }

        return result;
    }

    @Override
    public Numeric coefficientOf(final Variable var) {
        // Takes each term's termAt(var) value and keeps the largest by compareValue, using coerce
        // between the two candidates. An empty sum yields ZERO.
        Numeric maxValue = null;
        for (final Monomial term : terms) {
            final Numeric value = term.termAt(var);

            if (maxValue == null) {
                maxValue = value;
                continue;
            }

            if (value.compareValue(maxValue) > 0) {
                maxValue = maxValue.coerce(value);
            } else {
                maxValue = value.coerce(maxValue);
            }
        }

        return maxValue == null ? IntegerValue.ZERO : maxValue;
    }

    protected void collectTerm(final Map<String, Monomial> terms, final Expression expr) {
        if (RealMath.isZero(expr)) {
            return;
        }
        // Terms are keyed by termsAsString(), the text of their non-constant part, so only the
        // constants of like terms are added. For example, 2x and 5x combine to 7x, while 3x^2 and
        // -3x^2 cancel and the key is removed.
        final Monomial term = PolyOps.toPolyTerm((Expression2)expr);
        final String termsKey = term.termsAsString();
        if (terms.containsKey(termsKey)) {
            final Monomial toCombine = terms.get(termsKey);
            final Expression combined = toCombine.constant.add(term.constant).simplify();
            if (RealMath.isZero(combined)) {
                terms.remove(termsKey);
            } else {
                // The stored term is copied with copyOnWrite() before its constant is replaced,
                // rather than overwritten directly.
                final Monomial combinedTerm = toCombine.copyOnWrite();
                combinedTerm.constant = PolyOps.toFactor(combined);
                terms.put(termsKey, combinedTerm);
            }
        } else {
            terms.put(termsKey, term);
        }
    }

    @Override
    public boolean matches(final Expression2 expr) {
        return expr instanceof MonomialSum ? sameTerms((MonomialSum)expr) : false;
    }

    @Override
    public int precedence() {
        // An empty sum reports 200 and a sum of several terms reports 120. A single term reports
        // its own precedence, so a one-term sum formats like that term.
        return terms.size() == 0 ? 200 : terms.size() > 1 ? 120 : terms.get(0).precedence();
    }

    @Override
    public Evaluation eval(final CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    @SneakyThrows
    public Polynomial minus(final Polynomial that) {
        if (that instanceof Sum) {
            // Both Sum and Fraction operands are handled by wrapping this sum in a new Sum and
            // subtracting there.
            return new Sum(this).minus(that);
        }
        if (that instanceof Fraction) {
            return new Sum(this).minus(that);
        }
        if (that instanceof MonomialSum) {
            return subtractSum((MonomialSum)that);
        }
        if (that instanceof Monomial) {
            return subtractTerm((Monomial)that);
        }

        throw new CalcException("Incompatible class: " + that.getClass());
    }

    public MonomialSum subtractTerm(final Monomial that) {
        final MonomialSum overall = copyIfShared();
        // Subtraction only appends negated terms; like terms are merged later by simplify().
        overall.terms.add(that.negate().retain());
        return overall;
    }

    public MonomialSum subtractSum(final MonomialSum that) {
        MonomialSum overall = copyIfShared();
        // Subtracting an unshared sum from itself is guarded the same way as in addSum, to avoid
        // iterating a list while appending to it.
        if (overall == that) {
            overall = copy();
        }

        for (final Monomial term : that.termList()) {
            overall.terms.add(term.negate().retain());
        }

        return overall;
    }

    public MonomialSum divideBy(final Value that) {
        // Builds a new list instead of using copyIfShared(), so the receiver is never modified.
        // The constructor retains each divided term.
        final List<Monomial> newTerms = new ArrayList<Monomial>();
        for (final Monomial term : terms) {
            newTerms.add(term.divideConstant(that));
        }

        return new MonomialSum(newTerms);
    }

    public MonomialSum dividePower(final us.evveno.function.Variable key, final Numeric value) {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).dividePower(key, value);
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    public MonomialSum divideConstantBy(final us.evveno.algebra.poly.Expression value) {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).divideConstantBy(value);
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    public Numeric minDegree(final Variable var) {
        // Mirrors coefficientOf but keeps the smallest termAt(var) value. Unlike coefficientOf, an
        // empty sum gives null.
        Numeric maxValue = null;
        for (final Monomial term : terms) {
            final Numeric value = term.termAt(var);

            if (maxValue == null) {
                maxValue = value;
                continue;
            }

            if (value.compareValue(maxValue) < 0) {
                maxValue = maxValue.coerce(value);
            } else {
                maxValue = value.coerce(maxValue);
            }
        }

        return maxValue;
    }

    @Override
    public Polynomial<?> substitute(final Variable key, final Expression2 value) {
        // A value that is not a rational expression leaves the sum unchanged and returns this same
        // instance.
        if (!PolyOps.isRationalExpression(value)) {
            return this;
        }
        // The replacement is built once and shared by every term. Accumulating through plus() lets
        // the result become a Sum or Fraction if a term's substitution requires it.
        final Expression2 toExp = (Expression2)PolyOps.asPowerable(value).build();
        Polynomial result = new MonomialSum();
        for (final Monomial term : terms) {
            result = result.plus(term.substitute(key, toExp));
        }

        return result;
    }

    @Override
    @SneakyThrows
    public Polynomial multiply(final Polynomial that) {
        if (that instanceof Sum) {
            return that.multiply(this);
        }
        if (that instanceof Fraction) {
            return that.multiply(this);
        }
        if (that instanceof MonomialSum) {
            return multiplySum((MonomialSum)that);
        }
        if (that instanceof Monomial) {
            return multiplyTerm((Monomial)that);
        }

        throw new CalcException("Incompatible class: " + that.getClass());
    }

    public MonomialSum multiplyTerm(final Monomial that) {
        final MonomialSum overall = copyIfShared();
        for (int i = 0; i < overall.terms.size(); ++i) {
            final Monomial overallTerm = overall.terms.get(i).multiplyMonomial(that);
            overall.terms.set(i, overallTerm.retain());
        }

        return overall;
    }

    @SneakyThrows
    public MonomialSum multiplySum(final MonomialSum that) {
        // Caps the product's term count before expanding. For example, 100 by 100 terms (10000) is
        // allowed, while 101 by 100 (10100) throws.
        if (termCount() * that.termCount() > 10000) {
            throw new CalcException("Too many members");
        }

        final List<Monomial> newTerms = new ArrayList<Monomial>();
        for (final Monomial term1 : terms) {
            for (final Monomial term2 : that.terms) {
                // Each left term is copied before multiplyMonomial, so every product starts from a
                // separate instance. The new list is neither merged nor sorted.
                newTerms.add(term1.copy().multiplyMonomial(term2));
            }
        }

        final MonomialSum result = new MonomialSum(newTerms);

        return result;
    }

    @Override
    @SneakyThrows
    public Polynomial divide(final Polynomial that) {
        if (that instanceof Sum) {
            // With a Sum, divide multiplies by its reciprocal, so the result is this divided by
            // that.
            return multiply(that.reciprocal());
        }
        if (that instanceof Fraction) {
            final Fraction fract = (Fraction)that;

            // Dividing by numerator/denominator is computed as this multiplied by the denominator,
            // over the numerator.
            final MonomialSum newNum = fract.denominator.multiplySum(this);
            return new Fraction(newNum, fract.numerator);
        }
        if (that instanceof MonomialSum) {
            // No cancellation is attempted; the quotient is simply kept as a Fraction of the two
            // sums.
            return new Fraction(this, (MonomialSum)that);
        }

        if (that instanceof Monomial) {
            return new Fraction(this, new MonomialSum((Monomial)that));
        }

        throw new CalcException("Incompatible class: " + that.getClass());
    }

    @Override
    public Expression normalize() {
        return simplify();
    }

    protected boolean sameTerms(final MonomialSum that) {
        // Compares term lists in order, so two sums with the same terms in a different order are
        // not equal. equals() and matches() both rely on this.
        return terms.equals(that.terms);
    }

    @Override
    public int degree() {
        // Returns the first term's degree, so the value depends on the current term order. An
        // empty sum gives 0.
        return terms.size() == 0 ? 0 : terms.get(0).degree();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof MonomialSum ? sameTerms((MonomialSum)obj) : false;
    }

    public Numeric maxValue() {
        // Starts from zero and keeps the larger total coefficient at each step. If every term's
        // total is negative, the result keeps zero's value.
        Numeric cMin = IntegerValue.ZERO;
        for (final Monomial term : terms) {
            final Numeric val = term.totalCoefficient();
            if (val.compareValue(cMin) > 0) {
                cMin = cMin.coerce(val);
            } else {
                cMin = val.coerce(cMin);
            }
        }

        return cMin;
    }

    @Override
    public Polynomial<?> reciprocal() {
        // Forms the fraction 1 over this sum. The numerator is a one-term sum holding the constant
        // ONE.
        return new Fraction(new MonomialSum(new Monomial(IntegerValue.ONE)), this);
    }

    public MonomialSum negate() {
        MonomialSum copy = copyIfShared();
        for (int i = 0; i < copy.terms.size(); ++i) {
            final Monomial term = copy.terms.get(i).negate();
            copy.terms.set(i, term.retain());
        }

        return copy;
    }

    @Override
    public Set<Variable> termKeys() {
        final Set<Variable> termNames = new HashSet<Variable>();
        for (final Monomial term : terms) {
            termNames.addAll(term.termKeys());
        }

        return termNames;
    }

    protected MonomialSum sortTerms() {
        // Sorts the live list in place and returns this. It is used only on the freshly built sum
        // inside simplify(), before that sum is marked shared.
        Collections.sort(terms, TERM_ORDER);
        return this;
    }

    public int termCount() {
        return terms.size();
    }

    @Override
    public Polynomial build() {
        // Freezes this instance, so later mutating calls produce copies instead of changing it.
        return markShared();
    }

    @Override
    public Polynomial toBuilder() {
        // Returns an unshared copy whose list the caller may change in place.
        return copy();
    }

    @Override
    public String format(final boolean brief) {
        final StringBuilder b = new StringBuilder();
        for (final Monomial term : terms) {
            final String toAdd = term.format(brief);
            // A "+" is inserted between terms unless the next term's text already starts with "-".
            // For example, terms "3x" and "-2" give "3x-2", and an empty sum formats as "0".
            if (b.length() > 0 && !toAdd.startsWith("-")) {
                b.append("+");
            }
            b.append(toAdd);
        }

        if (b.length() == 0) {
            b.append("0");
        }

        return b.toString();
    }

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    public List<Monomial> termList() {
        // Exposes the live backing list rather than a copy. Changes made through it bypass the
        // copy-on-write check.
        return terms;
    }

    public MonomialSum markShared() {
        ++refCount;
        return this;
    }

    @Override
    public Expression simplify() {
        Expression result = this;

        // With 0 or 1 terms, simplify returns ZERO or the simplified term instead of a
        // MonomialSum. Otherwise it merges like terms in first-seen order through a LinkedHashMap,
        // then applies the same 0/1 reduction to the merged set.
        if (!simplified) {
            if (termCount() == 0) {
                result = IntegerValue.ZERO;
            } else if (termCount() == 1) {
                result = terms.get(0).simplify();
            } else {
                final Map<String, Monomial> cTerms = new LinkedHashMap<String, Monomial>();
                for (final Monomial term : terms) {
                    collectTerm(cTerms, term.simplify());
                }

                if (cTerms.size() == 0) {
                    result = IntegerValue.ZERO;
                } else if (cTerms.size() == 1) {
                    result = cTerms.values().iterator().next().simplify();
                } else {
                    // The merged sum is sorted by TERM_ORDER, flagged as simplified and marked
                    // shared before it is returned.
                    final MonomialSum overall = new MonomialSum(cTerms.values());
                    overall.sortTerms();
                    overall.simplified = true;
                    result = overall.markShared();
                }
            }
        }

        return result;
    }

    public MonomialSum copyIfShared() {
        MonomialSum result = this;
        assert refCount >= 0;
        // A count above zero means another holder may see this instance, so the caller gets a
        // copy. At zero, the mutation happens in place on this object.
        if (refCount > 0) {
            result = copy();
        }

        return result;
    }

    @Override
    public Polynomial negated() {
        return negate();
    }

    public MonomialSum copy() {
        // The copy has refCount 0 and simplified false, and it retains each term again as the
        // constructor stores it.
        return new MonomialSum(terms);
    }

    @Override
    public String toString() {
        return format(false);
    }
}
