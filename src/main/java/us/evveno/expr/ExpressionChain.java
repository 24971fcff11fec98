/*
 * Conjunction of chained relations such as a<b<c, stored as an ordered list of RelationalOp terms.
 * It is TRUE only when every term evaluates TRUE, stopping at the first FALSE, and replace
 * rebuilds the chain only if some term changed.
 */
package us.evveno.expr;

import java.util.ArrayList;
import java.util.List;

import us.evveno.complex.BooleanValue;
import us.evveno.function.Expression;

public class ExpressionChain implements Reducible {
    /**
     * The two-term constructor fills this list; the protected constructor replaces it with the
     * caller's list without copying, and getTerms returns it live.
     */
    private List<RelationalOp> terms = new ArrayList<>();

    protected ExpressionChain(List<RelationalOp> terms) {
        this.terms = terms;
    }

    public ExpressionChain(RelationalOp first, RelationalOp second) {
        terms.add(first);
        terms.add(second);
    }

    @Override
    public String format(boolean markdown) {
        StringBuilder sb = new StringBuilder();
        // Only the first term prints in full; each later term contributes its symbol and right
        // side, so each term's left side must be the previous right side. Terms a<b and b<c print
        // "a<b<c".
        for (int i = 0; i < terms.size(); i++) {
            RelationalOp term = terms.get(i);
            if (i == 0) {
                sb.append(term.format(markdown));
            } else {
                sb.append(term.symbol());
                Expression right = term.getRight();
                // A right side is bracketed unless its precedence is above the term's; under
                // LessThan (100) an EqualityRelation (90) prints in parentheses.
                if (right.precedence() > term.precedence()) {
                    sb.append(right.format(markdown));
                } else {
                    sb.append("(");
                    sb.append(right.format(markdown));
                    sb.append(")");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Reducible replace(Variable unknown, Expression2 value) {
        boolean same = true;
        List<RelationalOp> ar = new ArrayList<>(terms.size());
        for (RelationalOp t : terms) {
            RelationalOp tmp = t.replace(unknown, value);
            ar.add(tmp);
            // This is an identity test, so an unchanged chain keeps sharing this object.
            if (tmp != t) { same = false; }
        }
        return same ? this : new ExpressionChain(ar);
    }

    @Override
    public BooleanValue evaluate(CalcContext context) {
        for (RelationalOp t : terms) {
            // Once a term is FALSE, later terms are not evaluated, so their exceptions are not
            // raised.
            if (!t.evaluate(context).booleanValue()) {
                return BooleanValue.FALSE;
            }
        }
        return BooleanValue.TRUE;
    }

    protected boolean sameTerms(ExpressionChain chain) {
        // Requires equal lengths and pairwise matches in order; the same terms in another order do
        // not match.
        if (this.terms.size() == chain.terms.size()) {
            for (int i = 0; i < this.terms.size(); i++) {
                if (!this.terms.get(i).matches(chain.terms.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean matches(Expression2 other) {
        return other instanceof ExpressionChain ? sameTerms((ExpressionChain) other) : false;
    }

    @Override
    public int precedence() {
        return 90;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Reducible reduce() {
        return this;
    }

    @Override
    public Expression2 normalize() {
        return reduce();
    }

    public List<RelationalOp> getTerms() {
        return terms;
    }
    
    @Override
    public boolean equals(Object o) {
        return o instanceof ExpressionChain ? sameTerms((ExpressionChain) o) : false;
    }

    @Override
    public ValueType valueType() {
        return ValueType.Boolean;
    }

    @Override
    public String toString() {
        return format(false);
    }
}
