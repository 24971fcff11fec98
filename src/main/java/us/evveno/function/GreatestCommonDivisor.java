/*
 * Named n-ary gcd node computed with BigInteger arithmetic. simplify simplifies each operand and,
 * when all come out as integer literals, evaluates immediately; otherwise it keeps a rebuilt gcd
 * node. evaluate requires exactly two operands, converts integer-valued results to IntegerValue
 * and returns their greatest common divisor, throwing for anything else. substitute and replace
 * rebuild the node operand by operand, and differentiation throws as unsupported.
 */
package us.evveno.function;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.ValueType;
import us.evveno.expr.nodes.NamedNaryNode;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Value;
import us.evveno.complex.RealMath;

public class GreatestCommonDivisor
        extends NamedNaryNode<Expression, Value>
        implements Expression {

    public GreatestCommonDivisor(List<Expression> children) {
        super("gcd", children);
    }

    @Override
    public ValueType valueType() {
        return ValueType.Number;
    }

    @Override
    public Expression simplify() {
        if (operands == null) {
            throw new CalcException();
        } else {
            final List<Expression> list = new ArrayList<Expression>(operands.size());
            // Starts true and stays true only while every simplified operand is an IntegerValue;
            // with no operands it stays true, and evaluate then throws for the wrong count.
            boolean autoEvaluate = true;
            for (Expression t : operands) {
                final Expression r = t.simplify();
                autoEvaluate = autoEvaluate && (r instanceof IntegerValue);
                list.add(r);
            }
            final GreatestCommonDivisor gcd = new GreatestCommonDivisor(list);
            // Evaluation here receives a null context and is reached only when every operand is an
            // IntegerValue.
            return autoEvaluate ? gcd.evaluate(null) : gcd;
        }
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    @Override
    public Expression2 replace(Variable oldVar, Expression2 re) {
        return substitute(oldVar, re);
    }

    @Override
    public Expression differentiate(Variable variable) {
        throw new CalcException("Not supported");
    }

    @Override
    public Value evaluate(CalcContext context) {
        Value result;
        if (operands == null || operands.size() != 2) {
            throw new CalcException();
        }

        final List<Value> vals = new ArrayList<Value>(operands.size());
        for (Expression t : operands) {
            vals.add(t.evaluate(context));
        }

        final Value x;
        final Value y;

        x = vals.get(0);
        y = vals.get(1);

        Value x2;
        Value y2;
        // Values RealMath reports as integers are converted to IntegerValue; any other value is
        // left as is and rejected by the check below.
        if (RealMath.isInteger(x)) {
            x2 = RealMath.toInteger(x);
        } else x2 = x;
        if (RealMath.isInteger(y)) {
            y2 = RealMath.toInteger(y);
        } else y2 = y;

        if (!(x2 instanceof IntegerValue) || !(y2 instanceof IntegerValue)) {
            throw new CalcException("Expected integer");
        }


        result = gcd((IntegerValue) x2, (IntegerValue) y2);
        return result;
    }

    protected static Value gcd(IntegerValue x, IntegerValue y) {
        // BigInteger.gcd is never negative and is zero only when both inputs are zero: gcd(-12,
        // 18) = 6 and gcd(0, 0) = 0.
        final BigInteger value = x.bigIntegerValue().gcd(y.bigIntegerValue());
        return new IntegerValue(value);
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluate(context);
    }

    @Override
    public Expression substitute(Variable x, Expression2 re) {
        final List<Expression> list = new ArrayList<Expression>(operands.size());
        for (Expression t : operands) {
            final Expression r = t.substitute(x, re);
            list.add(r);
        }
        return new GreatestCommonDivisor(list);
    }

}
