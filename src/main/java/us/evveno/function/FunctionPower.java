/*
 * Power whose left side must be a unary function, printed in the name^n(x) style; a function named
 * ln with exponent 2 prints as ln^2(x).
 */
package us.evveno.function;

public class FunctionPower extends Power {
    public FunctionPower(UnaryFunction left, Expression right) {
        super(left, right);
    }

    @Override
    public String format(boolean symbolic) {
        final UnaryFunction f = (UnaryFunction) left;
        return f.getName() + "^" + right.format(symbolic) + "(" + f.getArgument().format(symbolic) + ")";
    }
}
