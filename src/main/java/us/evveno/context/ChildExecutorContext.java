/*
 * Extends the child scope with functions of its own: definitions registered here are found before
 * the parent's. This layer keeps its own frozen flag instead of forwarding freeze to the parent.
 * Copies duplicate the local function map but keep the same parent.
 */
package us.evveno.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import us.evveno.expr.CalcContext;

/**
 * <code>ChildExecutorContext</code> delegates to a parent context, adding new
 * assignments to the delegates set and registering new function definitions.
 */
public class ChildExecutorContext extends ChildContext {
    /**
     * Local functions keyed by name; register replaces an earlier entry with the same name.
     */
    protected Map<String, UserFunction> executors;

    public ChildExecutorContext(CalcContext parent)
    {
        super(parent);
        this.executors = new HashMap<>();
    }

    @Override
    public Collection<UserFunction> getDefinitions()
    {
        Collection<UserFunction> all;
        // The result is the parent's collection when nothing is local, the live values view of the
        // local map when the parent has none, and otherwise a new list with the parent's entries
        // before the local ones. A name defined in both places appears twice there, although
        // findFunction returns only the local one.
        if (executors.size() > 0) {
            Collection<UserFunction> pa = parent.getDefinitions();
            if (pa.size() == 0) {
                all = executors.values();
            } else {
                all = new ArrayList<>(pa);
                all.addAll(executors.values());
            }
        } else {
            all = parent.getDefinitions();
        }
        return all;
    }

    @Override
    public UserFunction findFunction(String name)
    {
        UserFunction e = executors.get(name);
        return e == null ? parent.findFunction(name) : e;
    }

    protected void copyFrom(ChildExecutorContext other)
    {
        super.copyFrom(other);
        // A new map, so functions registered on the copy don't reach the original; the
        // UserFunction objects themselves are shared.
        executors = new HashMap<>(other.executors);
    }

    @Override
    public void register(UserFunction e)
    {
        executors.put(e.getName(), e);
    }

    @Override
    public boolean isFrozen()
    {
        // Unlike ChildContext, frozen state is kept per layer, so freezing this context leaves the
        // parent unfrozen.
        return frozen;
    }

    @Override
    public void freeze()
    {
        frozen = true;
    }

    @Override
    public CalcContext copy()
    {
        ChildExecutorContext copy = new ChildExecutorContext(parent);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString()
    {
        return "ChildExecutorContext [executors=" + executors
                + ", vars=" + variables + "]";
    }
}
