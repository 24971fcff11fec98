/*
 * Holds the state of one calculation: variable bindings keyed by Variable, a dependency set per
 * variable, the last result and a frozen flag. Variable keys compare by kind, name and operand, so
 * x and x[1] are separate bindings. copy() gives an independent set of maps that still share the
 * bound expressions.
 */
package us.evveno.expr;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import us.evveno.context.UserFunction;

public class CalcContext {
    protected Expression2                lastResult;
    protected Map<Variable, Expression2> variables    = new HashMap<>();
    protected Map<Variable, Set<Variable>> dependencies = new HashMap<>();
    /**
     * Set only by freeze() and carried into copies; no method here clears it.
     */
    protected boolean                    frozen;

    public CalcContext() {
    }

    public Collection<UserFunction> getDefinitions() {
        return Collections.emptyList();
    }

    /**
     * Looks up a variable in the current context
     *
     * @param variable
     *            A reference to a variable
     * @return An expression assigned to the referenced variable
     */
    public Expression2 lookup(Variable variable) {
        return variables.get(variable);
    }

    public void assign(Variable variable, Expression2 value) {
        variables.put(variable, value);
    }

    protected void copyFrom(CalcContext other) {
        // The maps and dependency sets are copied so that later changes to either context stay
        // apart; the expressions themselves are shared.
        this.variables = new HashMap<>(other.variables);
        this.dependencies = new HashMap<>();
        for (Map.Entry<Variable, Set<Variable>> e : other.dependencies.entrySet()) {
            dependencies.put(e.getKey(), new HashSet<>(e.getValue()));
        }
        this.lastResult = other.lastResult;
        this.frozen = other.frozen;
    }

    public void setLastResult(Expression2 lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * @return the lastResult
     */
    public Expression2 getLastResult() {
        return lastResult;
    }

    public void register(UserFunction fn) {
    }

    public UserFunction findFunction(String name) {
        return null;
    }

    public Set<Variable> getVariables() {
        // Returns the live key view, so removing from it unbinds variables, and assigning while
        // iterating it fails fast.
        return variables.keySet();
    }

    public boolean hasVariable(Variable variable) {
        return variables.containsKey(variable);
    }

    public void removeVariable(Variable variable) {
        variables.remove(variable);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public Set<Variable> dependenciesOf(Variable id) {
        // Creates and stores an empty set on first request, so callers can add to the returned set
        // and the change persists.
        Set<Variable> d = dependencies.get(id);
        if (d == null) {
            d = new HashSet<>();
            dependencies.put(id, d);
        }
        return d;
    }

    public void freeze() {
        this.frozen = true;
    }

    public CalcContext copy() {
        // Always a plain CalcContext, even when called on a subclass.
        CalcContext copy = new CalcContext();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return "CalcContext [vars=" + variables + "]";
    }
}
