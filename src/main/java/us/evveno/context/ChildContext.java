/*
 * Layers a variable scope over another CalcContext. Variable lookups and membership checks try
 * this context's own variables first and fall back to the parent. Function definitions, function
 * lookup and the frozen flag come straight from the parent. UserFunction uses it to put its
 * parameters on top of the caller's context while parsing.
 */
package us.evveno.context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;

/**
 * <code>ChildContext</code> delegates to a parent context, adding new
 * assignments to the delegates set.
 */
public class ChildContext extends CalcContext {
    protected CalcContext parent;

    public ChildContext(CalcContext parent)
    {
        this.parent = parent;
    }

    @Override
    public Collection<UserFunction> getDefinitions()
    {
        return parent.getDefinitions();
    }

    @Override
    public Expression2 lookup(Variable variable)
    {
        // A null from this layer sends the lookup to the parent, so a local binding shadows the
        // parent's only when it yields a non-null expression.
        Expression2 val = super.lookup(variable);
        return val == null ? parent.lookup(variable) : val;
    }
    @Override
    public UserFunction findFunction(String name)
    {
        return parent.findFunction(name);
    }

    @Override
    public Set<Variable> getVariables()
    {
        Set<Variable> all;
        // With no local variables, the parent's own set is returned rather than a copy; otherwise
        // a fresh union is built.
        if (variables.size() > 0) {
            all = new HashSet<>(parent.getVariables());
            all.addAll(variables.keySet());
        } else {
            all = parent.getVariables();
        }
        return all;
    }

    @Override
    public boolean hasVariable(Variable variable)
    {
        boolean hasvar = variables.containsKey(variable);
        return hasvar ? hasvar : parent.hasVariable(variable);
    }

    @Override
    public boolean isFrozen()
    {
        return parent.isFrozen();
    }

    @Override
    public void freeze()
    {
        parent.freeze();
    }

    @Override
    public CalcContext copy()
    {
        // The copy keeps the same parent object; only what copyFrom takes from this layer is
        // duplicated.
        ChildContext copy = new ChildContext(parent);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString()
    {
        return "ChildContext [parent=" + parent + ", vars=" + variables
                + "]";
    }
}
