package us.evveno.expr;

public interface Expression2 {

    /**
     * Formats an expression for display.
     *
     * @return A string suitable for displaying the expression.
     */
    String format(boolean markdown);

    /**
     * Replaces instances of a variable with a given expression
     *
     * @param variable An instance of a variable to be replaced
     * @param expression An expression to be substituted for the variable
     * @return An expression with the variable replaced
     */
    Expression2 replace(Variable variable, Expression2 expression);

    /**
     * Structural comparison, unlike equals in some implementations.
     */
    boolean matches(Expression2 other);

    /**
     * Higher binds tighter: Variable 200, Parenthesized 190, order comparisons 100, equality
     * chains 90.
     */
    int precedence();

    Evaluation eval(CalcContext context);

    Expression2 normalize();

    ValueType valueType();

    @Override
    String toString();
}
