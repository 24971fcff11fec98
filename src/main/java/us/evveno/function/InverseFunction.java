package us.evveno.function;

import us.evveno.expr.Variable;
import us.evveno.parser.TokenTable;

public class InverseFunction extends DerivativeFunction {

    public InverseFunction(UnaryFunction f, Variable variable) {
        super(f, variable);
    }

    @Override
    public String format(boolean symbolic) {
        // The symbolic flag chooses between the two prime tokens. The output is name, prime, then the
        // inner function's argument in parentheses.
        final String symbol = (symbolic ?
                TokenTable.PRIME_SIGN.getText() : TokenTable.PRIME.getText());
        final UnaryFunction f = (UnaryFunction) argument;
        return f.getName() + symbol + "(" + f.getArgument().format(symbolic) + ")";
    }
}
