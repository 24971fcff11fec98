/*
 * Root context that stores function definitions by name alongside the variables inherited from
 * CalcContext, with no parent to fall back on.
 */
package us.evveno.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import us.evveno.expr.CalcContext;

/**
 * <code>ExecutorContext</code> holds variable assignments and registered
 * function definitions.
 */
public class ExecutorContext extends CalcContext {
    protected Map<String, UserFunction> executors;

    public ExecutorContext()
    {
        this.executors = new HashMap<>();
    }

    @Override
    public Collection<UserFunction> getDefinitions()
    {
        // A live view of the map, so later registrations show up in it.
        return executors.values();
    }

    @Override
    public UserFunction findFunction(String name)
    {
        // Null for a name that was never registered.
        return executors.get(name);
    }

    @Override
    public void register(UserFunction e)
    {
        executors.put(e.getName(), e);
    }

    protected void copyFrom(ExecutorContext other)
    {
        super.copyFrom(other);
        // A copied map, so the copy and the original register functions independently.
        executors = new HashMap<>(other.executors);
    }

    @Override
    public CalcContext copy()
    {
        ExecutorContext copy = new ExecutorContext();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString()
    {
        return "ExecutorContext [executors=" + executors + ", vars=" + variables + "]";
    }
}
