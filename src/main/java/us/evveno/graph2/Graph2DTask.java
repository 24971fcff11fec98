/*
 * Bundles the input text, the parsed function, the variables, the branches and the range for one
 * 2D graph. The prevTask and nextTask fields let tasks reference their neighbours in a sequence.
 */
package us.evveno.graph2;

import java.util.List;
import java.util.Set;

import us.evveno.expr.Expression2;
import us.evveno.function.Variable;
import us.evveno.parser.Token;

public class Graph2DTask {
	/** The input text. */
	public String input;

	/** The formatted input text. */
	public String formatted;

	/** Type of graph. */
	public GraphKind type;

	public boolean needsRedraw;

	public Set<Variable> vars;

	public Graph2DTask prevTask;
	public Graph2DTask nextTask;

	public Expression2 func;
	public List<GraphBranch> branches;

	public Token op;

	public Variable var0;
	public Variable var1;

	public GraphRange range;

}
