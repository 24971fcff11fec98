/*
 * Wraps a parent CalcContext and reports an empty list of user function definitions, so
 * ExpressionWatcher parses with none listed; other lookups go through ChildContext.
 */
package us.evveno.android.lib;

import java.util.Collection;
import java.util.Collections;

import us.evveno.context.ChildContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;

class NoFunctionsContext extends ChildContext {
	final ExpressionWatcher outer;

	/**
	 * @param source the parent context
	 */
	NoFunctionsContext(ExpressionWatcher expressionWatcher, CalcContext source) {
		super(source);
		this.outer = expressionWatcher;
	}

	@Override
	public Collection<UserFunction> getDefinitions() {
		return Collections.emptyList();
	}
}
