/*
 * Postfix degree operator. simplify sends the argument through RAD_FACTORY, which tags a plain
 * number as a Measurement in degrees, multiplies any other value by RAD_PER_DEG, and leaves
 * symbolic arguments wrapped in a DegreeFunction. Evaluation instead applies RAD_FUNCTION to the
 * argument in the given context. Formatting prints the degree sign in symbolic mode and the word
 * deg otherwise.
 */
package us.evveno.function;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;
import us.evveno.parser.TokenTable;

public class DegreeFunction extends UnaryOperator {
    /**
     * Radians per degree: multiplying by it converts a degree count to radians, so 90 becomes
     * about 1.5708.
     */
    public static final DoubleValue RAD_PER_DEG = new DoubleValue(0.017453292519943295);
    public static final ValueMapper RAD_FUNCTION = new ValueMapper() {
        @Override
        public Value apply(Value value) {
            return RAD_PER_DEG.multiply(value);
        }
    };

    public static final us.evveno.expr.nodes.UnaryOperator<Expression> RAD_FACTORY = new us.evveno.expr.nodes.UnaryOperator<Expression>() {
        @Override
        public Expression apply(Expression argument) {
            argument = argument.simplify();
            // A Measurement is also Numeric, so it is excluded here and converted by
            // multiplication instead of being tagged with degrees a second time.
            if (argument instanceof Value) {
                if (argument instanceof Numeric &&
                        !(argument instanceof Measurement)) {
                    
                    argument = new Measurement((Numeric)argument, AngleMeasure.DEGREE);
                }
                else {
                    argument = RAD_FUNCTION.apply((Value)argument);
                }
            }
            else {
                argument = new DegreeFunction(argument);
            }
            return argument;
        }
    };

    public DegreeFunction(Expression argument) {
        super(argument);
    }

    @Override
    public String format(boolean symbolic) {
        StringBuilder builder = new StringBuilder();
        // An argument that binds at least as tightly as this operator prints bare; one with lower
        // precedence is parenthesized, so the suffix applies to all of it.
        if (argument.precedence() >= precedence()) {
            builder.append(argument.format(symbolic));
        }
        else {
            builder.append("(");
            builder.append(argument.format(symbolic));
            builder.append(")");
        }
        builder.append(symbolic ? TokenTable.DEGREE_SIGN.getText() : " deg");
        return builder.toString();
    }

    /**
     * Zero for a zero argument; otherwise the argument wrapped in degrees.
     */
    @Override
    protected Expression chainRule(Expression argument) {
        if (RealMath.isZero(argument)) {
            return IntegerValue.ZERO;
        }
        return new DegreeFunction(argument);
    }

    @Override
    public Value evaluate(CalcContext ctx) {
        return RAD_FUNCTION.build(argument, ctx);
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    @Override
    protected Expression wrapOperand(Expression argument) {
        return new DegreeFunction(argument);
    }

    @Override
    public String getSymbol() {
        return "deg";
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public Expression simplify() {
        // Goes through RAD_FACTORY, not chainRule.
        return RAD_FACTORY.apply(argument);
    }
}
