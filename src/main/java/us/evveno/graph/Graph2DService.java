/*
 * Turns graph input text into a Graph2DTask of function branches, samples each branch into a
 * linked list of Point2D over a page of index positions, and searches those lists for roots,
 * extrema, discontinuities, level crossings and intersections. The public calls run in order:
 * analyze builds task.branches and task.var0, computeBranches fills page.paths with one path per
 * branch in the same order, and analyzeBranches, findLevelPoints, findParametricLevelPoints and
 * intersect pair path i with branch i. The evaluate helpers bind the independent variable in the
 * caller's CalcContext and leave it bound. Long walks return early once the context is frozen.
 */
package us.evveno.graph;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import us.evveno.context.ChildContext;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.RelationalOpFactory;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.ValueType;
import us.evveno.function.AbsFunction;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.Subtract;
import us.evveno.function.Expression;
import us.evveno.function.Power;
import us.evveno.matrix.Product;
import us.evveno.function.Multiply;
import us.evveno.function.Divide;
import us.evveno.function.AddFunction;
import us.evveno.function.Variable;
import us.evveno.algebra.poly.SubstitutedExpression;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.Determinant;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.VectorExpr;
import us.evveno.matrix.ScalarExpr;
import us.evveno.matrix.Transpose;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.algebra.poly.Monomial;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.graph2.DecimalEvaluator;
import us.evveno.graph2.Evaluator;
import us.evveno.graph2.ExponentialEvaluator;
import us.evveno.graph2.ExpressionEvaluator;
import us.evveno.graph2.Graph2DOptions;
import us.evveno.graph2.Graph2DTask;
import us.evveno.graph2.Path2D;
import us.evveno.graph2.BranchGroup;
import us.evveno.graph2.GraphBranch;
import us.evveno.graph2.GraphKind;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.LineStyle;
import us.evveno.graph2.LinearEvaluator;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page2D;
import us.evveno.graph2.Point2D;
import us.evveno.graph2.PointType;
import us.evveno.graph2.RationalEvaluator;
import us.evveno.graph2.ShadeType;
import us.evveno.graph2.SortedDoubleMap;
import us.evveno.mathml.MathMLFormatter;
import us.evveno.parser.ExpressionParser;
import us.evveno.parser.Token;
import us.evveno.parser.TokenTable;

/**
 * Graph service layer.
 */
public class Graph2DService {

	private static final Logger LOG = Logger.getLogger("Graph2DServiceBean");

	private static final MathContext DECIMAL64_CONTEXT = MathContext.DECIMAL64;
	/**
	 * Passed to RealMath.round for every sampled function value in sampleBranch: 15 significant
	 * digits with half-up rounding.
	 */
	private static final MathContext PRECISION_CONTEXT = new MathContext(15, RoundingMode.HALF_UP);
	private static final BigDecimal TWO = BigDecimal.valueOf(2);

	/**
	 * Shared helper for variable choice, parsing, and linear and quadratic solving; it is built
	 * once with default GraphSettings and never replaced.
	 */
	private MathService engine;

	public Graph2DService() {
		engine = new MathService(new GraphSettings());
	}

	/**
	 * Works out whether the region where an inequality holds lies above or below a sampled branch,
	 * and returns the operator rewritten to say so: a leading '>' means above and a leading '<'
	 * means below, with any trailing '=' kept. Only operators that start with '<' or '>' and are
	 * either one character long or followed by '=' are tested. Every other operator comes back
	 * unchanged, as does any case where the test evaluation throws CalcException.
	 */
	protected String adjustInequality(RelationalOp relation, Variable dependent, Variable independent, Point2D first,
			Point2D second, CalcContext context) {
		String operator = relation.symbol();
		if ((operator.charAt(0) == '<' || operator.charAt(0) == '>')
				&& (operator.length() == 1 || operator.charAt(1) == '=')) {
			// Test values go into a ChildContext over the caller's context, so the dependent and
			// independent assignments are made there rather than in context itself.
			CalcContext testContext = new ChildContext(context);
			try {
				Numeric firstY = new DoubleValue(first.valueY);
				Numeric secondY = new DoubleValue(second.valueY);
				int order = firstY.compareValue(secondY);
				// The test point sits at first's x. It is one unit above first's y when the branch
				// rises or stays level from first to second; otherwise it is at second's y, which
				// is below first's y. Example: first y 2 and second y 5 give test y 3; first y 5
				// and second y 2 give test y 2.
				Numeric testY = order <= 0 ? firstY.add(IntegerValue.ONE) : secondY;
				DoubleValue testX = new DoubleValue(first.valueX);
				testContext.assign(dependent, testY);
				testContext.assign(independent, testX);
				// a test point decides on which side of the branch the relation holds
				if (order > 0 ^ relation.evaluate(testContext).booleanValue()) {
					// The XOR folds both cases together. With the test point above the branch
					// (order <= 0), a true relation yields '>'. With it below (order > 0), a true
					// relation yields '<'. A false relation gives the opposite side.
					if (operator.charAt(0) == '<') {
						operator = ">" + operator.substring(1);
					}
				} else if (operator.charAt(0) == '>') {
					operator = "<" + operator.substring(1);
				}
			} catch (CalcException e) {
			}
		}
		return operator;
	}

	/**
	 * Produces the display text of a task for the requested format: empty for NONE, MathML for
	 * MATHML, and otherwise the function's own text, preceded by the prefix operator's text when
	 * one was parsed. In MATHML mode it first replaces task.func with a relation, so the task
	 * keeps that relation from then on.
	 */
	protected String format(Graph2DTask task, OutputFormat outputFormat) {
		String text;
		if (outputFormat == OutputFormat.NONE) {
			text = "";
		} else if (outputFormat == OutputFormat.MATHML) {
			// A prefix operator from a leading '=' becomes a relation whose left side is an
			// EmptyExpression and whose right side is the function passed through
			// MatrixOps.asMatrix. A CalcException leaves task.func as it was.
			if (task.op != null) {
				try {
					task.func = RelationalOpFactory.create(task.op, new EmptyExpression(true),
							MatrixOps.asMatrix(task.func));
				} catch (CalcException e) {
					e.printStackTrace();
				}
			} else if (task.vars != null && task.vars.size() <= 1 && task.func instanceof Expression) {
				Variable dependent;
				if (task.vars.size() == 1) {
					us.evveno.expr.Variable symbol = (us.evveno.expr.Variable) task.vars.iterator().next();
					dependent = symbol.getName().startsWith("y") ? new Variable("x", null)
							: symbol.getName().startsWith("\u03b8") ? new Variable("r", null) : new Variable("y", null);
				} else {
					dependent = new Variable("y", null);
				}
				task.func = new EqualityRelation(dependent, (Expression) task.func);
			}
			text = new MathMLFormatter(true).format(task.func);
		} else {
			text = task.op != null
					? new StringBuilder(String.valueOf(task.op.getText())).append(task.func.format(true))
							.toString()
					: task.func.format(true);
		}
		return text;
	}

	/**
	 * Converts a number to BigDecimal for branch limits. A DecimalValue gives its own BigDecimal.
	 * Any other Numeric goes through a double using BigDecimal.valueOf, so 0.1 becomes exactly 0.1
	 * rather than its binary expansion. Null, infinite and NaN inputs give null.
	 */
	protected BigDecimal toDecimal(Numeric number) {
		BigDecimal decimal = null;
		if (number != null) {
			if (number instanceof DecimalValue) {
				decimal = ((DecimalValue) number).bigDecimalValue();
			} else {
				double value = RealMath.toDouble(number);
				if (!Double.isInfinite(value) && !Double.isNaN(value)) {
					decimal = BigDecimal.valueOf(value);
				}
			}
		}
		return decimal;
	}

	/**
	 * Builds the simplified DerivativeFunction of function, passing null as its second argument. A
	 * CalcException is logged at FINE level and yields null, which callers such as
	 * findBranchLevelPoints test before using the slope.
	 */
	protected Expression derivative(Expression function) {
		Expression slope = null;
		try {
			slope = new DerivativeFunction(function, null).simplify();
		} catch (CalcException e) {
			LOG.log(Level.FINE, "Slope failed: ", e);
		}
		return slope;
	}

	protected Variable pickIndependent(Set<Variable> variables, us.evveno.expr.Variable dependent) {
		Variable independent;
		if (variables.size() == 0) {
			String name = dependent.getName();
			independent = name.startsWith("x") ? new Variable("y", null)
					: name.startsWith("r") ? new Variable("\u03b8", null)
					: name.startsWith("\u03b8") ? new Variable("r", null) : new Variable("x", null);
		} else if (variables.size() == 1) {
			independent = variables.iterator().next();
		} else {
			us.evveno.expr.Variable chosen = engine.chooseVariable(null, variables);
			independent = chosen == null ? variables.iterator().next() : chosen.toSubstitution();
		}
		return independent;
	}

	/**
	 * Evaluates function in context and normalizes the result for graphing: a Fraction becomes a
	 * DoubleValue, and a ComplexNumber is replaced by its simplified form. A CalcException gives
	 * null silently, and a RuntimeException is printed and also gives null. Callers therefore test
	 * for failure with instanceof Numeric or a null check instead of catching.
	 */
	protected Value evaluate(Expression function, CalcContext context) {
		Value value = null;
		try {
			value = function.evaluate(context);
		} catch (CalcException e) {
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (value instanceof Fraction) {
			value = new DoubleValue(RealMath.toDouble(value));
		} else if (value instanceof ComplexNumber) {
			value = ((ComplexNumber) value).simplified();
		}
		return value;
	}

	/**
	 * Binds variable to x in context before evaluating and leaves the binding in place afterward;
	 * evaluateTemporarily is the variant that removes it.
	 */
	protected Value evaluate(Expression function, CalcContext context, us.evveno.expr.Variable variable, double x) {
		context.assign(variable, new DoubleValue(x));
		return evaluate(function, context);
	}

	/**
	 * Same as the double overload, but binds an exact Value, which lets the root refinements pass
	 * DecimalValue candidates without rounding them to double.
	 */
	protected Value evaluate(Expression function, CalcContext context, us.evveno.expr.Variable variable, Value x) {
		context.assign(variable, x);
		return evaluate(function, context);
	}

	/**
	 * Reads a user number such as a range end. The text is parsed without the context and then
	 * evaluated in it, so names defined in context may appear. The fallback is returned for null
	 * text, a parse result that is not an Expression, a non-Numeric value, any evaluation error,
	 * and a NaN or infinite double. A Fraction is first converted with RealMath.toValue; if that
	 * conversion throws, the Fraction itself is returned.
	 */
	protected Numeric parseNumber(String text, CalcContext context, Numeric fallback) {
		if (text == null) {
			return fallback;
		}
		Numeric number;
		try {
			Expression2 node = new ExpressionParser().parse(text);
			if (!(node instanceof Expression)) {
				return fallback;
			}
			Value value = ((Expression) node).evaluate(context);
			if (!(value instanceof Numeric)) {
				return fallback;
			}
			number = (Numeric) value;
		} catch (CalcException e) {
			return fallback;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fallback;
		}
		Numeric result = number;
		try {
			if (number instanceof Fraction) {
				result = RealMath.toValue((Fraction) number);
			}
			if (result instanceof DoubleValue) {
				double value = ((DoubleValue) result).doubleValue();
				if (Double.isNaN(value)) {
					return fallback;
				}
				if (Double.isInfinite(value)) {
					return fallback;
				}
			}
		} catch (CalcException e) {
			return result;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Walks up from start toward start + width, looking for a point where function is within 1e-9
	 * of zero. Each probe adds step to base, a finite result moves base to the probe, and the step
	 * halves on every probe, so accepted probes approach start + width. Example with width 8, all
	 * probes finite: start+4, +6, +7, +7.5. Non-Numeric or non-finite values leave base in place.
	 * BigDecimal arithmetic keeps steps of a few ulps exact. After 81 probes without a hit it
	 * returns null.
	 */
	protected Numeric refineRootUp(Expression function, us.evveno.expr.Variable variable, CalcContext context, double start,
			double width) {
		BigDecimal base = BigDecimal.valueOf(start);
		double step = width / 2.0;
		int iteration = 0;
		do {
			BigDecimal candidate = base.add(BigDecimal.valueOf(step));
			Value value = evaluate(function, context, variable, new DecimalValue(candidate));
			if (!(value instanceof Numeric)) {
				step /= 2.0;
			} else {
				Numeric number = (Numeric) value;
				if (number.signum() == 0) {
					return new DecimalValue(candidate);
				}
				double y = RealMath.toDouble(number);
				if (!Double.isNaN(y) && !Double.isInfinite(y)) {
					if (Math.abs(y) < 1e-09) {
						return new DecimalValue(candidate);
					}
					step /= 2.0;
					base = candidate;
				} else {
					step /= 2.0;
				}
			}
			iteration++;
		} while (iteration <= 80);
		return null;
	}

	/**
	 * Estimates the value of function as x approaches end from below. Here end is a pole or domain
	 * edge, and previous is the y already known at start. Probes sit at end minus a quarter, a
	 * sixteenth, and so on of end − start, for up to 13 probes. The loop stops early at a
	 * non-Numeric value, or from the sixth probe on once consecutive values differ by less than
	 * 1e-7.
	 */
	protected Numeric limitFromLeft(Expression function, us.evveno.expr.Variable variable, CalcContext context, double start,
			double previous, double end, double endValue) {
		double y = 0.0;
		int iteration = 0;
		Numeric result = null;
		int trend = 0;
		double offset = end - start;
		while (true) {
			offset /= 4.0;
			Value value = evaluate(function, context, variable, new DoubleValue(end - offset));
			if (!(value instanceof Numeric)) {
				break;
			}
			result = (Numeric) value;
			y = RealMath.toDouble(result);
			if (!Double.isNaN(previous)) {
				if (Math.abs(previous - y) < 1e-07) {
					trend = 0;
					if (iteration > 4) {
						break;
					}
				} else {
					trend = Double.compare(y, previous);
				}
			}
			if (++iteration > 12) {
				break;
			}
			previous = y;
		}
		// A finite last value is returned, snapped to an integer when within 1e-9 of one, provided
		// endValue is not infinite or the values had stopped changing. Otherwise the last
		// direction of change decides: rising gives +infinity, falling gives −infinity, and no
		// trend gives null. Example for 1/(x−1) with start 0, end 1 and endValue infinite: probes
		// give −4, −16, −64 and so on, so the result is −infinity.
		if (result != null && (!Double.isInfinite(endValue) || trend == 0) && !Double.isNaN(y) && !Double.isInfinite(y)) {
			if (Math.abs(y - Math.round(y)) < 1e-09) {
				result = new DoubleValue(Math.round(y));
			}
		} else if (trend > 0) {
			result = new DoubleValue(Double.POSITIVE_INFINITY);
		} else if (trend < 0) {
			result = new DoubleValue(Double.NEGATIVE_INFINITY);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Lower plotting limit from options.start; it is null when the option is missing, empty, or
	 * not a finite number.
	 */
	protected Numeric getMin(Graph2DOptions options, CalcContext context) {
		return options.start != null && options.start.length() > 0 ? parseNumber(options.start, context, null) : null;
	}

	/**
	 * Parses text and fills in the task's variables, type and branches. With more than two free
	 * variables, the task is only marked Y_fX and prepare is not run. An expression in exactly two
	 * variables, such as x^2 + y^2 − 1, becomes the equation x^2 + y^2 − 1 = 0, so prepare treats
	 * it as an implicit curve.
	 */
	public Graph2DTask analyze(String text, CalcContext context) {
		// parseTask reads text.charAt(0), so text must not be empty; the three-argument analyze
		// handles that case before calling here.
		Graph2DTask task = parseTask(text, context);
		if (task.vars.size() > 2) {
			task.type = GraphKind.Y_fX;
		} else {
			if (task.vars.size() == 2 && task.func instanceof Expression) {
				task.func = new EqualityRelation((Expression) task.func, IntegerValue.ZERO);
			}
			prepare(task, context);
		}
		return task;
	}

	/**
	 * Public entry for raw input. It trims the text, builds a placeholder Y_fX task with an
	 * EmptyExpression for blank input and otherwise analyzes it, then stores both the trimmed
	 * input and its formatted text in the task. Formatting runs last because format may replace
	 * task.func.
	 */
	public Graph2DTask analyze(String text, CalcContext context, OutputFormat outputFormat) {
		String trimmed = text.trim();
		Graph2DTask task;
		if (trimmed.length() == 0) {
			task = new Graph2DTask();
			task.func = new EmptyExpression();
			task.type = GraphKind.Y_fX;
		} else {
			task = analyze(trimmed, context);
		}
		task.input = trimmed;
		task.formatted = format(task, outputFormat);
		return task;
	}

	/**
	 * Finds where every path of page1 crosses every path of page2, collecting all points into one
	 * BranchGroup. It runs only when both pages have paths and both tasks have the same GraphKind,
	 * and relies on path i of a page matching branch i of its task, as computeBranches builds
	 * them. When the tasks use different independent variables, task2's function is first
	 * rewritten in task1's variable; a pair whose substitution fails is skipped.
	 */
	public BranchGroup intersect(Page2D page1, Page2D page2, Graph2DTask task1, Graph2DTask task2,
			Graph2DOptions options, CalcContext context) {
		BranchGroup result = new BranchGroup();
		result.branches = new ArrayList<>();
		if (page1.paths != null && page2.paths != null && task1.type == task2.type) {
			List<Path2D> branches = page1.paths;
			int size = branches.size();
			for (int i = 0; i < size; i++) {
				Path2D branch1 = branches.get(i);
				Expression function1 = task1.branches.get(i).expr;
				for (int k = 0; k < page2.paths.size(); k++) {
					Path2D branch2 = page2.paths.get(k);
					Expression function2 = task2.branches.get(k).expr;
					if (!task1.var0.equals(task2.var0)) {
						try {
							function2 = function2.substitute(task2.var0, task1.var0);
						} catch (CalcException e) {
							e.printStackTrace();
							continue;
						}
					}
					intersectBranches(branch1, branch2, options, function1, function2, task1.var0, context,
							result);
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Adds points between left and right where straight segments would hide the curve's shape,
	 * recursing up to depth more levels. index is right's fractional page index and width is the
	 * index distance back to left, so the middle probe sits at index − width/2. Example from
	 * analyzeBranch, index 7 and width 1: the middle is 6.5, with quarter points 6.25 and 6.75.
	 * value, when given, is the already computed function value at that middle.
	 */
	protected void refine(CalcContext context, us.evveno.expr.Variable variable, Expression function, Expression slope,
			Evaluator evaluator, SortedDoubleMap<Point2D> points, Point2D left, Point2D right, int depth,
			boolean force, Value value, double index, double width) {
		double half = width / 2.0;
		double midIndex = index - half;
		Numeric x = evaluator.evaluate(midIndex);
		if (value == null) {
			value = evaluate(function, context, variable, x);
		}
		double y = RealMath.toDouble(value);
		Value leftValue = null;
		Value rightValue = null;
		// Without force, the middle is kept only if it shows a turn. That means a slope difference
		// above 2 between the ends, a middle value above both ends or below both, or, while depth
		// remains, a quarter point above or below both of its neighbours.
		if (!force) {
			if (Math.abs(right.slope - left.slope) > 2.0) {
				force = true;
			} else {
				if (y > left.valueY) {
					if (y > right.valueY) {
						force = true;
					}
				} else if (y < right.valueY) {
					force = true;
				}
				if (!force && depth > 0) {
					// The quarter-point values are kept so that the recursive calls below reuse
					// them as their own middle values instead of evaluating again.
					leftValue = evaluate(function, context, variable, evaluator.evaluate(midIndex - half / 2.0));
					double leftY = RealMath.toDouble(leftValue);
					if (leftY > left.valueY) {
						if (leftY > y) {
							force = true;
						}
					} else if (leftY < y) {
						force = true;
					}
				}
				if (!force && depth > 0) {
					rightValue = evaluate(function, context, variable, evaluator.evaluate(index - half / 2.0));
					double rightY = RealMath.toDouble(rightValue);
					if (rightY > right.valueY) {
						if (rightY > y) {
							force = true;
						}
					} else if (rightY < y) {
						force = true;
					}
				}
			}
		}
		// A kept middle gets its slope evaluated, and the left half is refined only when that
		// slope is Numeric. The middle is stored keyed by its x, and only when its value is
		// non-null. The right half is refined afterwards, unless the middle's slope is NaN.
		if (force) {
			Point2D middle = new Point2D(x, y);
			if (depth > 0) {
				Value slopeValue = evaluate(slope, context, variable, x);
				if (slopeValue instanceof Numeric) {
					middle.slope = RealMath.toDouble(slopeValue);
					refine(context, variable, function, slope, evaluator, points, left, middle, depth - 1, false,
							leftValue, midIndex, half);
				}
			}
			if (value != null) {
				points.put(RealMath.toDouble(x), middle);
			}
			if (depth > 0 && !Double.isNaN(middle.slope)) {
				refine(context, variable, function, slope, evaluator, points, middle, right, depth - 1, false,
						rightValue, index, half);
			}
		} else {
			int remaining = depth + 0;
		}
	}

	/**
	 * Narrows in on where function becomes defined, searching rightward from start over width with
	 * ten halving probes. A defined probe is recorded, and the next probe moves back toward start;
	 * an undefined probe moves start up to it. Example with start 0 and width 1: 0.5 is defined,
	 * then 0.25 is undefined so start becomes 0.25, then 0.375 is probed, leaving recorded points
	 * clustered just above the first defined x.
	 */
	protected void findDomainStart(Expression function, CalcContext context, us.evveno.expr.Variable variable, double start,
			double width, SortedDoubleMap<Point2D> points) {
		double step = width / 2.0;
		for (int i = 0; i < 10; i++) {
			DoubleValue x = new DoubleValue(start + step);
			Value value = evaluate(function, context, variable, x);
			if (value instanceof Numeric) {
				Point2D point = new Point2D(x, value, null, null);
				points.put(point.valueX, point);
			} else {
				start += step;
			}
			step /= 2.0;
		}
	}

	/**
	 * Index-space version, used while walking samples. index starts at the last undefined sample's
	 * pos, and ten probes at index + 0.5, + 0.25 and so on look for the domain edge before the
	 * next sample. A defined probe is recorded and index steps back; an undefined one leaves index
	 * advanced. Example from pos 3: 3.5 is defined, so back to 3; 3.25 is undefined, so stay; the
	 * next probe is 3.375.
	 */
	protected void findDomainStart(Expression function, CalcContext context, us.evveno.expr.Variable variable, double index,
			Evaluator evaluator, SortedDoubleMap<Point2D> points) {
		double step = 0.5;
		for (int i = 0; i < 10; i++) {
			index += step;
			Numeric x = evaluator.evaluate(index);
			Value value = evaluate(function, context, variable, x);
			if (value instanceof Numeric) {
				Point2D point = new Point2D(x, value, null, null);
				points.put(point.valueX, point);
				index -= step;
			}
			step /= 2.0;
		}
	}

	/**
	 * For each sampled path, stores under key level, in the path's intersectionIndex, the points
	 * where the matching task branch crosses or touches y = level. Path i is paired with
	 * task.branches.get(i), so both lists must come from the same computeBranches run.
	 */
	public void findLevelPoints(Page2D page, double level, Graph2DTask task, Graph2DOptions options,
			CalcContext context) {
		if (page.paths != null) {
			List<Path2D> branches = page.paths;
			int size = branches.size();
			for (int i = 0; i < size; i++) {
				Path2D branch = branches.get(i);
				BranchGroup result = new BranchGroup();
				result.branches = new ArrayList<>();
				if (branch.intersectionIndex == null) {
					branch.intersectionIndex = new SortedDoubleMap<>();
				}
				findBranchLevelPoints(branch, level, options, task.branches.get(i).expr, task.var0,
						context, result);
				branch.intersectionIndex.put(level, result);
			}
		}
	}

	/**
	 * Builds the path for a point-list task. Each pair of the ConditionalNode with a Numeric key
	 * becomes a point at that key, with its evaluated result as y and the pair index as pos. Pairs
	 * with a non-Numeric key are skipped, so pos can jump. head is a placeholder node that lets
	 * the first real point be linked like the rest, and the walk stops when the context is frozen.
	 */
	protected void computePointList(Page2D page, Graph2DOptions options, GraphBranch graphFunction,
			Path2D branch, us.evveno.expr.Variable variable, CalcContext context) {
		ConditionalNode pointList = (ConditionalNode) graphFunction.expr;
		Point2D head = new Point2D(0L);
		int size = pointList.pairCount();
		int i = 0;
		Point2D last = head;
		while (i < size) {
			Value x = pointList.getKey(i);
			Point2D point;
			if (x instanceof Numeric) {
				Value y = evaluate(pointList.getResult(i), context);
				point = new Point2D(Double.valueOf(RealMath.toDouble(x)), y, null, null);
				point.pos = i;
				last.nextPoint = point;
			} else {
				point = last;
			}
			if (context.isFrozen()) {
				break;
			}
			i++;
			last = point;
		}
		branch.firstPoint = head.nextPoint;
	}

	/**
	 * Finds the special points of one sampled path and the extra points needed to draw it well. It
	 * clamps to the plotting range and evaluates exactly at the lower and upper limits. It then
	 * walks sample pairs looking for sign changes of the value (roots or poles), zero or
	 * sign-changing slopes (extrema and inflections), and domain edges. Extra points between two
	 * samples go into the earlier sample's lookup map; roots and other specials go to
	 * branch.specialPoints when options.printSpecials is set.
	 */
	protected void analyzeBranch(Page2D page, Graph2DOptions options, GraphBranch graphFunction,
			Path2D branch, us.evveno.expr.Variable variable, CalcContext context, GraphKind kind) throws CalcException {
		Expression function = graphFunction.expr;
		Expression slope = graphFunction.slope;
		Numeric min = graphFunction.startX;
		Numeric max = graphFunction.endX;
		boolean polar = kind == GraphKind.R_fA;
		Numeric rangeMin = getMin(options, context);
		Numeric rangeMax = getMax(options, context);
		Evaluator evaluator = createEvaluator(options, context);
		Numeric firstX = evaluator.evaluate(page.getStartIndex());
		Numeric lastX = evaluator.evaluate(page.getEndIndex());
		// In shifted mode, the range start moves the whole index grid: first x, last x and the
		// evaluator all get rangeMin added, and the branch limits are left alone. Otherwise the
		// branch limits are narrowed to the options range, keeping the larger lower limit and the
		// smaller upper limit. Example: a branch from −1 with no upper limit and a range of 0 to 5
		// give 0 to 5.
		if (options.shifted) {
			if (rangeMin != null) {
				firstX = firstX.add(rangeMin);
				lastX = lastX.add(rangeMin);
				evaluator.setOffset(rangeMin);
			}
		} else {
			if (rangeMin != null && (min == null || min.compareValue(rangeMin) < 0)) {
				min = rangeMin;
			}
			if (rangeMax != null && (max == null || max.compareValue(rangeMax) > 0)) {
				max = rangeMax;
			}
		}
		List<Numeric> roots = new ArrayList<>();
		List<Point2D> specials = new ArrayList<>();
		Point2D point = branch.firstPoint;
		Point2D previous = null;
		SortedDoubleMap<Point2D> extra = new SortedDoubleMap<>();
		// Only a lower limit beyond the page's first x matters here. Samples below it are skipped
		// and the last of them becomes previous, so the walk starts at the first sample at or
		// above the limit.
		if (min != null && min.compareValue(firstX) > 0) {
			double minX = RealMath.toDouble(min);
			boolean skipped = false;
			previous = null;
			while (point != null && point.valueX < minX) {
				skipped = true;
				previous = point;
				point = point.nextPoint;
			}
			// When the limit falls between two samples, function is evaluated exactly at the limit
			// so that a root or curve end there is not lost.
			if (skipped && point != null && point.valueX != minX) {
				Value value = evaluate(function, context, variable, min);
				if (options.printSpecials && value != null) {
					// An exact zero is a root. A nonzero value within 1e-5 of zero (by modulus for
					// a complex value) counts as a root at the limit when it is under 1e-8.
					// Otherwise it is refined with refineRootDown over 100 ulps of the limit,
					// starting at the limit for a real value and 100 ulps above it for a complex
					// one. A found root sets value to zero, so the drawn start point sits on the
					// axis.
					if (value.signum() == 0) {
						roots.add(min);
					} else {
						double abs;
						if (value instanceof Numeric) {
							abs = Math.abs(RealMath.toDouble(value));
						} else {
							abs = AbsFunction.complexMagnitude((ComplexNumber) value);
						}
						if (abs < 1e-05) {
							Numeric root;
							if (abs < 1e-08) {
								root = min;
							} else {
								double width = 100.0 * Math.ulp(minX);
								root = refineRootDown(function, variable, context,
										minX + (value instanceof Numeric ? 0.0 : width), width);
							}
							if (root != null) {
								roots.add(root);
								value = IntegerValue.ZERO;
							}
						}
					}
				}
				// With tails on, the value at the limit (its real part when complex) starts the
				// curve, and findDomainStart probes between the limit and the first sample after
				// it.
				if (options.printTails > 0 && value != null) {
					Value y = value instanceof ComplexNumber ? ((ComplexNumber) value).getReal() : value;
					Point2D start = new Point2D(min, y, null, null);
					extra.put(start.valueX, start);
					findDomainStart(function, context, variable, start.valueX, point.valueX - start.valueX, extra);
				}
			}
		}
		double previousX = Double.NaN;
		double previousY = Double.NaN;
		double previousSlope = Double.NaN;
		if (previous != null) {
			previousX = previous.valueX;
			previousY = previous.valueY;
			previousSlope = previous.slope;
		}
		// For a zero slope expression every sample would look like a root or flat point, so roots
		// at y = 0 and zero-slope extrema are not recorded for constant functions.
		boolean constantFunction = RealMath.isZero(slope);
		// atStart stays true for the first sample visited. This keeps the domain-entry handling
		// below from firing there, even when previous came from the skipped samples below the
		// limit.
		boolean atStart = true;
		Point2D next;
		for (; point != null; point = next) {
			double y = point.valueY;
			double pointSlope = point.slope;
			if (!Double.isNaN(y) && !Double.isInfinite(y)) {
				// A finite value after an undefined or infinite one means the curve re-enters its
				// domain. Tails probe backward from previous.pos for the domain start. Specials
				// add limit points around the gap via addDiscontinuity and mark a Discontinuity at
				// the previous sample when the extra map is non-empty by then.
				if (!atStart && (Double.isNaN(previousY) || Double.isInfinite(previousY))) {
					if (options.printTails > 0) {
						findDomainStart(function, context, variable, previous.pos, evaluator, extra);
					}
					if (options.printSpecials) {
						addDiscontinuity(options, function, variable, context, extra, previousX, point.valueX, previousY, y,
								previousX, previousY);
						if (extra.size() > 0) {
							specials.add(new Point2D(previousX, previousY, PointType.Discontinuity));
						}
					}
				}
				// Math.signum of NaN is NaN, which casts to int 0. The explicit NaN test and the
				// previousSign != 0 test keep an undefined or zero previous sample from counting
				// as a sign change.
				int sign = (int) Math.signum(y);
				int previousSign = (int) Math.signum(previousY);
				boolean signChanged = !Double.isNaN(previousY) && sign != previousSign && previousSign != 0;
				boolean discontinuity;
				if (options.printSpecials) {
					if (sign == 0) {
						if (!constantFunction) {
							roots.add(new DoubleValue(point.valueX));
						}
						discontinuity = false;
					} else if (signChanged) {
						double x = point.valueX;
						// findRoot returns a Numeric root or, for a pole, a ComplexNumber whose
						// real part is the pole's x and whose imaginary part is its value. A pole
						// becomes a Discontinuity with limit points on both sides instead of a
						// root.
						Value root = findRoot(function, variable, context, previousX, x, previousY, y);
						if (root != null) {
							if (root instanceof ComplexNumber) {
								ComplexNumber pole = (ComplexNumber) root;
								double poleX = RealMath.toDouble(pole.getReal());
								double poleY = RealMath.toDouble(pole.getImag());
								specials.add(new Point2D(poleX, poleY, PointType.Discontinuity));
								addDiscontinuity(options, function, variable, context, extra, previousX, x, previousY, y,
										poleX, poleY);
								discontinuity = true;
							} else {
								roots.add((Numeric) root);
								// In polar graphs r = 0 puts the curve through the origin, so the
								// root is also added as an extra point with value zero for
								// drawing.
								if (polar) {
									Point2D rootPoint = new Point2D(Double.valueOf(RealMath.toDouble(root)),
											IntegerValue.ZERO, null, null);
									extra.put(rootPoint.valueX, rootPoint);
								}
								discontinuity = false;
							}
						} else {
							discontinuity = false;
						}
					} else {
						discontinuity = false;
					}
				} else {
					discontinuity = false;
				}
				// A sample whose slope is exactly zero is classified by evaluating function 0.1
				// index units either side. Both neighbours higher gives a Min, both lower a Max,
				// and one of each an Inflection; anything else, including undefined neighbours,
				// adds nothing. Example: x^2 sampled at x = 0 has both neighbours above 0, so it
				// is a Min.
				if (options.printSpecials && !Double.isNaN(pointSlope)) {
					int slopeSign = (int) Math.signum(pointSlope);
					if (slopeSign == 0) {
						if (!constantFunction) {
							BigDecimal.valueOf(point.valueX);
							Numeric before = evaluator.evaluate(point.pos - 0.1);
							Numeric after = evaluator.evaluate(point.pos + 0.1);
							Value beforeValue = evaluate(function, context, variable, before);
							Value afterValue = evaluate(function, context, variable, after);
							int beforeOrder = 0;
							int afterOrder = 0;
							if (beforeValue instanceof Numeric) {
								beforeOrder = Double.compare(RealMath.toDouble(beforeValue), y);
							}
							if (afterValue instanceof Numeric) {
								afterOrder = Double.compare(RealMath.toDouble(afterValue), y);
							}
							PointType type = null;
							if (beforeOrder > 0 && afterOrder > 0) {
								type = PointType.Min;
							} else if (beforeOrder < 0 && afterOrder < 0) {
								type = PointType.Max;
							} else if (beforeOrder < 0 && afterOrder > 0 || beforeOrder > 0 && afterOrder < 0) {
								type = PointType.Inflection;
							}
							if (type != null) {
								specials.add(new Point2D(point.valueX, y, type));
							}
						}
					} else {
						// Otherwise an extremum lies between samples when the slope changes sign
						// from a nonzero previous slope. findRoot on the slope expression locates
						// it, and a positive slope before it makes it a Max. An extremum whose
						// value is zero is also a root. A pole of the slope becomes a
						// Discontinuity unless the value pass above already reported one in this
						// interval.
						double x = point.valueX;
						if (!Double.isNaN(previousSlope) && slopeSign != Math.signum(previousSlope)
								&& Math.signum(previousSlope) != 0.0) {
							Value extremum = findRoot(slope, variable, context, previousX, x, previousSlope, pointSlope);
							if (extremum != null) {
								if (extremum instanceof ComplexNumber) {
									if (!discontinuity) {
										double poleX = RealMath.toDouble(((ComplexNumber) extremum).getReal());
										specials.add(new Point2D(poleX, Double.NaN, PointType.Discontinuity));
										addDiscontinuity(options, function, variable, context, extra, previousX, x,
												previousY, y, poleX, Double.NaN);
									}
								} else {
									Value extremumValue = evaluate(function, context, variable, extremum);
									if (extremumValue instanceof Numeric) {
										Numeric extremumY = (Numeric) extremumValue;
										specials.add(new Point2D(Double.valueOf(RealMath.toDouble(extremum)), extremumY,
												null, previousSlope > 0.0 ? PointType.Max : PointType.Min));
										if (RealMath.isZero((Expression) extremumY)) {
											roots.add((Numeric) extremum);
										}
									}
								}
							}
						}
					}
				}
				// Without printSpecials the root search above did not run, so tails repeat it here
				// only to place limit points around a pole. Each limit point sits max(ulp(poleX),
				// 1e-12) from the pole. At poleX = 1 that gap is 1e-12, since ulp(1) is about
				// 2.2e-16. Polar roots are still added as origin points.
				if (options.printTails > 0) {
					if (signChanged && !options.printSpecials) {
						double x = point.valueX;
						Value root = findRoot(function, variable, context, previousX, x, previousY, y);
						if (root != null) {
							if (root instanceof ComplexNumber) {
								ComplexNumber pole = (ComplexNumber) root;
								double poleX = RealMath.toDouble(pole.getReal());
								double poleY = RealMath.toDouble(pole.getImag());
								Numeric leftLimit = limitFromLeft(function, variable, context, previousX, previousY,
										poleX, poleY);
								double gap = Math.max(Math.ulp(poleX), 1e-12);
								if (leftLimit != null) {
									Point2D limitPoint = new Point2D(Double.valueOf(poleX - gap), leftLimit, null, null);
									extra.put(limitPoint.valueX, limitPoint);
								}
								if (!Double.isNaN(y)) {
									Value rightLimit = limitFromRight(function, variable, context, x, y, poleX, poleY);
									if (rightLimit != null) {
										Point2D limitPoint = new Point2D(Double.valueOf(gap + poleX), rightLimit, null,
												null);
										extra.put(limitPoint.valueX, limitPoint);
									}
								}
							} else if (polar) {
								Point2D rootPoint = new Point2D(RealMath.toDouble(root), 0.0, null);
								extra.put(rootPoint.valueX, rootPoint);
							}
						}
					}
					// With slopes at both samples, the interval is refined: the top level is
					// forced, and recursion goes printTails − 1 levels deeper. A missing previous
					// slope with a known previous value means the domain starts here instead. A
					// missing slope at this sample, with both values known, means the domain may
					// end, so it is probed forward from previous.pos.
					if (!Double.isNaN(pointSlope)) {
						if (!Double.isNaN(previousSlope)) {
							refine(context, variable, function, slope, evaluator, extra, previous, point,
									options.printTails - 1, true, null, point.pos, 1.0);
						} else if (!atStart && !Double.isNaN(previousY)) {
							findDomainStart(function, context, variable, previous.pos, evaluator, extra);
						}
					} else if (!Double.isNaN(y) && !Double.isNaN(previousY) && options.printTails > 0 && previous != null) {
						findDomainEnd(function, context, variable, previous.pos, evaluator, extra);
					}
				}
			} else if (!Double.isNaN(previousY)) {
				if (options.printTails > 0 && previous != null) {
					findDomainEnd(function, context, variable, previous.pos, evaluator, extra);
				}
				if (options.printSpecials) {
					if (point.nextPoint == null) {
						specials.add(new Point2D(point.valueX, y, PointType.Discontinuity));
					}
					if (previous != null) {
						addDiscontinuity(options, function, variable, context, extra, previousX, point.valueX, previousY, y,
								point.valueX, y);
					}
				}
			}
			// Extras collected at this step lie between previous and the current sample, so they
			// are hung on previous.lookup; later passes read that map as the points following that
			// sample. A fresh map is then started.
			if (extra.size() > 0) {
				if (previous != null) {
					previous.lookup = extra;
				}
				extra = new SortedDoubleMap<>();
			}
			previousX = point.valueX;
			next = point.nextPoint;
			// Returning on a frozen context leaves branch.specialPoints unset by this call.
			if (context.isFrozen()) {
				return;
			}
			atStart = false;
			previousSlope = pointSlope;
			previousY = y;
			previous = point;
		}
		double maxX = RealMath.toDouble(max);
		// Mirror of the lower-limit handling, used when the upper limit lies before the page's
		// last x but after the last sample. Function is evaluated exactly there, and a near-zero
		// value is refined upward with refineRootUp. With tails on, probes and the exact end point
		// are added to the last sample's lookup.
		if (!atStart && max != null && lastX.compareValue(max) > 0 && previous.valueX < maxX) {
			Value value = evaluate(function, context, variable, max);
			if (options.printSpecials && value != null) {
				if (value.signum() == 0) {
					roots.add(max);
				} else {
					double abs;
					if (value instanceof Numeric) {
						abs = Math.abs(RealMath.toDouble(value));
					} else {
						abs = AbsFunction.complexMagnitude((ComplexNumber) value);
					}
					if (abs < 1e-05) {
						Numeric root;
						if (abs < 1e-08) {
							root = max;
						} else {
							double width = 100.0 * Math.ulp(maxX);
							root = refineRootUp(function, variable, context,
									maxX - (value instanceof Numeric ? 0.0 : width), width);
						}
						if (root != null) {
							roots.add(root);
							value = IntegerValue.ZERO;
						}
					}
				}
			}
			if (options.printTails > 0 && value != null) {
				if (value instanceof ComplexNumber) {
					value = ((ComplexNumber) value).getReal();
				}
				if (previous.lookup == null) {
					previous.lookup = new SortedDoubleMap<>();
				}
				Point2D end = new Point2D(max, value, null, null);
				double width = end.valueX - previous.valueX;
				findDomainEnd(function, context, variable, previous.valueX, width, previous.lookup);
				previous.lookup.put(end.valueX, end);
			}
		}
		// Roots come first in specialPoints, each typed Root at y = 0, followed by the other
		// special points in the order found.
		if (options.printSpecials) {
			branch.specialPoints = new ArrayList<>();
			for (Numeric root : roots) {
				Point2D rootPoint = new Point2D(root, IntegerValue.ZERO, null, PointType.Root);
				branch.specialPoints.add(rootPoint);
			}
			branch.specialPoints.addAll(specials);
		}
	}

	/**
	 * Least squares line through the points of the branch.
	 */
	protected void fitLine(Page2D page, Graph2DOptions options, GraphBranch graphFunction, Path2D branch,
			Variable variable, CalcContext context) {
		// Design matrix rows are [1, x] and observations are y. Samples with NaN x or y are
		// skipped, and at least two samples are needed.
		List<VectorExpr> rows = new ArrayList<>();
		List<Expression> values = new ArrayList<>();
		for (Point2D point = branch.firstPoint; point != null; point = point.nextPoint) {
			double x = point.valueX;
			double y = point.valueY;
			if (!Double.isNaN(x) && !Double.isNaN(y)) {
				rows.add(new VectorExpr(Arrays.asList(new Expression[] { IntegerValue.ONE, new DoubleValue(x) })));
				values.add(new DoubleValue(y));
			}
		}
		if (values.size() >= 2) {
			RowMatrix design = new RowMatrix(rows);
			VectorExpr observed = new VectorExpr(values);
			try {
				// Solves the normal equations: coefficients = (X^T X)^−1 · X^T · y, with the −1
				// power taken by us.evveno.matrix.Power, giving intercept m0 and slope m1.
				// Example: points (0, 1) and (1, 3) give X^T X = [[2, 1], [1, 1]] with determinant
				// 1, so m0 = 1 and m1 = 2. The result is stored as one point whose x is m0 and
				// whose y is m1.
				MatrixValue transposed = new Transpose(design).evaluate(context);
				MatrixValue normal = new Product(transposed, design).evaluate(context);
				// A zero determinant happens when every x used is the same. The fit is then
				// reported as a vertical line at branch.firstPoint's x, with +infinity as the
				// slope.
				if (!RealMath.isZero((Expression) new Determinant(normal).evaluate(context))) {
					MatrixValue coefficients = new Product(
							new Product(new us.evveno.matrix.Power(normal, new ScalarExpr(IntegerValue.ONE.negate())),
									transposed),
							new Transpose(observed)).evaluate(context);
					double m0 = RealMath.toDouble(coefficients.getElement(0, 0).evaluate(context));
					double m1 = RealMath.toDouble(coefficients.getElement(1, 0).evaluate(context));
					System.out.println("m0=" + m0 + " m1=" + m1);
					branch.specialPoints = Collections.singletonList(new Point2D(m0, m1, null));
				} else {
					double x = branch.firstPoint.valueX;
					System.out.println("m0=" + x + " m1=" + Double.POSITIVE_INFINITY);
					branch.specialPoints = Collections.singletonList(new Point2D(x, Double.POSITIVE_INFINITY, null));
				}
			} catch (CalcException e) {
				e.printStackTrace();
			}
		}
	}

	protected void computeFallback(Page2D page, Graph2DOptions options, Graph2DTask task) {
	}

	/**
	 * Builds page.paths from task.branches, one path per branch in the same order, each carrying
	 * its branch's line style and shade type. It needs var0, at most two free variables and at
	 * least one branch; otherwise computeFallback is called. A point-list task yields a single
	 * path built from its pairs. Every other kind is sampled branch by branch; a CalcException is
	 * printed and the path is still added.
	 */
	public void computeBranches(Page2D page, Graph2DOptions options, Graph2DTask task, CalcContext context) {
		if (task.var0 != null && task.vars.size() <= 2 && task.branches != null
				&& task.branches.size() != 0) {
			// For an x(t) task, the y(t) part linked as nextTask supplies the second branch, so
			// the paths become [x(t), y(t)] as findParametricLevelPoints expects. Without a y
			// part, a second branch is dropped.
			if (task.type == GraphKind.X_fT) {
				int size = task.branches.size();
				if (task.nextTask != null) {
					Graph2DTask yPart = task.nextTask;
					if (yPart.type == GraphKind.Y_fT) {
						if (size == 1) {
							task.branches = Arrays.asList(new GraphBranch[] { task.branches.get(0),
									yPart.branches.get(0) });
						} else if (size == 2) {
							task.branches.set(1, yPart.branches.get(0));
						}
					}
				} else if (size == 2) {
					task.branches = Arrays.asList(new GraphBranch[] { task.branches.get(0) });
				}
			}
			List<GraphBranch> functions = task.branches;
			List<Path2D> branches = new ArrayList<>();
			if (task.type == GraphKind.P_xy) {
				GraphBranch function = functions.get(0);
				Path2D branch = new Path2D();
				branch.lineStyle = function.lineStyle;
				branch.shadeType = function.shadeType;
				computePointList(page, options, function, branch, task.var0, context);
				// applyInequality runs after sampling because it needs two finite samples to
				// decide which side to shade.
				applyInequality(task, branch, context);
				branches.add(branch);
			} else {
				int size = functions.size();
				for (int i = 0; i < size; i++) {
					GraphBranch function = functions.get(i);
					Path2D branch = new Path2D();
					branch.lineStyle = function.lineStyle;
					branch.shadeType = function.shadeType;
					try {
						sampleBranch(page, options, function, branch, task.var0, context);
					} catch (CalcException e) {
						e.printStackTrace();
					}
					applyInequality(task, branch, context);
					branches.add(branch);
				}
			}
			page.paths = branches;
		} else {
			computeFallback(page, options, task);
		}
	}

	/**
	 * Finds where one sampled path meets y = level, using f − level and its derivative. Crossings
	 * between two finite samples are refined with findRoot. A touch without a crossing is found as
	 * a root of the slope at which f − level is zero. Samples exactly on the level are taken as
	 * they are. Where the curve enters or leaves its domain, the edge point in a lookup map stands
	 * in for the missing sample.
	 */
	protected void findBranchLevelPoints(Path2D branch, double level, Graph2DOptions options,
			Expression function, us.evveno.expr.Variable variable, CalcContext context, BranchGroup result) {
		Subtract offset = new Subtract(function, new DoubleValue(level));
		Expression slope = derivative(function);
		List<Point2D> points = new ArrayList<>();
		double previousSlope = Double.NaN;
		Point2D point = branch.firstPoint;
		int count = 0;
		double previousY = Double.NaN;
		double previousX = Double.NaN;
		Point2D previous = null;
		while (point != null) {
			double y = point.valueY;
			double pointSlope = point.slope;
			// For an undefined sample after a defined one, the last extra point after the previous
			// sample marks where the domain ends, and a sign change between previous and that edge
			// is searched.
			if (Double.isNaN(y)) {
				if (!Double.isNaN(previousY) && previous != null && previous.lookup != null) {
					Point2D edge = previous.lookup.valueAt(previous.lookup.size() - 1);
					double edgeX = edge.valueX;
					double from = previousY - level;
					double to = edge.valueY - level;
					if (Math.signum(to) != Math.signum(from)) {
						Value root = findRoot(offset, variable, context, previousX, edgeX, from, to);
						if (root instanceof Numeric) {
							Value rootSlope = evaluate(slope, context, variable, root);
							points.add(new Point2D(RealMath.toDouble(root), level, RealMath.toDouble(rootSlope),
									PointType.Intersection));
						}
					}
				}
			} else {
				int order = Double.compare(y, level);
				int previousOrder = Double.compare(previousY, level);
				boolean crossed = order != previousOrder && previousOrder != 0;
				if (order == 0) {
					points.add(new Point2D(point.valueX, point.valueY, point.slope, PointType.Intersection));
				} else if (Double.isNaN(previousY)) {
					if (previous != null && previous.lookup != null) {
						Point2D edge = previous.lookup.valueAt(0);
						double edgeX = edge.valueX;
						double pointX = point.valueX;
						double from = edge.valueY - level;
						double to = y - level;
						if (from == 0.0) {
							points.add(new Point2D(edge.valueX, level, edge.slope, PointType.Intersection));
						} else if (Math.signum(from) != order) {
							Value root = findRoot(offset, variable, context, edgeX, pointX, from, to);
							if (root instanceof Numeric) {
								Value rootSlope = evaluate(slope, context, variable, root);
								points.add(new Point2D(RealMath.toDouble(root), level, RealMath.toDouble(rootSlope),
										PointType.Intersection));
							}
						}
					}
				} else if (crossed) {
					Value root = findRoot(offset, variable, context, previousX, point.valueX, previousY - level, y - level);
					if (root instanceof Numeric) {
						Value rootSlope = evaluate(slope, context, variable, root);
						points.add(new Point2D(RealMath.toDouble(root), level, RealMath.toDouble(rootSlope),
								PointType.Intersection));
					}
				} else if (slope != null && !Double.isNaN(pointSlope) && !Double.isNaN(previousSlope)) {
					int slopeOrder = Double.compare(pointSlope, 0.0);
					int previousSlopeOrder = Double.compare(previousSlope, 0.0);
					if (slopeOrder != 0 && slopeOrder != previousSlopeOrder && previousSlopeOrder != 0) {
						Value extremum = findRoot(slope, variable, context, previousX, point.valueX, previousSlope - 0.0,
								pointSlope - 0.0);
						if (extremum instanceof Numeric) {
							Value offsetValue = evaluate(offset, context, variable, extremum);
							if (offsetValue instanceof Numeric
									&& RealMath.isZero((Expression) (Numeric) offsetValue)) {
								Value extremumSlope = evaluate(slope, context, variable, extremum);
								points.add(new Point2D(RealMath.toDouble(extremum), level,
										RealMath.toDouble(extremumSlope), PointType.Intersection));
							}
						}
					}
				}
				// count counts the defined samples; at the end it is compared with the number of
				// points found.
				count++;
			}
			previousX = point.valueX;
			Point2D next = point.nextPoint;
			if (context.isFrozen()) {
				return;
			}
			previousY = y;
			previous = point;
			point = next;
			previousSlope = pointSlope;
		}
		// After the last sample, the final extra point hung on it, such as a domain end or the
		// upper limit, is also checked for a crossing.
		if (previous != null && previous.lookup != null && !Double.isNaN(previousY)) {
			Point2D edge = previous.lookup.valueAt(previous.lookup.size() - 1);
			double edgeX = edge.valueX;
			double from = previousY - level;
			double to = edge.valueY - level;
			if (to == 0.0) {
				points.add(new Point2D(edge.valueX, level, edge.slope, PointType.Intersection));
			} else if (Math.signum(to) != Math.signum(from)) {
				Value root = findRoot(offset, variable, context, previousX, edgeX, from, to);
				if (root instanceof Numeric) {
					Value rootSlope = evaluate(slope, context, variable, root);
					points.add(new Point2D(RealMath.toDouble(root), level, RealMath.toDouble(rootSlope),
							PointType.Intersection));
				}
			}
		}
		// Results are stored only when there are fewer level points than defined samples. A branch
		// lying along the level, such as y = 2 at level 2, gives one point per sample, so it is
		// left out and result.branches stays the caller's empty list.
		if (points.size() < count) {
			result.branches = points;
		}
	}

	/**
	 * Level search for the y part of a parametric curve. Both paths are walked in step by sample,
	 * with t as each point's x. A crossing of y(t) = level found in t becomes a point (x(t),
	 * level) carrying the sample's pos. Touches are found from the slope of y(t), as in
	 * findBranchLevelPoints; domain edges are not used here.
	 */
	protected void findParametricLevelPointsY(Path2D xBranch, Path2D yBranch, double level,
			Graph2DOptions options, Expression xFunction, Expression yFunction, us.evveno.expr.Variable variable, CalcContext context,
			BranchGroup result) {
		Subtract offset = new Subtract(yFunction, new DoubleValue(level));
		Expression slope = derivative(yFunction);
		List<Point2D> points = new ArrayList<>();
		double previousSlope = Double.NaN;
		Point2D xPoint = xBranch.firstPoint;
		Point2D yPoint = yBranch.firstPoint;
		int count = 0;
		double previousY = Double.NaN;
		double previousT = Double.NaN;
		while (yPoint != null) {
			double y = yPoint.valueY;
			double pointSlope = yPoint.slope;
			if (!Double.isNaN(y)) {
				int order = Double.compare(y, level);
				int previousOrder = Double.compare(previousY, level);
				boolean crossed = order != previousOrder && previousOrder != 0;
				if (order == 0) {
					// A sample exactly on the level takes x from the matching x(t) sample, which
					// relies on both paths being sampled over the same indices.
					Point2D point = new Point2D(xPoint.valueY, level, PointType.Intersection);
					point.pos = yPoint.pos;
					points.add(point);
				} else if (!Double.isNaN(previousY)) {
					if (crossed) {
						Value root = findRoot(offset, variable, context, previousT, yPoint.valueX, previousY - level,
								y - level);
						if (root instanceof Numeric) {
							Value x = evaluate(xFunction, context, variable, root);
							if (x instanceof Numeric) {
								Point2D point = new Point2D(RealMath.toDouble(x), level, PointType.Intersection);
								point.pos = yPoint.pos;
								points.add(point);
							}
						}
					} else if (slope != null && !Double.isNaN(pointSlope) && !Double.isNaN(previousSlope)) {
						int slopeOrder = Double.compare(pointSlope, 0.0);
						int previousSlopeOrder = Double.compare(previousSlope, 0.0);
						if (slopeOrder != 0 && slopeOrder != previousSlopeOrder && previousSlopeOrder != 0) {
							Value extremum = findRoot(slope, variable, context, previousT, yPoint.valueX,
									previousSlope - 0.0, pointSlope - 0.0);
							if (extremum instanceof Numeric) {
								Value offsetValue = evaluate(offset, context, variable, extremum);
								if (offsetValue instanceof Numeric
										&& RealMath.isZero((Expression) (Numeric) offsetValue)) {
									Value x = evaluate(xFunction, context, variable, extremum);
									if (x instanceof Numeric) {
										Point2D point = new Point2D(RealMath.toDouble(x), level,
												PointType.Intersection);
										point.pos = yPoint.pos;
										points.add(point);
									}
								}
							}
						}
					}
				}
				count++;
			}
			previousT = yPoint.valueX;
			yPoint = yPoint.nextPoint;
			xPoint = xPoint.nextPoint;
			if (context.isFrozen()) {
				return;
			}
			previousY = y;
			previousSlope = pointSlope;
		}
		if (points.size() < count) {
			result.branches = points;
		}
	}

	/**
	 * Finds where two sampled paths in the same independent variable meet, using f1 − f2 and its
	 * derivative. Both lists are walked in step, pairing samples by position, so they must share
	 * one index grid; the walk ends when either list runs out. Points are appended to result,
	 * which intersect shares across all branch pairs.
	 */
	protected void intersectBranches(Path2D branch1, Path2D branch2, Graph2DOptions options,
			Expression function1, Expression function2, us.evveno.expr.Variable variable, CalcContext context, BranchGroup result) {
		Subtract difference = new Subtract(function1, function2);
		Expression slope = derivative(difference);
		List<Point2D> points = new ArrayList<>();
		double previousSlope1 = Double.NaN;
		double previousSlope2 = Double.NaN;
		Point2D point1 = branch1.firstPoint;
		Point2D point2 = branch2.firstPoint;
		int count = 0;
		double previousY1 = Double.NaN;
		double previousX = Double.NaN;
		double previousY2 = Double.NaN;
		Point2D previous1 = null;
		Point2D previous2 = null;
		Point2D next2;
		for (; point1 != null && point2 != null; point2 = next2) {
			double y1 = point1.valueY;
			double y2 = point2.valueY;
			double slope1 = point1.slope;
			double slope2 = point2.slope;
			if (!Double.isNaN(y1) && !Double.isNaN(y2)) {
				int order = Double.compare(y1, y2);
				int previousOrder = Double.compare(previousY1, previousY2);
				boolean crossed = order != previousOrder && previousOrder != 0;
				// Equal values at a sample are an intersection as they stand. A sign change of f1
				// − f2 between samples is refined with findRoot. With no crossing, a sign change
				// in the slope difference means a possible tangency, kept only when f1 − f2 is
				// zero at that extremum.
				if (order == 0) {
					points.add(new Point2D(point1.valueX, point1.valueY, PointType.Intersection));
				} else if (!Double.isNaN(previousY1) && !Double.isNaN(previousY2)) {
					if (crossed) {
						Value root = findRoot(difference, variable, context, previousX, point1.valueX,
								previousY1 - previousY2, y1 - y2);
						if (root instanceof Numeric) {
							Value y = evaluate(function1, context, variable, root);
							if (y instanceof Numeric) {
								points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
										PointType.Intersection));
							}
						}
					} else if (slope != null && !Double.isNaN(slope1) && !Double.isNaN(slope2)
							&& !Double.isNaN(previousSlope1) && !Double.isNaN(previousSlope2)) {
						int slopeOrder = Double.compare(slope1, slope2);
						int previousSlopeOrder = Double.compare(previousSlope1, previousSlope2);
						if (slopeOrder != 0 && slopeOrder != previousSlopeOrder && previousSlopeOrder != 0) {
							Value extremum = findRoot(slope, variable, context, previousX, point1.valueX,
									previousSlope1 - previousSlope2, slope1 - slope2);
							if (extremum != null && !(extremum instanceof ComplexNumber)) {
								Value differenceValue = evaluate(difference, context, variable, extremum);
								if (differenceValue instanceof Numeric
										&& RealMath.isZero((Expression) (Numeric) differenceValue)) {
									Value y = evaluate(function1, context, variable, extremum);
									if (y instanceof Numeric) {
										points.add(new Point2D(Double.valueOf(RealMath.toDouble(extremum)), y, null,
												PointType.Intersection));
									}
								}
							}
						}
					}
				} else if (!Double.isNaN(previousY2)) {
					if (Double.isNaN(previousY1) && previous1 != null && previous1.lookup != null) {
						Point2D edge = previous1.lookup.valueAt(0);
						Value edgeY2 = evaluate(function2, context, variable, edge.valueX);
						if (edgeY2 instanceof Numeric) {
							double edgeX = edge.valueX;
							double pointX = point1.valueX;
							double from = edge.valueY - RealMath.toDouble(edgeY2);
							double to = y1 - y2;
							if (Math.signum(from) != order) {
								Value root = findRoot(difference, variable, context, edgeX, pointX, from, to);
								if (root instanceof Numeric) {
									Value y = evaluate(function1, context, variable, root);
									if (y instanceof Numeric) {
										points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
												PointType.Intersection));
									}
								}
							}
						}
					}
				} else if (!Double.isNaN(previousY1) && Double.isNaN(previousY2) && previous2 != null
						&& previous2.lookup != null) {
					Point2D edge = previous2.lookup.valueAt(0);
					Value edgeY1 = evaluate(function1, context, variable, edge.valueX);
					if (edgeY1 instanceof Numeric) {
						double edgeX = edge.valueX;
						double pointX = point1.valueX;
						double from = RealMath.toDouble(edgeY1) - edge.valueY;
						double to = y1 - y2;
						if (Math.signum(from) != order) {
							Value root = findRoot(difference, variable, context, edgeX, pointX, from, to);
							if (root instanceof Numeric) {
								Value y = evaluate(function1, context, variable, root);
								if (y instanceof Numeric) {
									points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
											PointType.Intersection));
								}
							}
						}
					}
				}
				count++;
			} else if (!Double.isNaN(previousY1) && !Double.isNaN(previousY2)) {
				if (previous1 != null && previous1.lookup != null) {
					Point2D edge = previous1.lookup.valueAt(previous1.lookup.size() - 1);
					Value edgeY2 = evaluate(function2, context, variable, edge.valueX);
					if (edgeY2 instanceof Numeric) {
						double edgeX = edge.valueX;
						double from = previousY1 - previousY2;
						double to = edge.valueY - RealMath.toDouble(edgeY2);
						if (Math.signum(to) != Math.signum(from)) {
							Value root = findRoot(difference, variable, context, previousX, edgeX, from, to);
							if (root instanceof Numeric) {
								Value y = evaluate(function1, context, variable, root);
								if (y instanceof Numeric) {
									points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
											PointType.Intersection));
								}
							}
						}
					}
				} else if (previous2 != null && previous2.lookup != null) {
					Point2D edge = previous2.lookup.valueAt(previous2.lookup.size() - 1);
					Value edgeY1 = evaluate(function1, context, variable, edge.valueX);
					if (edgeY1 instanceof Numeric) {
						double edgeX = edge.valueX;
						double from = previousY1 - previousY2;
						double to = RealMath.toDouble(edgeY1) - edge.valueY;
						if (Math.signum(to) != Math.signum(from)) {
							Value root = findRoot(difference, variable, context, previousX, edgeX, from, to);
							if (root instanceof Numeric) {
								Value y = evaluate(function1, context, variable, root);
								if (y instanceof Numeric) {
									points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
											PointType.Intersection));
								}
							}
						}
					}
				}
			}
			previousX = point1.valueX;
			Point2D next1 = point1.nextPoint;
			next2 = point2.nextPoint;
			if (context.isFrozen()) {
				return;
			}
			previousY2 = y2;
			previousY1 = y1;
			previous1 = point1;
			point1 = next1;
			previousSlope1 = slope1;
			previousSlope2 = slope2;
			previous2 = point2;
		}
		if (point1 != point2 && !Double.isNaN(previousY1) && !Double.isNaN(previousY2)) {
			if (previous1 != null && previous1.lookup != null) {
				Point2D edge = previous1.lookup.valueAt(previous1.lookup.size() - 1);
				Value edgeY2 = evaluate(function2, context, variable, edge.valueX);
				if (edgeY2 instanceof Numeric) {
					double edgeX = edge.valueX;
					double from = previousY1 - previousY2;
					double to = edge.valueY - RealMath.toDouble(edgeY2);
					if (Math.signum(to) != Math.signum(from)) {
						Value root = findRoot(difference, variable, context, previousX, edgeX, from, to);
						if (root instanceof Numeric) {
							Value y = evaluate(function1, context, variable, root);
							if (y instanceof Numeric) {
								points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
										PointType.Intersection));
							}
						}
					}
				}
			} else if (previous2 != null && previous2.lookup != null) {
				Point2D edge = previous2.lookup.valueAt(previous2.lookup.size() - 1);
				Value edgeY1 = evaluate(function1, context, variable, edge.valueX);
				if (edgeY1 instanceof Numeric) {
					double edgeX = edge.valueX;
					double from = previousY1 - previousY2;
					double to = RealMath.toDouble(edgeY1) - edge.valueY;
					if (Math.signum(to) != Math.signum(from)) {
						Value root = findRoot(difference, variable, context, previousX, edgeX, from, to);
						if (root instanceof Numeric) {
							Value y = evaluate(function1, context, variable, root);
							if (y instanceof Numeric) {
								points.add(new Point2D(Double.valueOf(RealMath.toDouble(root)), y, null,
										PointType.Intersection));
							}
						}
					}
				}
			}
		}
		// As with level points, a pair with as many intersections as jointly defined samples, such
		// as a curve intersected with itself, adds nothing.
		if (points.size() < count) {
			result.branches.addAll(points);
		}
	}

	/**
	 * Adds the points that draw a curve up to a pole or gap at poleX: the left limit just below
	 * it, the pole itself when strictly between fromX and toX, and the right limit just above it.
	 * Each limit is added only when it lies inside the interval. The gap is the ulp of poleX as a
	 * float, bounded below by 1e-12. At poleX = 1 that is about 1.19e-7, much wider than a double
	 * ulp.
	 */
	protected void addDiscontinuity(Graph2DOptions options, Expression function, us.evveno.expr.Variable variable,
			CalcContext context, SortedDoubleMap<Point2D> points, double fromX, double toX, double fromY, double toY,
			double poleX, double poleY) {
		double gap = Math.max(Math.ulp((float) poleX), 1e-12);
		if (poleX - gap > fromX) {
			Numeric leftLimit = limitFromLeft(function, variable, context, fromX, fromY, poleX, poleY);
			if (leftLimit != null) {
				Point2D point = new Point2D(Double.valueOf(poleX - gap), leftLimit, null, null);
				points.put(point.valueX, point);
			}
		}
		if (poleX > fromX && poleX < toX) {
			points.put(poleX, new Point2D(poleX, poleY, null));
		}
		if (poleX + gap < toX) {
			Value rightLimit = limitFromRight(function, variable, context, toX, toY, poleX, poleY);
			if (rightLimit != null) {
				Point2D point = new Point2D(Double.valueOf(poleX + gap), rightLimit, null, null);
				points.put(point.valueX, point);
			}
		}
	}

	/**
	 * Decides the dependent and independent variables, the graph kind and the branches of a parsed
	 * task, removing variables from task.vars as they are assigned roles. Relations are solved
	 * where possible. A bare variable on the left becomes the dependent variable, a one-variable
	 * polynomial relation may be solved linearly, and a two-variable polynomial or rational
	 * relation is solved for one variable, linearly or through resolveQuadratic. Operators turn
	 * into shading and dashed lines.
	 */
	protected void prepare(Graph2DTask task, CalcContext context) {
		Variable defaultDependent = new Variable("y", null);
		Expression2 expression = task.func;
		Set<Variable> variables = task.vars;
		Variable dependent;
		Expression2 target;
		String operator;
		if (expression instanceof RelationalOp) {
			RelationalOp relation = (RelationalOp) expression;
			Expression left = relation.getLeft();
			Expression right = relation.getRight();
			operator = relation.symbol();
			dependent = defaultDependent;
			// With a bare variable on the left and one free variable, y = 3 becomes the constant 3
			// over x once the right side evaluates in context. With two free variables, the left
			// variable is removed and the right side is test-evaluated with the remaining variable
			// at 0. A null result puts the variable back and keeps the whole relation.
			if (left instanceof Variable) {
				if (variables.size() == 1) {
					if (evaluate(right, context) != null) {
						dependent = (Variable) left;
						variables.remove(dependent);
						expression = right;
					}
				} else if (variables.size() == 2) {
					dependent = (Variable) left;
					variables.remove(dependent);
					if (evaluateTemporarily(right, context, variables.iterator().next(), IntegerValue.ZERO) == null) {
						variables.add(dependent);
					} else {
						expression = right;
					}
				}
			} else if (variables.size() == 1) {
				try {
					Expression simplifiedLeft = left.simplify();
					Expression simplifiedRight = right.simplify();
					if (PolyOps.isPolynomialLike(simplifiedLeft) && PolyOps.isPolynomialLike(simplifiedRight)) {
						MonomialSum polynomial = PolyOps.toPolynomial(PolyOps.toPolynomial(simplifiedLeft)
								.subtractSum(PolyOps.toPolynomial(simplifiedRight)).simplify());
						Variable variable = variables.iterator().next();
						if (!PolyOps.isSingleTermIn(polynomial, variable)) {
							PolyOps.isUnitIn(polynomial, variable);
						} else {
							Expression2 solved = engine.solveLinear(polynomial, variable);
							variables.remove(variable);
							expression = solved;
							dependent = variable;
						}
					}
				} catch (CalcException e) {
					e.printStackTrace();
				}
			}
			target = expression;
			// With two free variables still present, left − right is brought to polynomial form,
			// either directly or through a rational difference that turns out to be polynomial.
			if (variables.size() == 2) {
				try {
					Expression simplifiedLeft = left.simplify();
					Expression simplifiedRight = right.simplify();
					MonomialSum polynomial = null;
					if (PolyOps.isPolynomialLike(simplifiedLeft) && PolyOps.isPolynomialLike(simplifiedRight)) {
						polynomial = PolyOps.toPolynomial(PolyOps.toPolynomial(simplifiedLeft)
								.subtractSum(PolyOps.toPolynomial(simplifiedRight)).simplify());
					} else if (PolyOps.isRationalExpression(simplifiedLeft) && PolyOps.isRationalExpression(simplifiedRight)) {
						Polynomial rational = PolyOps.asPowerable(simplifiedLeft)
								.minus(PolyOps.asPowerable(simplifiedRight));
						if (PolyOps.isPolynomialLike(rational)) {
							polynomial = PolyOps.toPolynomial(rational.simplify());
						}
					}
					if (polynomial != null) {
						Variable[] pair = variables.toArray(new Variable[2]);
						boolean hasFunctionVariable = false;
						boolean undefinedWithFirst = false;
						Iterator<Variable> iterator = (Iterator) polynomial.termKeys().iterator();
						boolean undefinedWithSecond = false;
						// find which of the two variables the function-valued terms depend on
						while (iterator.hasNext()) {
							Variable term = iterator.next();
							if (term instanceof SubstitutedExpression) {
								hasFunctionVariable = true;
								CalcContext testContext = new CalcContext();
								// Each SubstitutedExpression term is evaluated twice in a fresh
								// context: once with only the first variable set to 0, and once
								// with only the second. An UndefinedVariableException shows that
								// the term still needs the variable that was not set.
								testContext.assign(pair[0], IntegerValue.ZERO);
								try {
									term.evaluate(testContext);
								} catch (UndefinedVariableException e) {
									undefinedWithFirst = true;
								}
								testContext.removeVariable(pair[0]);
								testContext.assign(pair[1], IntegerValue.ZERO);
								try {
									term.evaluate(testContext);
								} catch (UndefinedVariableException e) {
									undefinedWithSecond = true;
								}
							}
						}
						Variable chosen;
						// The variable to solve for is the one the function terms do not need. If
						// they need only the first, the second is solved for, and vice versa; if
						// they need both, nothing is solved. Without such terms, the variable with
						// the smaller coefficientOf value is chosen, and on a tie the one that
						// compares greater.
						if (undefinedWithSecond) {
							if (undefinedWithFirst) {
								chosen = null;
							} else {
								chosen = pair[1];
							}
						} else if (undefinedWithFirst) {
							chosen = pair[0];
						} else {
							Numeric degree0 = polynomial.coefficientOf(pair[0]);
							Numeric degree1 = polynomial.coefficientOf(pair[1]);
							if (degree0.compareValue(degree1) == 0) {
								if (pair[0].compareTo(pair[1]) > 0) {
									chosen = pair[0];
								} else {
									chosen = pair[1];
								}
							} else if (degree0.compareValue(degree1) < 0) {
								chosen = pair[0];
							} else {
								chosen = pair[1];
							}
						}
						// A chosen variable for which isSingleTermIn fails but isUnitIn holds is
						// handed to resolveQuadratic, which sets the branches itself, so prepare
						// returns at once. One for which isSingleTermIn holds is solved linearly
						// and becomes the dependent variable.
						if (chosen != null) {
							if (!PolyOps.isSingleTermIn(polynomial, chosen)) {
								if (PolyOps.isUnitIn(polynomial, chosen)) {
									variables.remove(chosen);
									Variable other = variables.iterator().next();
									task.var1 = chosen;
									task.var0 = other;
									task.type = GraphKind.detect(dependent, task.var0, true);
									resolveQuadratic(context, polynomial, chosen, other, task, hasFunctionVariable);
									return;
								}
							} else {
								Expression2 solved = engine.solveLinear(polynomial, chosen);
								variables.remove(chosen);
								dependent = chosen;
								target = solved;
							}
						}
					}
				} catch (CalcException e) {
					e.printStackTrace();
				}
			}
		} else {
			dependent = defaultDependent;
			operator = null;
			target = expression;
		}
		// Common exit: the independent variable and the graph kind follow from the dependent
		// variable and the free variables left.
		task.var1 = dependent;
		task.var0 = pickIndependent(variables, dependent);
		task.type = GraphKind.detect(dependent, task.var0, false);
		if (target instanceof Expression) {
			Expression function = (Expression) target;
			Expression slope = derivative(function);
			GraphBranch graphFunction = new GraphBranch(function, slope);
			// Operators map to styles: '>' shades up, '<' shades down, '<>' shades nothing, and an
			// operator without '=' draws a dashed line. Example: y >= x shades up with a solid
			// line, and y < x shades down dashed. needsRedraw is set for every relation.
			if (operator != null) {
				if (!operator.equals("<>")) {
					if (operator.contains(">")) {
						graphFunction.shadeType = ShadeType.Up;
					} else if (operator.contains("<")) {
						graphFunction.shadeType = ShadeType.Down;
					}
				}
				if (!operator.contains("=")) {
					graphFunction.lineStyle = LineStyle.Dash;
				}
				task.needsRedraw = true;
			}
			task.branches = Collections.singletonList(graphFunction);
		} else if (target instanceof RelationalOp && variables.size() == 1) {
			RelationalOp relation = (RelationalOp) target;
			Expression left = relation.getLeft();
			Expression right = relation.getRight();
			Expression leftSlope = derivative(left);
			Expression rightSlope = derivative(right);
			GraphBranch leftFunction = new GraphBranch(left, leftSlope);
			GraphBranch rightFunction = new GraphBranch(right, rightSlope);
			if (!operator.equals("<>")) {
				if (operator.contains(">")) {
					leftFunction.shadeType = ShadeType.Down;
					rightFunction.shadeType = ShadeType.Up;
				} else if (operator.contains("<")) {
					leftFunction.shadeType = ShadeType.Up;
					rightFunction.shadeType = ShadeType.Down;
				}
			}
			if (!operator.contains("=")) {
				leftFunction.lineStyle = LineStyle.Dash;
				rightFunction.lineStyle = LineStyle.Dash;
			}
			task.var1 = null;
			task.branches = Arrays.asList(new GraphBranch[] { leftFunction, rightFunction });
			task.needsRedraw = true;
		} else if (target instanceof RowMatrix && variables.size() == 0) {
			ConditionalNode pointList = new ConditionalNode((RowMatrix) target, task.var0);
			try {
				pointList.collectPairs(context);
			} catch (CalcException e) {
				e.printStackTrace();
			}
			task.branches = Collections.singletonList(new GraphBranch(pointList, null));
			task.type = GraphKind.P_xy;
		} else if (target.valueType() == ValueType.Any) {
			Expression function = MatrixOps.asMatrix(target);
			Expression slope = derivative(function);
			task.branches = Collections.singletonList(new GraphBranch(function, slope));
		}
	}

	/**
	 * Re-derives the shading and dash style of one sampled path from the task's relation and the
	 * actual samples, overriding what prepare set. It applies only to non-equality relations that
	 * have a dependent variable. Nothing changes when fewer than two plain finite samples exist.
	 */
	protected void applyInequality(Graph2DTask task, Path2D branch, CalcContext context) {
		if (task.func instanceof RelationalOp && !(task.func instanceof EqualityRelation) && task.var1 != null) {
			RelationalOp relation = (RelationalOp) task.func;
			Iterator<Point2D> iterator = branch.iterator();
			Point2D first = null;
			Point2D second;
			// take the first two plain points with a finite value
			while (true) {
				if (!iterator.hasNext()) {
					second = null;
					break;
				}
				second = iterator.next();
				if (second.pointType != null || Double.isNaN(second.valueY)) {
					continue;
				}
				double y = second.valueY;
				if (Double.isInfinite(y) || Double.isNaN(y)) {
					continue;
				}
				if (first != null) {
					break;
				}
				first = second;
			}
			if (first != null && second != null) {
				String operator = adjustInequality(relation, task.var1, task.var0, first, second, context);
				if (operator != null) {
					if (!operator.equals("<>")) {
						if (operator.contains(">")) {
							branch.shadeType = ShadeType.Up;
						} else if (operator.contains("<")) {
							branch.shadeType = ShadeType.Down;
						}
					}
					if (!operator.contains("=")) {
						branch.lineStyle = LineStyle.Dash;
					}
				}
			}
		}
	}

	/**
	 * Splits a polynomial that is quadratic in the first variable into its two solution branches, limited to the
	 * range where the discriminant is not negative.
	 */
	protected boolean resolveQuadratic(CalcContext context, MonomialSum polynomial, Variable variable,
			Variable other, Graph2DTask task, boolean hasFunctionVariable) {
		Expression squareCoefficient = IntegerValue.ZERO;
		Expression mixedCoefficient = IntegerValue.ZERO;
		Expression otherSquareCoefficient = IntegerValue.ZERO;
		Expression linearCoefficient = IntegerValue.ZERO;
		Expression otherLinearCoefficient = IntegerValue.ZERO;
		Expression constant = IntegerValue.ZERO;
		// Terms are sorted by the exponents of variable v and other w: v^2 terms go to the square
		// coefficient, v·w to the mixed one, and any other v^1 term to the linear one, then w^2, w
		// and everything else. The polynomial then reads a·v^2 + mixed·v·w + linear·v +
		// otherSquare·w^2 + otherLinear·w + free.
		for (Monomial term : polynomial.termList()) {
			Numeric exponent = term.termAt(variable);
			Numeric otherExponent = term.termAt(other);
			if (exponent.compareValue(IntegerValue.TWO) == 0) {
				squareCoefficient = new AddFunction(squareCoefficient, term.getConstant());
				continue;
			}
			if (exponent.compareValue(IntegerValue.ONE) == 0) {
				if (otherExponent.compareValue(IntegerValue.ONE) == 0) {
					mixedCoefficient = new AddFunction(mixedCoefficient, term.getConstant());
					continue;
				}
				linearCoefficient = new AddFunction(linearCoefficient, term.getConstant());
				continue;
			}
			if (otherExponent.compareValue(IntegerValue.TWO) == 0) {
				otherSquareCoefficient = new AddFunction(otherSquareCoefficient, term.getConstant());
				continue;
			}
			if (otherExponent.compareValue(IntegerValue.ONE) == 0) {
				otherLinearCoefficient = new AddFunction(otherLinearCoefficient, term.getConstant());
				continue;
			}
			constant = new AddFunction(constant, term.getConstant());
		}
		Expression a = squareCoefficient.simplify();
		Expression mixed = mixedCoefficient.simplify();
		Expression otherSquare = otherSquareCoefficient.simplify();
		Expression linear = linearCoefficient.simplify();
		Expression otherLinear = otherLinearCoefficient.simplify();
		Expression free = constant.simplify();
		// solveQuadratic gives the two solutions for variable as expressions in other. The cases
		// below decide which of them are graphed and over what range of other.
		Expression[] solutions = engine.solveQuadratic(polynomial, variable);
		solutions[0] = solutions[0].simplify();
		solutions[1] = solutions[1].simplify();
		MonomialSum discriminant;
		// The discriminant b^2 − 4ac in w is built only when there are no function-valued terms
		// and coefficientOf(other) is at most 2, with b = mixed·w + linear and c = otherSquare·w^2
		// + otherLinear·w + free. If it is not a polynomial, or its coefficientOf is above 2, both
		// solutions are graphed without limits.
		if (!hasFunctionVariable && polynomial.coefficientOf(other).compareValue(IntegerValue.TWO) <= 0) {
			AddFunction b = new AddFunction(new Multiply(mixed, other), linear);
			AddFunction c = new AddFunction(new Multiply(new AddFunction(new Multiply(otherSquare, other), otherLinear), other), free);
			Expression value = new Subtract(new Power(b, IntegerValue.TWO),
					new Multiply(new Multiply(new IntegerValue(4L), a), c)).simplify();
			if (PolyOps.isPolynomialLike(value)) {
				discriminant = PolyOps.toPolynomial(value);
				if (discriminant.coefficientOf(other).compareValue(IntegerValue.TWO) > 0) {
					discriminant = null;
				}
			} else {
				discriminant = null;
			}
		} else {
			discriminant = null;
		}
		boolean resolved;
		if (discriminant == null) {
			task.branches = new ArrayList<>(2);
			task.branches.add(new GraphBranch(solutions[0], derivative(solutions[0])));
			task.branches.add(new GraphBranch(solutions[1], derivative(solutions[1])));
			resolved = true;
		} else {
			// leading = mixed^2 − 4·a·otherSquare is the w^2 coefficient of the discriminant. When
			// it is negative, the discriminant is non-negative only between its two roots, so both
			// solutions are limited to that interval. Example, x^2 + y^2 − 1 solved for y: a = 1,
			// otherSquare = 1, free = −1, so the discriminant is 4 − 4x^2 with roots −1 and 1, and
			// both branches run from −1 to 1. Non-Numeric roots leave no branches.
			Value leading = new Subtract(new Multiply(mixed, mixed),
					new Multiply(new Multiply(new IntegerValue(4L), a), otherSquare)).evaluate(context);
			if (leading instanceof Numeric) {
				Numeric leadingValue = (Numeric) leading;
				if (leadingValue.signum() < 0) {
					// bounded curve: one interval between the discriminant roots
					Expression[] bounds = engine.solveQuadratic(discriminant, other);
					Value lowValue = bounds[0].evaluate(context);
					Value highValue = bounds[1].evaluate(context);
					if (lowValue instanceof Numeric && highValue instanceof Numeric) {
						Numeric low = (Numeric) lowValue;
						Numeric high = (Numeric) highValue;
						int order = low.compareValue(high);
						if (order != 0 && order > 0) {
							Numeric swap = low;
							low = high;
							high = swap;
						}
						BigDecimal from = toDecimal(low);
						BigDecimal to = toDecimal(high);
						task.branches = new ArrayList<>(2);
						task.branches.add(new GraphBranch(solutions[0], derivative(solutions[0]), from, to));
						task.branches.add(new GraphBranch(solutions[1], derivative(solutions[1]), from, to));
						return true;
					}
					task.branches = new ArrayList<>(0);
					return true;
				}
				// When leading is positive, the discriminant is non-negative outside its roots.
				// This gives four branches: each solution up to the lower root, and each from the
				// upper root. Example, y^2 − x^2 + 1 = 0 solved for y: the discriminant is 4x^2 −
				// 4, with roots −1 and 1. When the roots are not Numeric, as for 4x^2 + 4, both
				// solutions are graphed without limits.
				if (leadingValue.signum() != 0) {
					// open curve: two intervals outside the discriminant roots
					Expression[] bounds = engine.solveQuadratic(discriminant, other);
					Value lowValue = bounds[0].evaluate(context);
					Value highValue = bounds[1].evaluate(context);
					if (lowValue instanceof Numeric && highValue instanceof Numeric) {
						Numeric low = (Numeric) lowValue;
						Numeric high = (Numeric) highValue;
						int order = low.compareValue(high);
						if (order != 0 && order > 0) {
							Numeric swap = low;
							low = high;
							high = swap;
						}
						BigDecimal from = toDecimal(low);
						BigDecimal to = toDecimal(high);
						Expression slope0 = derivative(solutions[0]);
						Expression slope1 = derivative(solutions[1]);
						task.branches = new ArrayList<>(4);
						task.branches.add(new GraphBranch(solutions[0], slope0, null, from));
						task.branches.add(new GraphBranch(solutions[0], slope0, to, null));
						task.branches.add(new GraphBranch(solutions[1], slope1, null, from));
						task.branches.add(new GraphBranch(solutions[1], slope1, to, null));
					} else {
						task.branches = new ArrayList<>(2);
						task.branches.add(new GraphBranch(solutions[0], derivative(solutions[0]), null, null));
						task.branches.add(new GraphBranch(solutions[1], derivative(solutions[1]), null, null));
					}
					return true;
				}
				// When leading is zero and the discriminant is linear, there is one boundary, and
				// the sign of the discriminant one unit above it picks the side. Example, y^2 = x
				// solved for y: the discriminant is 4x, the boundary is 0 and the value at x = 1
				// is 4, so both branches start at 0 with no upper limit.
				if (PolyOps.isSingleTermIn(discriminant, other)) {
					Value boundary = engine.solveLinear(discriminant, other).evaluate(context);
					if (!(boundary instanceof Numeric)) {
						task.branches = new ArrayList<>(0);
						return true;
					}
					Numeric boundaryValue = (Numeric) boundary;
					Value test = evaluateTemporarily(discriminant, context, other, boundaryValue.add(IntegerValue.ONE));
					if (test instanceof Numeric) {
						BigDecimal from;
						BigDecimal to;
						if (((Numeric) test).signum() > 0) {
							from = toDecimal(boundaryValue);
							to = null;
						} else {
							from = null;
							to = toDecimal(boundaryValue);
						}
						task.branches = new ArrayList<>(2);
						task.branches.add(new GraphBranch(solutions[0], derivative(solutions[0]), from, to));
						task.branches.add(new GraphBranch(solutions[1], derivative(solutions[1]), from, to));
						return true;
					}
				} else {
					// Otherwise the discriminant is a constant: positive gives two unlimited
					// branches, zero gives the single repeated solution, and negative gives none.
					Value constantValue = discriminant.evaluate(context);
					if (constantValue instanceof Numeric) {
						Numeric number = (Numeric) constantValue;
						if (number.signum() > 0) {
							task.branches = new ArrayList<>(2);
							task.branches.add(new GraphBranch(solutions[0], derivative(solutions[0]), null, null));
							task.branches.add(new GraphBranch(solutions[1], derivative(solutions[1]), null, null));
							return true;
						}
						if (number.signum() == 0) {
							task.branches = Collections
									.singletonList(new GraphBranch(solutions[0], derivative(solutions[0]), null, null));
							return true;
						}
						task.branches = new ArrayList<>(0);
						return true;
					}
				}
			}
			// Reached when leading or a needed test value is not Numeric; the task's branches are
			// left as they were and false is returned.
			resolved = false;
		}
		return resolved;
	}

	/**
	 * Right-side counterpart of limitFromLeft. It probes end + (start − end)/4, then /16 and so
	 * on, between the pole at end and the sample at start to its right, with the same stopping,
	 * snapping and infinity rules.
	 */
	protected Value limitFromRight(Expression function, us.evveno.expr.Variable variable, CalcContext context, double start,
			double previous, double end, double endValue) {
		double y = 0.0;
		int iteration = 0;
		Numeric result = null;
		int trend = 0;
		double offset = start - end;
		while (true) {
			offset /= 4.0;
			Value value = evaluate(function, context, variable, new DoubleValue(end + offset));
			if (!(value instanceof Numeric)) {
				break;
			}
			result = (Numeric) value;
			y = RealMath.toDouble(result);
			if (!Double.isNaN(previous)) {
				if (Math.abs(previous - y) < 1e-07) {
					trend = 0;
					if (iteration > 4) {
						break;
					}
				} else {
					trend = Double.compare(y, previous);
				}
			}
			if (++iteration > 12) {
				break;
			}
			previous = y;
		}
		if (result != null && (!Double.isInfinite(endValue) || trend == 0) && !Double.isNaN(y) && !Double.isInfinite(y)) {
			if (Math.abs(y - Math.round(y)) < 1e-09) {
				result = new DoubleValue(Math.round(y));
			}
		} else if (trend > 0) {
			result = new DoubleValue(Double.POSITIVE_INFINITY);
		} else if (trend < 0) {
			result = new DoubleValue(Double.NEGATIVE_INFINITY);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Evaluates with variable bound to x for this call only. The binding is removed in a finally
	 * block even if evaluation throws, so any earlier binding of that variable in context is gone
	 * afterward. prepare and resolveQuadratic use it for test evaluations that must not leave a
	 * variable behind.
	 */
	protected Value evaluateTemporarily(Expression function, CalcContext context, us.evveno.expr.Variable variable, Value x) {
		context.assign(variable, x);
		try {
			return evaluate(function, context);
		} finally {
			context.removeVariable(variable);
		}
	}

	/**
	 * Downward counterpart of refineRootUp. It probes start − width/2, then base − width/4 and so
	 * on, moving base down on each finite probe, and returns a probe within 1e-9 of zero, trying
	 * at most 81 probes.
	 */
	protected Numeric refineRootDown(Expression function, us.evveno.expr.Variable variable, CalcContext context, double start,
			double width) {
		BigDecimal base = BigDecimal.valueOf(start);
		double step = width / 2.0;
		int iteration = 0;
		do {
			BigDecimal candidate = base.subtract(BigDecimal.valueOf(step));
			Value value = evaluate(function, context, variable, new DecimalValue(candidate));
			if (!(value instanceof Numeric)) {
				step /= 2.0;
			} else {
				Numeric number = (Numeric) value;
				if (number.signum() == 0) {
					return new DecimalValue(candidate);
				}
				double y = RealMath.toDouble(number);
				if (!Double.isNaN(y) && !Double.isInfinite(y)) {
					if (Math.abs(y) < 1e-09) {
						return new DecimalValue(candidate);
					}
					step /= 2.0;
					base = candidate;
				} else {
					step /= 2.0;
				}
			}
			iteration++;
		} while (iteration <= 80);
		return null;
	}

	protected Numeric getMax(Graph2DOptions options, CalcContext context) {
		return options.end != null && options.end.length() > 0 ? parseNumber(options.end, context, null) : null;
	}

	/**
	 * Splits a leading '=' off as the EQUALS prefix token; a bare '=' gives an empty equation task
	 * with no variables. The rest is parsed through MathService.parseSafely with a context-aware
	 * parser. Every variable the parser saw that context does not define is collected into
	 * task.vars in its toSubstitution form. text must be non-empty, as its first character is
	 * read.
	 */
	protected Graph2DTask parseTask(String text, CalcContext context) {
		Token prefix;
		Graph2DTask task;
		if (text.charAt(0) == '=') {
			prefix = TokenTable.EQUALS;
			text = text.substring(1).trim();
			if (text.length() == 0) {
				EqualityRelation equation = new EqualityRelation(new EmptyExpression(true), new EmptyExpression());
				task = new Graph2DTask();
				task.type = GraphKind.Y_fX;
				task.func = equation;
				task.vars = new HashSet<>();
				task.op = null;
				return task;
			}
		} else {
			prefix = null;
		}
		ExpressionParser parser = new ExpressionParser(context);
		task = new Graph2DTask();
		task.func = engine.parseSafely(text, parser);
		task.vars = new HashSet<>();
		task.op = prefix;
		for (us.evveno.expr.Variable symbol : parser.getVariables()) {
			if (!context.hasVariable(symbol)) {
				task.vars.add(symbol.toSubstitution());
			}
		}
		return task;
	}

	/**
	 * Probes ten times forward from start, halving the step from width/2. A defined probe is
	 * recorded and becomes the new start, and an undefined one is dropped, so recorded points
	 * creep toward where function stops being defined. analyzeBranch uses it between the last
	 * sample and the exact upper limit.
	 */
	protected void findDomainEnd(Expression function, CalcContext context, us.evveno.expr.Variable variable, double start,
			double width, SortedDoubleMap<Point2D> points) {
		double step = width / 2.0;
		for (int i = 0; i < 10; i++) {
			DoubleValue x = new DoubleValue(start + step);
			Value value = evaluate(function, context, variable, x);
			if (value instanceof Numeric) {
				Point2D point = new Point2D(x, value, null, null);
				points.put(point.valueX, point);
				start += step;
			}
			step /= 2.0;
		}
	}

	/**
	 * Index-space forward probe from a defined sample's pos. index advances by 0.5, 0.25 and so
	 * on, and steps back after an undefined probe, so it tracks the last defined position while
	 * defined probes are recorded. Example from pos 5: 5.5 is undefined, so back to 5; 5.25 is
	 * defined, so stay; the next probe is 5.375.
	 */
	protected void findDomainEnd(Expression function, CalcContext context, us.evveno.expr.Variable variable, double index,
			Evaluator evaluator, SortedDoubleMap<Point2D> points) {
		double step = 0.5;
		for (int i = 0; i < 10; i++) {
			index += step;
			Numeric x = evaluator.evaluate(index);
			Value value = evaluate(function, context, variable, x);
			if (value instanceof Numeric) {
				Point2D point = new Point2D(x, value, null, null);
				points.put(point.valueX, point);
			} else {
				index -= step;
			}
			step /= 2.0;
		}
	}

	/**
	 * Level search on a parametric page, which must hold exactly two paths, x(t) then y(t). An
	 * x(t) task searches x = level and takes y(t) from nextTask's branch. A y(t) task searches y =
	 * level and takes x(t) from prevTask's branch. The result goes into the searched path's
	 * intersectionIndex under key level.
	 */
	public void findParametricLevelPoints(Page2D page, double level, Graph2DTask task, Graph2DOptions options,
			CalcContext context) {
		if (page.paths != null && page.paths.size() == 2) {
			List<Path2D> branches = page.paths;
			Path2D xBranch = branches.get(0);
			Path2D yBranch = branches.get(1);
			BranchGroup result = new BranchGroup();
			result.branches = new ArrayList<>();
			if (task.type == GraphKind.X_fT) {
				if (xBranch.intersectionIndex == null) {
					xBranch.intersectionIndex = new SortedDoubleMap<>();
				}
				findParametricLevelPointsX(xBranch, yBranch, level, options, task.branches.get(0).expr,
						task.nextTask.branches.get(0).expr, task.var0, context, result);
				xBranch.intersectionIndex.put(level, result);
			} else if (task.type == GraphKind.Y_fT) {
				if (yBranch.intersectionIndex == null) {
					yBranch.intersectionIndex = new SortedDoubleMap<>();
				}
				findParametricLevelPointsY(xBranch, yBranch, level, options, task.prevTask.branches.get(0).expr,
						task.branches.get(0).expr, task.var0, context, result);
				yBranch.intersectionIndex.put(level, result);
			}
		}
	}

	/**
	 * Samples one branch over the page's index grid into a linked list of points. Each point holds
	 * the index as pos, the evaluator's x, the value rounded to 15 digits and, when the value is
	 * Numeric and a slope expression exists, the slope. With page.size 4 and start index 10, the
	 * indices run from 10 to 14, five samples, unless the upper limit or a frozen context stops
	 * the loop first.
	 */
	protected void sampleBranch(Page2D page, Graph2DOptions options, GraphBranch graphFunction,
			Path2D branch, us.evveno.expr.Variable variable, CalcContext context) throws CalcException {
		Expression function = graphFunction.expr;
		Expression slope = graphFunction.slope;
		Numeric min = graphFunction.startX;
		Numeric max = graphFunction.endX;
		Numeric rangeMin = getMin(options, context);
		Numeric rangeMax = getMax(options, context);
		Evaluator evaluator = createEvaluator(options, context);
		long count = page.size;
		long firstIndex = page.getStartIndex();
		Numeric x = evaluator.evaluate(firstIndex);
		Numeric lastX = evaluator.evaluate(page.getEndIndex());
		// Range handling matches analyzeBranch, so both walk the same x values.
		if (options.shifted) {
			if (rangeMin != null) {
				x = x.add(rangeMin);
				lastX.add(rangeMin);
				evaluator.setOffset(rangeMin);
			}
		} else {
			if (rangeMin != null && (min == null || min.compareValue(rangeMin) < 0)) {
				min = rangeMin;
			}
			if (rangeMax != null && (max == null || max.compareValue(rangeMax) > 0)) {
				max = rangeMax;
			}
		}
		Point2D head = new Point2D(0L);
		int i = 0;
		Point2D last;
		if (min != null) {
			last = head;
			// points before the lower limit carry no value
			while (x.compareValue(min) < 0 && i <= count) {
				Point2D point = new Point2D(x, null, null, null);
				point.pos = i + firstIndex;
				last.nextPoint = point;
				i++;
				x = evaluator.evaluate(i + firstIndex);
				last = point;
			}
		} else {
			last = head;
		}
		while (i <= count) {
			Value slopeValue = null;
			// The loop ends at the first x past the upper limit, so the list can be shorter than
			// the page.
			if (max != null && max.compareValue(x) < 0) {
				break;
			}
			Value value = (Value) RealMath.round(evaluate(function, context, variable, x), PRECISION_CONTEXT);
			if (value instanceof Numeric && slope != null) {
				slopeValue = evaluate(slope, context, variable, x);
			}
			Point2D point = new Point2D(x, value, slopeValue, null);
			point.pos = i + firstIndex;
			last.nextPoint = point;
			// The current point is already linked before the frozen check, so a frozen context
			// still leaves a valid partial list.
			x = evaluator.evaluate(i + firstIndex + 1L);
			if (context.isFrozen()) {
				break;
			}
			i++;
			last = point;
		}
		branch.firstPoint = head.nextPoint;
	}

	/**
	 * Analyzes every sampled path with its matching task branch or, for a point list, fits a
	 * least-squares line to it. A CalcException from one branch is printed and the next branch
	 * still runs.
	 */
	public void analyzeBranches(Page2D page, Graph2DOptions options, Graph2DTask task, CalcContext context) {
		List<Path2D> branches = page.paths;
		if (branches != null && branches.size() != 0) {
			if (task.type == GraphKind.P_xy) {
				fitLine(page, options, task.branches.get(0), branches.get(0), task.var0, context);
			} else {
				int size = branches.size();
				for (int i = 0; i < size; i++) {
					GraphBranch function = task.branches.get(i);
					Path2D branch = branches.get(i);
					try {
						analyzeBranch(page, options, function, branch, task.var0, context, task.type);
					} catch (CalcException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Mirror of findParametricLevelPointsY for x(t) = level. The crossing is found in t from the x
	 * path, y(t) is evaluated there, and the point is stored as (y, level) with the sample's pos.
	 */
	protected void findParametricLevelPointsX(Path2D xBranch, Path2D yBranch, double level,
			Graph2DOptions options, Expression xFunction, Expression yFunction, us.evveno.expr.Variable variable, CalcContext context,
			BranchGroup result) {
		Subtract offset = new Subtract(xFunction, new DoubleValue(level));
		Expression slope = derivative(xFunction);
		List<Point2D> points = new ArrayList<>();
		double previousSlope = Double.NaN;
		Point2D xPoint = xBranch.firstPoint;
		Point2D yPoint = yBranch.firstPoint;
		int count = 0;
		double previousX = Double.NaN;
		double previousT = Double.NaN;
		while (xPoint != null) {
			double x = xPoint.valueY;
			double pointSlope = xPoint.slope;
			if (!Double.isNaN(x)) {
				int order = Double.compare(x, level);
				int previousOrder = Double.compare(previousX, level);
				boolean crossed = order != previousOrder && previousOrder != 0;
				if (order == 0) {
					Point2D point = new Point2D(yPoint.valueY, level, PointType.Intersection);
					point.pos = xPoint.pos;
					points.add(point);
				} else if (!Double.isNaN(previousX)) {
					if (crossed) {
						Value root = findRoot(offset, variable, context, previousT, xPoint.valueX, previousX - level,
								x - level);
						if (root instanceof Numeric) {
							Value y = evaluate(yFunction, context, variable, root);
							if (y instanceof Numeric) {
								Point2D point = new Point2D(RealMath.toDouble(y), level, PointType.Intersection);
								point.pos = xPoint.pos;
								points.add(point);
							}
						}
					} else if (slope != null && !Double.isNaN(pointSlope) && !Double.isNaN(previousSlope)) {
						int slopeOrder = Double.compare(pointSlope, 0.0);
						int previousSlopeOrder = Double.compare(previousSlope, 0.0);
						if (slopeOrder != 0 && slopeOrder != previousSlopeOrder && previousSlopeOrder != 0) {
							Value extremum = findRoot(slope, variable, context, previousT, xPoint.valueX,
									previousSlope - 0.0, pointSlope - 0.0);
							if (extremum instanceof Numeric) {
								Value offsetValue = evaluate(offset, context, variable, extremum);
								if (offsetValue instanceof Numeric
										&& RealMath.isZero((Expression) (Numeric) offsetValue)) {
									Value y = evaluate(yFunction, context, variable, extremum);
									if (y instanceof Numeric) {
										Point2D point = new Point2D(RealMath.toDouble(y), level,
												PointType.Intersection);
										point.pos = xPoint.pos;
										points.add(point);
									}
								}
							}
						}
					}
				}
				count++;
			}
			previousT = xPoint.valueX;
			xPoint = xPoint.nextPoint;
			yPoint = yPoint.nextPoint;
			if (context.isFrozen()) {
				return;
			}
			previousX = x;
			previousSlope = pointSlope;
		}
		if (points.size() < count) {
			result.branches = points;
		}
	}

	/**
	 * Secant search for a sign change between the two points, switching to bisection when one end keeps moving. A
	 * pole is returned as a pair of its position and value.
	 */
	protected Value findRoot(Expression function, us.evveno.expr.Variable variable, CalcContext context, double x1, double x2,
			double y1, double y2) {
		Value result;
		// A non-finite y1 gives null; a finite y1 with a non-finite y2 is returned at once as the
		// pole (x2, y2).
		if (!Double.isNaN(y1) && !Double.isInfinite(y1)) {
			if (!Double.isNaN(y2) && !Double.isInfinite(y2)) {
				int startSign = (int) Math.signum(y1);
				int stalled = 0;
				int side = 0;
				int iteration = 0;
				double y;
				double x;
				do {
					// Secant step: x is the zero of the line through (x1, y1) and (x2, y2).
					// Example: x1 = 0, y1 = −1, x2 = 2, y2 = 3 gives x = (−1·2 − 3·0)/(−1 − 3) =
					// 0.5. The probe then replaces the end whose value has the same sign.
					x = (y1 * x2 - y2 * x1) / (y1 - y2);
					Value value = evaluate(function, context, variable, new DoubleValue(x));
					if (!(value instanceof Numeric)) {
						return null;
					}
					Numeric number = (Numeric) value;
					int sign = number.signum();
					if (sign == 0) {
						return new DoubleValue(x);
					}
					y = RealMath.toDouble(number);
					// A probe whose value is NaN or infinite is returned as a pole at x.
					if (Double.isNaN(y) || Double.isInfinite(y)) {
						return new ComplexNumber(new DoubleValue(x), number);
					}
					// stalled counts consecutive probes whose value is farther from zero than the
					// end value they replace, which is how a pole looks to the secant. side counts
					// consecutive replacements of the same end: positive for x1, negative for x2.
					if (sign == startSign) {
						if (Double.compare(y, y1) == sign) {
							stalled++;
						} else {
							stalled = 0;
						}
						if (side < 0) {
							side = 0;
						} else {
							side++;
						}
						y1 = y;
						x1 = x;
					} else {
						if (Double.compare(y, y2) == sign) {
							stalled++;
						} else {
							stalled = 0;
						}
						if (side > 0) {
							side = 0;
						} else {
							side--;
						}
						y2 = y;
						x2 = x;
					}
					// After three replacements of the same end in a row, the next step bisects;
					// this restores progress when the secant keeps landing on one side.
					if (Math.abs(side) > 2) {
						x = (x1 + x2) / 2.0;
						Value midValue = evaluate(function, context, variable, new DoubleValue(x));
						if (!(midValue instanceof Numeric)) {
							return null;
						}
						Numeric midNumber = (Numeric) midValue;
						int midSign = midNumber.signum();
						if (midSign == 0) {
							return new DoubleValue(x);
						}
						y = RealMath.toDouble(midNumber);
						if (Double.isNaN(y) || Double.isInfinite(y)) {
							return new ComplexNumber(new DoubleValue(x), midNumber);
						}
						if (midSign == startSign) {
							stalled = Double.compare(y, y1) == midSign ? stalled + 1 : 0;
							y1 = y;
							x1 = x;
						} else {
							stalled = Double.compare(y, y2) == midSign ? stalled + 1 : 0;
							y2 = y;
							x2 = x;
						}
						side = 0;
					}
					// A value under 2e-10 in magnitude is accepted as the root.
					if (Math.abs(y) < 2e-10) {
						return new DoubleValue(x);
					}
					// Twelve stalled probes in a row suggest a pole, so the root of 1/function
					// between the current ends is searched. A Numeric result comes back as a pole
					// with a NaN value; anything else comes back as null.
					if (stalled >= 12) {
						Value pole = findRoot(new Divide(IntegerValue.ONE, function), variable, context, x1, x2,
								1.0 / y1, 1.0 / y2);
						if (pole != null && pole instanceof Numeric) {
							return new ComplexNumber((Numeric) pole, new DoubleValue(Double.NaN));
						}
						return null;
					}
					iteration++;
				} while (iteration <= 100);
				// After 101 probes, a value still above 1e9 in magnitude is treated as a pole in
				// the same way. Otherwise x is returned only when the ends lie within one ulp of
				// x1, and null when the search did not close in.
				if (Math.abs(y) > 1E09) {
					Value pole = findRoot(new Divide(IntegerValue.ONE, function), variable, context, x1, x2,
							1.0 / y1, 1.0 / y2);
					if (pole != null && pole instanceof Numeric) {
						return new ComplexNumber((Numeric) pole, new DoubleValue(Double.NaN));
					}
				} else if (Math.ulp(x1) + x1 >= x2) {
					return new DoubleValue(x);
				}
				return null;
			}
			result = new ComplexNumber(new DoubleValue(x2), new DoubleValue(y2));
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Chooses how page indices map to x values from options.step, which defaults to 0.1. A step
	 * written as base^(factor·…) gives an ExponentialEvaluator built from base and factor. A step
	 * naming an undefined variable gives an ExpressionEvaluator over that variable. Any other step
	 * is evaluated to a number; NaN or infinite values and evaluation errors fall back to 0.1.
	 */
	protected Evaluator createEvaluator(Graph2DOptions options, CalcContext context) {
		String stepText = options.step;
		DoubleValue defaultStep = new DoubleValue(0.1);
		Numeric step = defaultStep;
		if (stepText != null) {
			Expression2 node = null;
			try {
				node = new ExpressionParser().parse(stepText);
				if (node instanceof Expression) {
					if (node instanceof Power) {
						Power power = (Power) node;
						Expression base = power.getLeft();
						Expression exponent = power.getRight();
						// Parentheses around the exponent are unwrapped, so an exponent product is
						// recognized whether or not it is parenthesized.
						if (exponent instanceof Parenthesized) {
							exponent = ((Parenthesized) exponent).getInner();
						}
						if (exponent instanceof Multiply) {
							Expression factor = ((Multiply) exponent).getLeft();
							return new ExponentialEvaluator(RealMath.toDouble((Value) base),
									RealMath.toDouble((Value) factor));
						}
					}
					Value value = ((Expression) node).evaluate(context);
					if (value instanceof Numeric) {
						step = (Numeric) value;
						if (step instanceof Fraction) {
							step = RealMath.toValue((Fraction) step);
						}
						if (step instanceof DoubleValue) {
							double stepValue = ((DoubleValue) step).doubleValue();
							if (Double.isNaN(stepValue) || Double.isInfinite(stepValue)) {
								step = defaultStep;
							}
						}
					}
				}
			} catch (UndefinedVariableException e) {
				return new ExpressionEvaluator((Expression) node, context, e.getVariable());
			} catch (CalcException e) {
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		Evaluator evaluator;
		// A DecimalValue step gives a DecimalEvaluator when tails are off. With tails on, an
		// integer step of up to 9 digits uses a LinearEvaluator, and a step with 1 to 6 decimals
		// and up to 9 digits uses a RationalEvaluator over 10^scale. For example, 0.25 gives
		// numerator 25 and denominator 100. Longer decimals stay with DecimalEvaluator, and other
		// numbers use a LinearEvaluator on their double value.
		if (step instanceof DecimalValue) {
			BigDecimal decimal = ((DecimalValue) step).bigDecimalValue();
			if (options.printTails == 0) {
				evaluator = new DecimalEvaluator(decimal);
			} else {
				int scale = decimal.scale();
				if (scale <= 0) {
					if (decimal.precision() <= 9) {
						return new LinearEvaluator(decimal.doubleValue());
					}
				} else if (scale <= 6 && decimal.precision() <= 9) {
					long denominator = Math.round(Math.pow(10.0, scale));
					return new RationalEvaluator(decimal.unscaledValue().doubleValue(), denominator);
				}
				evaluator = new DecimalEvaluator(decimal);
			}
		} else {
			evaluator = new LinearEvaluator(RealMath.toDouble(step));
		}
		return evaluator;
	}
}
