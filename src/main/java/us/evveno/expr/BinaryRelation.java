/*
 * Base for a two-sided relation over Expression2 operands that always reports a Boolean value
 * type. It formats itself infix, with parentheses chosen by precedence. It rebuilds through create
 * only when substitution changed a side. Equality and matching compare the symbol and the
 * structural match of both sides.
 */
package us.evveno.expr;

public abstract class BinaryRelation implements Reducible {
    protected Expression2 left;
    protected Expression2 right;

    public BinaryRelation(Expression2 left, Expression2 right) {
        this.left = left;
        this.right = right;
    }

    public abstract String symbol();

    @Override
    public String format(boolean wrap) {
        StringBuilder bldr = new StringBuilder();
        // The left side stays bare at equal precedence but the right side does not: with both
        // relations at 100, a nested left prints as a<=b<=c, while a nested right prints as
        // a<=(b<=c).
        if (left.precedence() >= this.precedence()) {
            bldr.append(left.format(wrap));
        } else {
            bldr.append("(");
            bldr.append(left.format(wrap));
            bldr.append(")");
        }
        bldr.append(symbol());
        if (right.precedence() > this.precedence()) {
            bldr.append(right.format(wrap));
        } else {
            bldr.append("(");
            bldr.append(right.format(wrap));
            bldr.append(")");
        }
        return bldr.toString();
    }
    
    @Override
    public Reducible replace(Variable variable, Expression2 expr) {
        Expression2 leftEx = left.replace(variable, expr);
        Expression2 rightEx = right.replace(variable, expr);
        // Identity comparison: an unchanged tree returns this, not a copy.
        if (leftEx != left || rightEx != right) {
            return create(leftEx, rightEx);
        } else {
            return this;
        }
    }

    protected abstract Reducible create(Expression2 leftEx, Expression2 rightEx);

    @Override
    public boolean matches(Expression2 expression) {
        return (expression instanceof BinaryRelation) ? equalsBinary((BinaryRelation) expression) : false;
    }

    protected boolean equalsBinary(BinaryRelation binaryExpr) {
        // A match needs the same symbol, so relations that differ only in their operator never
        // match, even with equal operands.
        return symbol().equals(binaryExpr.symbol()) && left.matches(binaryExpr.getLeft()) && right.matches(binaryExpr.getRight());
    }

	public Expression2 getLeft() {
		return left;
	}

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BinaryRelation) ? equalsBinary((BinaryRelation) obj) : false;
    }
    
	public Expression2 getRight() {
		return right;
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
