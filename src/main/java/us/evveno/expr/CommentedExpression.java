/*
 * Pairs an expression with trailing comment text: format appends the comment after "//", while
 * evaluation, normalization, value type and unwrap all pass straight to the wrapped expression.
 */
package us.evveno.expr;

public class CommentedExpression implements Expression2, Unwrappable<Expression2> {
    private String      comment;
    private Expression2 expression;

    public CommentedExpression(String comment, Expression2 expression) {
        super();
        this.comment = comment;
        this.expression = expression;
    }

    @Override
    public String format(boolean markdown) {
        StringBuilder sb = new StringBuilder();

        // For expression x+1 and comment sum this yields "x+1 // sum"; a null or empty comment
        // leaves "x+1 //", and an empty expression drops the leading space.
        sb.append(expression.format(markdown));
        if (sb.length() > 0) {
            sb.append(" ");
        }
        sb.append("//");
        if (comment != null && comment.length() > 0) {
            sb.append(" ");
            sb.append(comment);
        }

        return sb.toString();
    }

    @Override
    public Expression2 replace(Variable unknown, Expression2 value) {
        // Returns the inner expression's result, so the comment wrapper is dropped after a
        // replacement.
        return expression.replace(unknown, value);
    }

    @Override
    public boolean matches(Expression2 other) {
        // Identity only: two wrappers with equal text and equal expressions do not match.
        return this == other;
    }

    @Override
    public int precedence() {
        return 10;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return expression.eval(context);
    }

    @Override
    public Expression2 normalize() {
        return expression.normalize();
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return the expression
     */
    public Expression2 getExpression() {
        return expression;
    }

    @Override
    public ValueType valueType() {
        return expression.valueType();
    }

    @Override
    public Expression2 unwrap() {
        return expression;
    }

    @Override
    public String toString() {
        return format(false);
    }
}
