/*
 * Bundles a 3D graph's input text with its line and idx, plus the parsed function, the branch
 * list, the variables and a range for each of the two axes. The kind of graph is held as a
 * Graph3DKind.
 */
package us.evveno.graph2;

import java.util.List;
import java.util.Set;

import us.evveno.expr.Expression2;
import us.evveno.function.Variable;
import us.evveno.parser.Token;

public class Graph3DTask {
	/** The input text. */
	public String input;

	public int line;
	public int idx;

	/** The formatted input text. */
	public String formatted;

	/** Type of graph. */
	public Graph3DKind type;

	public Expression2 func;
	public List<Graph3DBranch> branches;

	public Token op;

	public Set<Variable> vars;
	public Variable leftVar;
	public Variable var0;
	public Variable var1;

	public GraphRange rangeX;
	public GraphRange rangeY;

	/** Number of branches, at least 1. */
	public int branchCount() {
		// A null or empty branch list still counts as one branch, so loops over branchCount run at
		// least once. A list of 3 gives 3.
		return branches != null ? Math.max(1, branches.size()) : 1;
	}

	@Override
	public String toString() {
		// rangeX and rangeY are not included in this text.
		return "Graph3DTask [func=" + func + ", leftVar=" + leftVar + ", var0="
				+ var0 + ", var1=" + var1 + ", vars=" + vars + ", line=" + line
				+ ", op=" + op + ", branches=" + branches + ", idx=" + idx
				+ ", input=" + input + ", formatted=" + formatted + ", type="
				+ type + "]";
	}

}
