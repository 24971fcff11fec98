package us.evveno.algebra.poly;

import java.util.Set;

import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.complex.Numeric;

/**
 * T is the implementing type; only negated returns it, while the other operations return a
 * wildcard polynomial.
 */
public interface Polynomial<T extends Polynomial<T>> 
                        extends Expression, Buildable<Polynomial<T>> {

    /**
     * Adds an addend to this polynomial.
     * @param addend another expression
     * @return a new expression
     */
    Polynomial<?> plus(Polynomial<?> addend);

    /** 
     * Returns the power of term <tt>var</tt>.
     * @param var the term name
     * @return the power
     */
    Numeric coefficientOf(Variable var);

    /**
     * Subtracts a subtrahend from this object.
     * @param subtrahend the polynomial to subtract
     * @return the result
     */
    Polynomial<?> minus(Polynomial<?> subtrahend);

    /**
     * This method substitutes the value for the specified symbol in this <tt>Polynomial</tt>.
     * @param name the symbol to replace
     * @param replacement the value
     * @return A new polynomial, the original if no change occured,
     *         or a whole expression that results from replacing normal values with values
     */
    Polynomial<?> substitute(Variable name, Expression2 replacement);

    Polynomial<?> multiply(Polynomial<?> multiplier);

    /**
     * Divides this polynomial by divisor.
     */
    Polynomial<?> divide(Polynomial<?> divisor);

    public int degree();

    Expression normalize();

    public Polynomial<?> reciprocal();

    /**
     * Returns the term names of this polynomial, if any.
     * @return can be empty
     */
    public Set<us.evveno.function.Variable> termKeys();

    /**
     * Returns the negation typed as the implementing class.
     */
    T negated();

}
