/*
 * Placeholder for a missing operand that formats as "?", or as an empty string when built with the
 * empty flag, and throws CalcException when evaluated or differentiated. Every instance equals and
 * matches every other, whatever its flag or attached ParseInfo.
 */
package us.evveno.expr;

import lombok.SneakyThrows;
import us.evveno.function.Expression;
import us.evveno.parser.ParseInfo;

public class EmptyExpression implements Expression {
    protected ParseInfo value;
    protected boolean   empty;

    public EmptyExpression() {
    }

    public EmptyExpression(ParseInfo value) {
        // Leaves empty false, so an instance built from parse information formats as "?".
        this.value = value;
    }

    public EmptyExpression(boolean empty) {
        this.empty = empty;
    }

    @Override
    public String format(boolean markdown) {
        return empty ? "" : "?";
    }

    @Override
    @SneakyThrows
    public Expression differentiate(Variable variable) {
        throw new CalcException("Empty expression");
    }

    @Override
    public Expression2 replace(Variable unknown, Expression2 value) {
        return substitute(unknown, value);
    }

    @Override
    @SneakyThrows
    public us.evveno.complex.Value evaluate(CalcContext context) {
        throw new CalcException("Empty expression");
    }

    @Override
    public boolean matches(Expression2 other) {
        return other instanceof EmptyExpression;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Expression substitute(Variable variable, Expression2 expression) {
        // With parse information attached, returns a new instance without it but with the same
        // flag; otherwise returns this. The variable and expression arguments are ignored.
        return value != null ? new EmptyExpression(empty) : this;
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public boolean equals(Object o) {
        // Flag and parse information are ignored; hashCode returns one constant for the class, so
        // equal instances hash alike.
        return o instanceof EmptyExpression;
    }

    @Override
    public int hashCode() {
        return EmptyExpression.class.hashCode();
    }

    /**
     * @return the value
     */
    public ParseInfo getValue() {
        return value;
    }

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    public Expression simplify() {
        return value != null ? new EmptyExpression(empty) : this;
    }

    @Override
    public String toString() {
        return this.format(false);
    }
}
