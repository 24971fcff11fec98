/*
 * Piecewise expression: values and guards are parallel lists, and the value at index i applies
 * where guard i holds. Evaluation walks the guards in order, and the first true one picks the
 * result. substitute and simplify rebuild the node after dropping each pair whose guard has become
 * false. Differentiation keeps the guards and differentiates each value, while the single-argument
 * hooks inherited from UnaryFunction throw CalcException instead of running.
 */
package us.evveno.function;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Reducible;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.EmptySet;
import us.evveno.expr.collections.SetExpression;
import us.evveno.expr.collections.Tuple;
import us.evveno.complex.BooleanValue;
import us.evveno.complex.Value;
import us.evveno.expr.nodes.FunctionNode;

public class ConditionalFunction extends UnaryFunction {
    /**
     * Index-aligned with guards, so the two lists must be kept the same length: format and the
     * pruning loops index one list by the other.
     */
    private List<Expression> values;
    private List<Reducible> guards;

    public ConditionalFunction(List<Expression> values, List<Reducible> guards) {
        super("cond", null);
        this.values = values;
        this.guards = guards;
    }

    @Override
    public String format(boolean symbolic) {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(values.get(i).format(symbolic));
            builder.append("|");
            builder.append(guards.get(i).format(symbolic));
        }
        builder.append(")");
        return builder.toString();
    }

    @Override
    public Expression differentiate(Variable variable) {
        List<Expression> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            list.add(values.get(i).differentiate(variable));
        }
        // The same guard list object is passed on, not a copy.
        return new ConditionalFunction(list, guards);
    }

    @Override
    protected Expression chainRule(Expression argument) throws CalcException {
        throw new CalcException("Not allowed");
    }

    @Override
    public Expression2 replace(Variable variable, Expression2 value) {
        return substitute(variable, value);
    }

    /**
     * Only the first guard that evaluates true is used. A plain value is returned straight away. A
     * Tuple is flattened one level into a list, with each element passed through evaluateStrict; a
     * one-element list yields its element, and any other size becomes a SetExpression. For
     * example, a Tuple of 1 and 2 gives a set of both, and a Tuple of just 5 gives 5. When no
     * guard is true, the list stays empty and an empty SetExpression is returned.
     */
    @Override
    public Value evaluate(CalcContext ctx) {
        List<Value> list = new ArrayList<>();
        for (int i = 0; i < guards.size(); i++) {
            if (guards.get(i).evaluate(ctx).booleanValue()) {
                // Return the value, mapping if we get a Tuple
                Value value = values.get(i).evaluate(ctx);
                if (value instanceof Tuple) {
                    for (Value v : ((Tuple)value).getElements()) {
                        value = evaluateStrict(v);
                        if (value instanceof Tuple) {
                            // We can only return a flattened list of one level
                            list.addAll(((Tuple)value).getElements());
                        }
                        else {
                            list.add(value);
                        }
                    }
                    break;
                }
                return evaluateStrict(value);
            }
        }
        return list.size() == 1 ? list.get(0) : new SetExpression(list);
    }

    @Override
    protected Value evaluateStrict(Value value) {
        return value;
    }

    /**
     * Equal only to another ConditionalFunction whose value and guard lists are equal element by
     * element, in order.
     */
    @Override
    protected boolean sameAs(FunctionNode<?, ?> other) {
        boolean result = false;
        if (other instanceof ConditionalFunction) {
            ConditionalFunction cond = (ConditionalFunction)other;
            if (values.equals(cond.values) && guards.equals(cond.guards)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public Evaluation eval(CalcContext ctx) {
        return evaluate(ctx);
    }

    /**
     * Guards are replaced first, and a pair is dropped only when its guard becomes the
     * BooleanValue.FALSE instance itself, compared by reference. Because removals shift scr, i
     * walks values while i2 walks the shrinking guard list. With guards g0, FALSE, g2, g0 is kept
     * at i2 0, index 1 is removed, and g2 is then found at index 1, leaving two pairs. If every
     * pair is dropped, the result is EmptySet.INSTANCE.
     */
    @Override
    public Expression substitute(Variable variable, Expression2 value) {
        List scr = new ArrayList<>();
        for (int i = 0; i < guards.size(); i++) {
            scr.add(guards.get(i).replace(variable, value));
        }
        {
            int i2 = 0;
            List<Expression> srv = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                if (scr.get(i2) == BooleanValue.FALSE) {
                    scr.remove(i2);
                }
                else {
                    srv.add(values.get(i).substitute(variable, value));
                    i2++;
                }
            }
            int vsize = srv.size();
            return vsize == 0 ? EmptySet.INSTANCE : new ConditionalFunction(srv, scr);
        }
    }

    @Override
    protected Expression wrapOperand(Expression operand) throws CalcException {
        throw new CalcException("Not allowed");
    }

    @Override
    @SneakyThrows
    protected Expression withArgument(Expression argument) {
        throw new CalcException("Not allowed");
    }

    @Override
    public Expression2 normalize() {
        return simplify();
    }

    public List<Expression> getValues() {
        return values;
    }
    
    /**
     * Caches the hash of the value list alone, with zero meaning not yet computed; nodes equal
     * under sameAs have equal value lists, so their hashes agree.
     */
    @Override
    public int hashCode() {
        if (hashCache == 0) {
            hashCache = values.hashCode();
        }
        return hashCache;
    }

    public List<Reducible> getGuards() {
        return guards;
    }

    @Override
    public Expression simplify() {
        // Same pruning as substitute, except the guards are reduced instead of given a value.
        List scr = new ArrayList<>();
        for (int i = 0; i < guards.size(); i++) {
            scr.add(guards.get(i).reduce());
        }
        {
            int i2 = 0;
            List<Expression> srv = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                if (scr.get(i2) == BooleanValue.FALSE) {
                    scr.remove(i2);
                }
                else {
                    srv.add(values.get(i).simplify());
                    i2++;
                }
            }
            int vsize = srv.size();
            return vsize == 0 ? EmptySet.INSTANCE : new ConditionalFunction(srv, scr);
        }
    }
}
