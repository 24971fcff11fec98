/*
 * Turns a typed formula into a 3D graph task, then fills pages of grid vertices with surface
 * heights. plotExpression trims the input and calls buildGraph. buildGraph parses the input with
 * parseGraph, then chooseAxes picks the two sampled variables and builds the branch list, handing
 * quadrics to buildSurfaceMeshes for two branches. sampleGrid must run after that: it calls
 * sampleSegment once per row to write heights and gradients, then sampleCurveAlt once per column,
 * which adds only edge records and reads the heights the row pass wrote. All steps share the
 * caller's CalcContext, and the sampling steps leave the axis variables assigned in it.
 */
package us.evveno.graph;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.RelationalOpFactory;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.ValueType;
import us.evveno.expr.collections.DelimitedList;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.function.AddFunction;
import us.evveno.function.BinaryExpression;
import us.evveno.function.DerivativeFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.Variable;
import us.evveno.matrix.RowMatrix;
import us.evveno.matrix.MatrixOps;
import us.evveno.matrix.VectorExpr;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.SubstitutedExpression;
import us.evveno.algebra.poly.Monomial;
import us.evveno.graph2.DecimalEvaluator;
import us.evveno.graph2.Edge3D;
import us.evveno.graph2.Evaluator;
import us.evveno.graph2.FunctionInfo;
import us.evveno.graph2.Graph3DBranch;
import us.evveno.graph2.Graph3DKind;
import us.evveno.graph2.Graph3DTask;
import us.evveno.graph2.GraphRange;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.LineStyle;
import us.evveno.graph2.LinearEvaluator;
import us.evveno.graph2.OutputFormat;
import us.evveno.graph2.Page3D;
import us.evveno.graph2.RationalEvaluator;
import us.evveno.graph2.ShadeType;
import us.evveno.graph2.Vertex3D;
import us.evveno.mathml.MathMLFormatter;
import us.evveno.parser.ExpressionParser;

public class Graph3DService {
    private static final Logger logger = Logger.getLogger("Graph3DService");
    /**
     * The three axis names, ordered by name with case ignored. chooseAxes clones this set and
     * removes the variables already in use to find spare axes; for example, with x and y in use,
     * last() of the clone yields z.
     */
    private static final TreeSet<Variable> axes = new TreeSet<Variable>(new Comparator<Variable>() {
        public int compare(Variable v1, Variable v2) {
            return v1.getName().compareToIgnoreCase(v2.getName());
        }
    });

    static {
        axes.add(new Variable("x", null));
        axes.add(new Variable("y", null));
        axes.add(new Variable("z", null));
    }

    /**
     * One solver shared by every call on this service, built with a fresh GraphSettings. It parses
     * safely, solves quadratics and systems, and combines solutions for chooseAxes and the
     * samplers.
     */
    private MathService solver = new MathService(new GraphSettings());
    /**
     * Fifteen significant digits with half-up rounding. sampleSegment passes each height through
     * RealMath.round with it unless FunctionInfo.exact is set. At 15 digits a value such as
     * 0.30000000000000004 rounds to 0.300000000000000.
     */
    public static final MathContext mathContext = new MathContext(15, RoundingMode.HALF_UP);

    public Graph3DService() {
    }

    /**
     * Returns null for a null input and for any value whose double form is NaN or infinite, so
     * callers read null as "no usable number". For example, an infinite discriminant root is
     * dropped in the samplers rather than used as a bound.
     */
    protected Double toFiniteDouble(Numeric value) {
        Double result = null;
        if (value != null) {
            double r = RealMath.toDouble(value);
            if (!Double.isInfinite(r) && !Double.isNaN(r)) {
                result = Double.valueOf(r);
            }
        }

        return result;
    }

    /**
     * Builds the display text for a task. NONE gives an empty string; MATHML renders the function
     * as a relation where possible; any other format gives plain text.
     */
    protected String formatOutput(Graph3DTask task, OutputFormat format) {
        String answer;
        if (format == OutputFormat.NONE) {
            answer = "";
        } else if (format == OutputFormat.MATHML) {
            // With a relational operator, the MathML form applies that operator to an empty left
            // side and the function as a matrix. This replaces task.func itself. If building the
            // relation throws, the trace is printed and func is left unchanged.
            if (task.op != null) {
                try {
                    task.func = RelationalOpFactory.create(task.op, new EmptyExpression(true), MatrixOps.asMatrix(task.func));
                } catch (CalcException ex) {
                    ex.printStackTrace();
                }
            } else if (!(task.func instanceof EmptyExpression) && task.func instanceof Expression && task.leftVar != null) {
                // A non-empty plain expression with a solved-for variable is shown as leftVar =
                // func, for example z = x^2 + y^2 after chooseAxes solved for z.
                task.func = new EqualityRelation(task.leftVar, (Expression) task.func);
            }

            MathMLFormatter formatter = new MathMLFormatter(true);
            answer = formatter.format(task.func);
        } else {
            // Plain text is the operator text, if any, followed directly by the formatted
            // function, with no separator added between them.
            answer = task.op != null ? new StringBuilder(String.valueOf(task.op.getText())).append(task.func.format(true)).toString() : task.func.format(true);
        }

        return answer;
    }

    /**
     * Returns the simplified partial derivative of f with respect to x, or null when
     * differentiation or simplification throws. The failure is logged only at FINE level. Samplers
     * treat a null slope as "no gradient" and write NaN for it.
     */
    protected Expression computeDerivative(Expression f, us.evveno.expr.Variable x) {
        Expression df = null;

        try {
            df = new DerivativeFunction(f, x).simplify();
        } catch (CalcException ex) {
            logger.log(Level.FINE, "Slope failed: ", ex);
        }

        return df;
    }

    /**
     * Returns null when evaluation throws. A CalcException is silent; other runtime exceptions are
     * printed. Fractions are converted to doubles and complex results are simplified, so the
     * samplers mostly see plain numbers; for example, a result of 1/3 comes back as a double near
     * 0.3333.
     */
    protected Value evaluate(Expression f, CalcContext context) {
        Value ans = null;
        try {
            ans = f.evaluate(context);
        } catch (CalcException ex) {
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        if (ans instanceof Fraction) {
            ans = DoubleValue.ZERO.coerce((Numeric) ans);
        } else if (ans instanceof ComplexNumber) {
            ans = ((ComplexNumber) ans).simplify();
        }
        return ans;
    }

    protected Value evaluateWith(Expression f, CalcContext context, us.evveno.expr.Variable var, Value value) {
        // Unlike evaluateTemporarily, this assignment stays in the context after the call.
        // sampleSegment relies on that: the gradient expressions it evaluates right after a height
        // read the same x value.
        context.assign(var, value);

        return evaluate(f, context);
    }

    /**
     * Parses and evaluates a user-entered setting. It falls back to dvalue for null input, a parse
     * result that is not an Expression, a non-numeric value, or a NaN or infinite double.
     * Fractions become doubles before that check. If parsing or evaluation throws, coeff still
     * holds dvalue, so that is what is returned.
     */
    protected Numeric evaluateString(String expr, CalcContext context, Numeric dvalue) {
        if (expr == null) {
            return dvalue;
        }

        Numeric coeff = dvalue;
        try {
            Expression2 expression = new ExpressionParser().parse(expr);
            if (!(expression instanceof Expression)) {
                return dvalue;
            }

            // The setting is evaluated in the caller's context, so it can refer to variables
            // defined there.
            Value value = ((Expression) expression).evaluate(context);
            if (!(value instanceof Numeric)) {
                return dvalue;
            }

            coeff = (Numeric) value;
            if (coeff instanceof Fraction) {
                coeff = DoubleValue.ZERO.coerce(coeff);
            }

            if (coeff instanceof DoubleValue) {
                double d = ((DoubleValue) coeff).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return dvalue;
                }
            }
        } catch (CalcException ex) {
            return coeff;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return coeff;
        }

        return coeff;
    }

    /**
     * Lower x bound taken from settings.minX. The result is null when the setting is missing or
     * empty, and also when it cannot be evaluated, because the fallback passed in is null. The
     * samplers read null as "no lower bound".
     */
    protected Numeric evaluateFunction(FunctionInfo settings, CalcContext context) {
        Numeric r;

        if (settings.minX != null && settings.minX.length() > 0) {
            r = evaluateString(settings.minX, context, null);
        } else {
            r = null;
        }

        return r;
    }

    /**
     * Parses with a parser bound to the context. Every variable the parser met that the context
     * does not define is collected as a substitution into task.vars. The number of these free
     * variables later decides how many axes the formula needs; for example, x^2+y^2 with neither x
     * nor y defined gives two.
     */
    protected Graph3DTask parseGraph(String source, CalcContext context) {
        ExpressionParser parser = new ExpressionParser(context);
        Graph3DTask task = new Graph3DTask();
        task.func = solver.parseSafely(source, parser);
        task.vars = new TreeSet<>();
        for (us.evveno.expr.Variable var : parser.getVariables()) {
            if (!context.hasVariable(var)) {
                task.vars.add(var.toSubstitution());
            }
        }

        return task;
    }

    /**
     * With more than three free variables the task gets no axes or branches, and sampleGrid then
     * clears every page it is given. Exactly three free variables with a plain expression becomes
     * expr = 0, so f(x,y,z) is drawn as an implicit surface.
     */
    public Graph3DTask buildGraph(String source, CalcContext context, int index) {
        Graph3DTask task = parseGraph(source, context);
        task.line = index;
        if (task.vars.size() <= 3) {
            if (task.vars.size() == 3 && task.func instanceof Expression) {
                task.func = new EqualityRelation((Expression) task.func, IntegerValue.ZERO);
            }

            chooseAxes(task, context);
        }

        return task;
    }

    /**
     * Blank or whitespace-only input gives a task holding only an EmptyExpression and skips
     * parsing. The trimmed input and the formatted text are stored in both cases.
     */
    public Graph3DTask plotExpression(String source, CalcContext context, OutputFormat format) {
        Graph3DTask task;
        source = source.trim();
        if (source.length() == 0) {
            task = new Graph3DTask();
            task.func = new EmptyExpression();
        } else {
            task = buildGraph(source, context, 0);
        }

        task.input = source;
        task.formatted = formatOutput(task, format);
        return task;
    }

    /**
     * Picks the evaluator the samplers call with grid indices, from a step value. An integral
     * DecimalValue with at most 9 digits gives a LinearEvaluator; for example, 5 gives 5.0. One
     * with 1 to 6 decimals and at most 9 digits gives a RationalEvaluator over a power of ten; for
     * example, 0.25 has scale 2 and unscaled value 25, giving (25.0, 100). Any other decimal gets
     * a DecimalEvaluator unless exact is set. Everything else, including a DoubleValue, ends in a
     * LinearEvaluator of its double value.
     */
    protected Evaluator toAxisValue(Numeric value, boolean exact) {
        Evaluator evaluator = null;
        if (value instanceof DecimalValue) {
            BigDecimal d = ((DecimalValue) value).bigDecimalValue();
            int scale = d.scale();
            if (scale <= 0) {
                if (d.precision() <= 9) {
                    evaluator = new LinearEvaluator(d.doubleValue());
                }
            } else if (scale <= 6 && d.precision() <= 9) {
                // Computes 10^scale in doubles and rounds it, which is exact for scales 1 to 6;
                // for example, scale 3 gives 1000.
                long base = Math.round(Math.pow(10.0, scale));
                evaluator = new RationalEvaluator(d.unscaledValue().doubleValue(), base);
            }

            if (evaluator == null && !exact) {
                evaluator = new DecimalEvaluator(d);
            }
        }

        if (evaluator == null) {
            evaluator = new LinearEvaluator(RealMath.toDouble(value));
        }

        return evaluator;
    }

    /**
     * Fills one page. It first samples every row along var0 at a fixed var1, then every column
     * along var1 at a fixed var0. Rows outside [minY, maxY] become NaN; a null bound means
     * unbounded and both bounds are inclusive. The page is cleared when either axis is unset, when
     * there are more than three variables, or when there is no branch for page.key.surface.
     */
    public void sampleGrid(Page3D page, FunctionInfo settings, CalcContext context, Graph3DTask task) {
        // Points are allocated only when missing, so a page that is sampled again keeps and
        // overwrites its existing array.
        if (page.points == null) {
            page.allocatePoints();
        }

        if (task.var0 != null && task.var1 != null && task.vars.size() <= 3) {
            int branchIndex = page.key.surface;
            List<Graph3DBranch> branches = task.branches;
            if (branches == null || branches.size() <= branchIndex) {
                clearSamples(page, settings, task);
                return;
            }

            Graph3DBranch parts = (Graph3DBranch) branches.get(branchIndex);
            // The row bounds and the y step are evaluated once per page in the current context,
            // before any row assigns var1.
            Numeric coeff1 = evaluateOffset(settings, context);
            Numeric coeff2 = evaluateDelta(settings, context);
            Evaluator factor1 = createYEvaluator(settings, context);
            long pageStartY = page.getStartY();

            // The loop is inclusive: a page with sizeY 10 has 11 rows, indices 0 to 10, each
            // mapped through the y evaluator after adding the page's start index.
            for ( int i = 0; i <= page.sizeY; ++i) {
                Numeric value = factor1.evaluate(i + pageStartY);
                if ((coeff1 == null || coeff1.compareValue(value) <= 0) && (coeff2 == null || coeff2.compareValue(value) >= 0)) {
                    // var1 must be assigned before sampleSegment runs, because sampleSegment reads
                    // it back with lookup and substitutes it into the branch's expressions.
                    context.assign(task.var1, value);
                    sampleSegment(page, settings, parts, task.var0, task.var1, context, null, i);
                } else {
                    for (Iterator<Vertex3D> it = page.rowIterator(0, i); it.hasNext();) {
                        Vertex3D vertex = it.next();
                        vertex.value = Double.NaN;
                    }
                }
            }


            // Column pass, run after every row. sampleCurveAlt only adds outgoing edges and tests
            // the row heights for NaN, so it depends on this order. Columns outside [minX, maxX]
            // are skipped rather than cleared; the row pass has already set those vertices to NaN.
            Numeric coeff3 = evaluateFunction(settings, context);
            Numeric coeff4 = evaluateCoefficient(settings, context);
            Evaluator factor2 = createXEvaluator(settings, context);

            long pageStartX = page.getStartX();
            for (int i = 0; i <= page.sizeX; ++i) {
                Numeric value = factor2.evaluate(i + pageStartX);
                if ((coeff3 == null || coeff3.compareValue(value) <= 0) && (coeff4 == null || coeff4.compareValue(value) >= 0)) {
                    // var0 is assigned per column. sampleCurveAlt evaluates the unsubstituted
                    // branch expression, which reads var0 from the context.
                    context.assign(task.var0, value);
                    sampleCurveAlt(page, settings, parts, task.var0, task.var1, context, null, i);
                }
            }

            page.visible = parts.downSurface;
        } else {
            clearSamples(page, settings, task);
            return;
        }
    }

    /**
     * Fills one row of the page. Each vertex gets a height and two gradients, or NaN where it lies
     * outside the x bounds. A bound or discriminant root that falls between two samples is stored
     * as an Edge3D on the incoming side of a vertex. The fixed y value comes from the context,
     * where sampleGrid put it.
     */
    protected void sampleSegment(Page3D page, FunctionInfo settings, Graph3DBranch parts, Variable xvar, Variable yvar, CalcContext context, GraphRange range, int gridIndex) {
        Expression2 value = context.lookup(yvar);
        Expression func = parts.expr;

        try {
            // Substituting the fixed y once per row leaves expressions in x alone. If substitution
            // or simplification throws, the original expression is kept; it still evaluates
            // because y is in the context.
            func = func.substitute(yvar, value).simplify();
        } catch (CalcException ex) {
        }
        Expression d = parts.slopeX;
        if (d != null) {
            try {
                d = d.substitute(yvar, value).simplify();
            } catch (CalcException ex) {
            }
        }
        Expression dz = parts.slopeY;
        if (dz != null) {
            try {
                dz = dz.substitute(yvar, value).simplify();
            } catch (CalcException ex) {
            }
        }
        // x1/y1: lower and upper bound of x; x2/y2: lower and upper root of the discriminant
        Numeric x1 = evaluateFunction(settings, context);
        Numeric y1 = evaluateCoefficient(settings, context);
        Numeric x2 = null;
        Numeric y2 = null;
        boolean inset = false;
        // disc is the radicand stored by buildSurfaceMeshes. Its roots in x mark where the square
        // root changes sign along this row.
        Expression dsq = parts.disc;
        if (dsq != null) {
            try {
                Expression dsq2 = dsq.substitute(yvar, value).simplify();
                MonomialSum poly = PolyOps.toPolynomial(dsq2);
                // Solves disc = 0 as a quadratic in x. Both roots must evaluate to numbers, or the
                // discriminant is ignored for this row.
                Expression[] roots = solver.solveQuadratic(poly, xvar);
                Value yx1 = roots[0].evaluate(context);
                Value yx2 = roots[1].evaluate(context);
                if (yx1 instanceof Numeric && yx2 instanceof Numeric) {
                    y2 = (Numeric) yx1;
                    x2 = (Numeric) yx2;
                    // Swaps so that x2 is the smaller root and y2 the larger; for example, roots 2
                    // and -2 end as x2 = -2 and y2 = 2.
                    int cmp = y2.compareValue(x2);
                    if (cmp <= 0) {
                        Numeric tmp = y2;
                        y2 = x2;
                        x2 = tmp;
                    }

                    if (toFiniteDouble(x2) != null) {
                        // Tests the radicand one unit left of the smaller root. A positive value
                        // means real values lie outside the roots with the gap between them
                        // (inset); for x^2 - 1, the point -2 gives 3. Otherwise real values lie
                        // between the roots; for 4 - x^2, the point -3 gives -5.
                        Value dx2 = evaluateWith(dsq2, context, xvar, x2.subtract(IntegerValue.ONE));
                        if (dx2 instanceof Numeric && dx2.signum() > 0) {
                            inset = true;
                        }

                        if (!inset) {
                            // Outside the inset case the roots just tighten the bounds. x1 becomes
                            // the larger of itself and the smaller root; for example, minX -5 with
                            // roots -2 and 2 gives x1 = -2. The root is then dropped.
                            if (x1 == null || x2.compareValue(x1) > 0) {
                                x1 = x2;
                            }
                            x2 = null;
                        }
                    } else {
                        x2 = null;
                    }

                    // In the same way, y1 becomes the smaller of maxX and the larger root. An
                    // infinite or NaN root is discarded without changing the bounds.
                    if (toFiniteDouble(y2) != null) {
                        if (!inset) {
                            if (y1 == null || y2.compareValue(y1) < 0) {
                                y1 = y2;
                            }
                            y2 = null;
                        }
                    } else {
                        y2 = null;
                    }
                }
            } catch (CalcException ex) {
                // A failed solve drops both roots; the bounds from the settings still apply.
                y2 = null;
                x2 = null;
            }
        }

        // The row starts at the page's first x index. range can override the start and the step,
        // but sampleGrid always passes null for it.
        Evaluator defaultEvaluator = createXEvaluator(settings, context);
        Numeric x02 = defaultEvaluator.evaluate(page.getStartX());
        Value cx;
        long lastX = page.sizeX;
        Evaluator evaluator;
        int xindex = 0;
        if (range != null) {
            Numeric fine;
            if (range.start != null && (fine = evaluateString(range.start, context, null)) != null) {
                x02 = fine;
            }

            if (range.end != null) {
                evaluateString(range.end, context, null);
            }

            if (range.step != null) {
                Numeric stepVal = evaluateString(range.step, context, null);
                evaluator = toAxisValue(stepVal, true);
                if (evaluator == null) {
                    evaluator = defaultEvaluator;
                }
            } else {
                evaluator = defaultEvaluator;
            }
        } else {
            evaluator = defaultEvaluator;
        }

        Iterator<Vertex3D> it = page.rowIterator(0, gridIndex);
        Vertex3D seg = null;
        Vertex3D nextSeg;
        if (x1 != null) {
            Edge3D edge;
            // Vertices left of the lower bound x1 are set to NaN. After each one, x02 becomes the
            // x of the following vertex (seg.x + 1), so the loop stops before the first vertex at
            // or beyond x1. If the evaluator gives -3, -2.6, -2.2, -1.8 and x1 = -2, three
            // vertices are cleared and x02 ends at -1.8.
            while (x02.compareValue(x1) < 0 && xindex <= lastX) {
                xindex++;
                seg = it.next();
                seg.value = Double.NaN;
                seg.gradientX = Double.NaN;
                seg.gradientY = Double.NaN;
                x02 = evaluator.evaluate(seg.x + 1L);
            }

            // When the bound falls strictly between the last cleared vertex and the next one, the
            // exact point (x1, f(x1)) is stored as the cleared vertex's incoming edge. A complex
            // height keeps its real part, and a non-numeric one stores no edge. In the example
            // above, -2 lies between -2.2 and -1.8, so the edge is added.
            if (seg != null && x1.compareValue(x02) < 0) {
                cx = evaluateWith(func, context, xvar, x1);
                if (cx instanceof ComplexNumber) {
                    cx = ((ComplexNumber) cx).getReal();
                }

                if (cx instanceof Numeric) {
                    edge = new Edge3D();
                    edge.delta = RealMath.toDouble(x1);
                    edge.value = RealMath.toDouble(cx);
                    seg.incoming = edge;
                }
            }

            if (y1 != null) {
                x02.compareValue(y1);
            }
        }

        // In the inset case, a smaller root at or before the first sample has no crossing to
        // record, so it is dropped.
        if (inset && x02.compareValue(x2) >= 0) {
            x2 = null;
        }

        nextSeg = null;
        // xindex counts vertices from 0 to sizeX inclusive across both loops. nextSeg holds the
        // vertex sampled just before seg, or null before the first one.
        while (xindex <= lastX) {
            seg = it.next();
            Numeric xval = evaluator.evaluate(seg.x);
            if (inset) {
                // The first sample past the smaller root: if the preceding vertex has a height,
                // the point (x2, f(x2)) is stored on it. Each root is used once and then cleared.
                if (x2 != null && x2.compareValue(xval) < 0) {
                    if (nextSeg != null) {
                        if (!Double.isNaN(nextSeg.value)) {
                            cx = evaluateWith(func, context, xvar, x2);
                            if (cx instanceof ComplexNumber) {
                                cx = ((ComplexNumber) cx).getReal();
                            }

                            if (cx instanceof Numeric) {
                                Edge3D edge = new Edge3D();
                                edge.delta = RealMath.toDouble(x2);
                                edge.value = RealMath.toDouble(cx);
                                nextSeg.incoming = edge;
                            }
                        }
                    }

                    x2 = null;
                }

                if (y2 != null && y2.compareValue(xval) < 0) {
                    if (nextSeg != null) {
                        // Past the larger root, the point is recorded only if the preceding
                        // vertex's height is NaN.
                        if (Double.isNaN(nextSeg.value)) {
                            cx = evaluateWith(func, context, xvar, y2);
                            if (cx instanceof ComplexNumber) {
                                cx = ((ComplexNumber) cx).getReal();
                            }

                            if (cx instanceof Numeric) {
                                Edge3D edge = new Edge3D();
                                edge.delta = RealMath.toDouble(y2);
                                edge.value = RealMath.toDouble(cx);
                                nextSeg.incoming = edge;
                            }
                        }
                    }

                    y2 = null;
                }
            }

            // Beyond the upper bound y1, the bound point is stored on the preceding vertex when it
            // has a height. This vertex and every remaining one up to sizeX are then set to NaN,
            // and the row ends.
            if (y1 != null && y1.compareValue(xval) < 0) {
                if (nextSeg != null) {
                    if (!Double.isNaN(nextSeg.value)) {
                        cx = evaluateWith(func, context, xvar, y1);
                        if (cx instanceof ComplexNumber) {
                            cx = ((ComplexNumber) cx).getReal();
                        }

                        if (cx instanceof Numeric) {
                            Edge3D edge = new Edge3D();
                            edge.delta = RealMath.toDouble(y1);
                            edge.value = RealMath.toDouble(cx);
                            nextSeg.incoming = edge;
                        }
                    }
                }

                seg.value = Double.NaN;
                seg.gradientX = Double.NaN;
                seg.gradientY = Double.NaN;

                for ( int j = xindex + 1; j <= lastX; ++j) {
                    seg = it.next();
                    seg.value = Double.NaN;
                    seg.gradientX = Double.NaN;
                    seg.gradientY = Double.NaN;
                }
                break;
            } else {
                // evaluateWith leaves xvar = xval in the context, and the gradient evaluations
                // below rely on that.
                cx = evaluateWith(func, context, xvar, xval);
                if (settings.exact) {
                    seg.value = RealMath.toDouble(cx);
                } else {
                    cx = (Value) RealMath.round(cx, mathContext);
                    seg.value = RealMath.toDouble(cx);
                }

                if (d != null) {
                    seg.gradientX = RealMath.toDouble(evaluate(d, context));
                } else {
                    seg.gradientX = Double.NaN;
                }

                if (dz != null) {
                    seg.gradientY = RealMath.toDouble(evaluate(dz, context));
                } else {
                    seg.gradientY = Double.NaN;
                }

                // A frozen context stops the row after this vertex. The vertices not reached keep
                // whatever values they held before.
                if (context.isFrozen()) {
                    break;
                } else {
                    ++xindex;
                    nextSeg = seg;
                }
            }
        }

    }

    /**
     * Sets the height of every vertex in the page's point array to NaN. Gradients and edge records
     * are left as they are, and settings and task are not read.
     */
    protected void clearSamples(Page3D page, FunctionInfo settings, Graph3DTask task) {
        Vertex3D[] u = page.points;
        int len = u.length;

        for (int i = 0; i < len; ++i) {
            Vertex3D vertex = u[i];
            vertex.value = Double.NaN;
        }

    }

    /**
     * Swaps var0 and var1 to match the graph kind, judged by compareWith. For Z_fXY and X_fYZ,
     * var0 ends as the lower of the two; for Y_fZX, as the higher; other kinds keep their order.
     * task.type must be set before this call.
     */
    protected void orderAxes(Graph3DTask task) {
        boolean swap;

        switch (task.type) {
            case Z_fXY:
            case X_fYZ:
                swap = task.var0.compareWith(task.var1) > 0;
                break;
            case Y_fZX:
                swap = task.var0.compareWith(task.var1) < 0;
                break;
            default:
                swap = false;
        }

        if (swap) {
            Variable temp = task.var0;
            task.var0 = task.var1;
            task.var1 = temp;
        }
    }

    /**
     * Decides which variable the formula is solved for and which two are sampled, then stores
     * var0, var1, leftVar, type and branches on the task. A relation is tried first as left
     * variable = right side, then as a polynomial in up to three variables; quadrics return early
     * through buildSurfaceMeshes. vars is task.vars itself, so every removal and addition here
     * changes the task.
     */
    protected void chooseAxes(final Graph3DTask task, CalcContext context) {
        Expression2 func = task.func;
        Set vars = task.vars;
        Variable leftVar;
        String op;
        if (func instanceof RelationalOp) {
            RelationalOp resid = (RelationalOp) func;
            Expression left = resid.getLeft();
            Expression right = resid.getRight();
            op = resid.symbol();
            // formula used when no variable can be solved for
            Expression2 fallback;
            // A bare variable on the left is taken as the solved variable only if the right side
            // evaluates. With one free variable, the check runs in the context unchanged.
            if (left instanceof Variable) {
                if (vars.size() == 1) {
                    Value check0 = evaluate(right, context);
                    if (check0 != null) {
                        leftVar = (Variable) left;
                        vars.remove(leftVar);
                        fallback = right;
                    } else {
                        fallback = func;
                        leftVar = null;
                    }
                } else if (vars.size() == 2) {
                    leftVar = (Variable) left;
                    vars.remove(leftVar);
                    Variable var = (Variable) vars.iterator().next();
                    // With two free variables, the other one is set to zero just for this check,
                    // and evaluateTemporarily removes it again. On failure the left variable goes
                    // back into vars, while leftVar still holds it.
                    Value value = evaluateTemporarily(right, context, var, IntegerValue.ZERO);
                    if (value == null) {
                        vars.add(leftVar);
                        fallback = func;
                    } else {
                        fallback = right;
                    }
                } else if (vars.size() == 3) {
                    leftVar = (Variable) left;
                    vars.remove(leftVar);
                    Iterator svars = vars.iterator();
                    Variable svar = (Variable) svars.next();

                    Variable tvar = (Variable) svars.next();
                    // Both remaining variables are assigned zero for the check. The finally block
                    // removes them even when evaluation throws, so the caller's context does not
                    // keep them.
                    context.assign(svar, IntegerValue.ZERO);
                    context.assign(tvar, IntegerValue.ZERO);

                    Value value;
                    try {
                        value = evaluate(right, context);
                    } finally {
                        context.removeVariable(svar);
                        context.removeVariable(tvar);
                    }
                    if (value == null) {
                        vars.add(leftVar);
                        fallback = func;
                    } else {
                        fallback = right;
                    }
                } else {
                    fallback = func;
                    leftVar = null;
                }
            } else {
                vars.size();
                fallback = func;
                leftVar = null;
            }

            boolean solved = false;
            // The polynomial attempt runs for one to three free variables. vars is padded with
            // unused axes up to three; for example, vars {y} adds z and then x through pollLast.
            if (vars.size() == 3 || vars.size() == 2 || vars.size() == 1) {
                if (vars.size() == 2) {
                    TreeSet set = (TreeSet) axes.clone();
                    set.removeAll(vars);
                    vars.add((Variable) set.last());
                } else if (vars.size() == 1) {
                    TreeSet set = (TreeSet) axes.clone();
                    set.removeAll(vars);
                    vars.add((Variable) set.pollLast());
                    vars.add((Variable) set.pollLast());
                }

                try {
                    Expression y = left.simplify();
                    Expression expr = right.simplify();
                    MonomialSum poly = null;
                    // The residual left - right is built from two polynomial-like sides, or from
                    // two rational expressions whose difference is polynomial-like. In any other
                    // case poly stays null and the fallback formula is used.
                    if (PolyOps.isPolynomialLike((Expression2) y) && PolyOps.isPolynomialLike((Expression2) expr)) {
                        MonomialSum p0 = PolyOps.toPolynomial(y);
                        MonomialSum p1 = PolyOps.toPolynomial(expr);
                        poly = PolyOps.toPolynomial(p0.subtractSum(p1).simplify());
                    } else if (PolyOps.isRationalExpression((Expression2) y) && PolyOps.isRationalExpression((Expression2) expr)) {
                        Polynomial r1 = PolyOps.asPowerable((Expression2) y);
                        Polynomial r2 = PolyOps.asPowerable((Expression2) expr);
                        Polynomial residual = r1.minus(r2);
                        if (PolyOps.isPolynomialLike((Expression2) residual)) {
                            poly = PolyOps.toPolynomial(residual.simplify());
                        }
                    }

                    if (poly != null) {
                        // varr follows the iteration order of vars.
                        Variable[] varr = (Variable[]) vars.toArray(new Variable[3]);
                        Variable unitVar;
                        boolean hasSub = false;
                        boolean b = false;
                        boolean c = false;
                        boolean d = false;
                        Iterator<Variable> iterator = (Iterator) poly.termKeys().iterator();

                        // find which axes the substituted terms cannot be evaluated without
                        while (iterator.hasNext()) {
                            // Each substituted term is evaluated three times in a fresh context,
                            // with two of the three variables set to zero each time. A failure in
                            // the first check means it needs varr[0] (b), in the second varr[1]
                            // (c), and in the third varr[2] (d). The flags accumulate over all
                            // substituted terms.
                            Variable key = iterator.next();
                            if (!(key instanceof SubstitutedExpression)) {
                                continue;
                            }

                            hasSub = true;
                            CalcContext ctx = new CalcContext();

                            ctx.assign(varr[1], IntegerValue.ZERO);
                            ctx.assign(varr[2], IntegerValue.ZERO);

                            try {
                                key.evaluate(ctx);
                            } catch (UndefinedVariableException ex) {
                                b = true;
                            }

                            ctx.removeVariable(varr[1]);
                            ctx.assign(varr[0], IntegerValue.ZERO);

                            try {
                                key.evaluate(ctx);
                            } catch (UndefinedVariableException ex) {
                                c = true;
                            }

                            ctx.removeVariable(varr[2]);
                            ctx.assign(varr[1], IntegerValue.ZERO);

                            try {
                                key.evaluate(ctx);
                            } catch (UndefinedVariableException ex) {
                                d = true;
                            }
                        }

                        // The solved variable is the first entry of varr, in order, that no
                        // substituted term needs. If all three are needed, none is solved for.
                        // When no dependence is found at all, the coefficient rule below decides.
                        if (b) {
                            if (c) {
                                if (d) {
                                    unitVar = null;
                                } else {
                                    unitVar = varr[2];
                                }
                            } else {
                                unitVar = varr[1];
                            }
                        } else if (c || d) {
                            unitVar = varr[0];
                        } else {
                            // Otherwise the variable with the smallest coefficient is chosen,
                            // where a coefficient of zero or less counts as 3. Ties go to the
                            // variable that compares higher with compareWith, except that varr[2]
                            // is taken when a0 equals a1 and a2 is no larger. For example, 2x + y
                            // + 5z with varr = x, y, z gives coefficients 2, 1, 5 and picks y.
                            Numeric a0Coeff = poly.coefficientOf(varr[0]);
                            if (a0Coeff.compareValue(IntegerValue.ZERO) <= 0) {
                                a0Coeff = IntegerValue.THREE;
                            }

                            Numeric a1Coeff = poly.coefficientOf(varr[1]);
                            if (a1Coeff.compareValue(IntegerValue.ZERO) <= 0) {
                                a1Coeff = IntegerValue.THREE;
                            }

                            Numeric a2Coeff = poly.coefficientOf(varr[2]);
                            if (a2Coeff.compareValue(IntegerValue.ZERO) <= 0) {
                                a2Coeff = IntegerValue.THREE;
                            }

                            int ca = a0Coeff.compareValue(a1Coeff);
                            int cb = a0Coeff.compareValue(a2Coeff);
                            int cc = a1Coeff.compareValue(a2Coeff);
                            if (ca < 0) {
                                if (cb < 0) {
                                    unitVar = varr[0];
                                } else if (cb > 0) {
                                    unitVar = varr[2];
                                } else if (varr[0].compareWith(varr[2]) > 0) {
                                    unitVar = varr[0];
                                } else {
                                    unitVar = varr[2];
                                }
                            } else if (ca == 0) {
                                if (cb < 0) {
                                    if (varr[0].compareWith(varr[1]) > 0) {
                                        unitVar = varr[0];
                                    } else {
                                        unitVar = varr[1];
                                    }
                                } else {
                                    unitVar = varr[2];
                                }
                            } else if (cc < 0) {
                                unitVar = varr[1];
                            } else if (cc > 0) {
                                unitVar = varr[2];
                            } else if (varr[1].compareWith(varr[2]) > 0) {
                                unitVar = varr[1];
                            } else {
                                unitVar = varr[2];
                            }
                        }

                        if (unitVar != null) {
                            // When PolyOps.isSingleTermIn holds, the solver's combined solution
                            // for unitVar becomes the formula. Failing that, when PolyOps.isUnitIn
                            // holds, the other two variables become the sampled axes and
                            // buildSurfaceMeshes fills the branches. The method then returns at
                            // once and skips the generic axis and branch setup below.
                            if (PolyOps.isSingleTermIn(poly, unitVar)) {
                                func = solver.combineSolutions(poly, unitVar);
                                vars.remove(unitVar);
                                leftVar = unitVar;
                                solved = true;
                            } else if (PolyOps.isUnitIn(poly, unitVar)) {
                                vars.remove(unitVar);
                                Iterator rest = vars.iterator();
                                task.var0 = (Variable) rest.next();
                                task.var1 = (Variable) rest.next();
                                task.leftVar = unitVar;
                                task.type = Graph3DKind.detect(task.var0, task.var1, task.leftVar, true);
                                orderAxes(task);
                                buildSurfaceMeshes(context, poly, task.var0, task.var1, unitVar, task, hasSub);
                                return;
                            }
                        }
                    }
                } catch (CalcException ex) {
                    // Any CalcException during the polynomial attempt is printed, and the fallback
                    // formula is used instead.
                    ex.printStackTrace();
                }
            }

            if (!solved) {
                // fallback is the right side when a bare left variable passed its check, and the
                // whole relation otherwise.
                func = fallback;
            }
        } else {
            // A formula that is not a relation is drawn as it is, with no operator and no solved
            // variable.
            op = null;
            leftVar = null;
        }

        task.leftVar = leftVar;
        // Axes are chosen from what is left in vars. None gives x and y. A single y pairs with x,
        // a single z with y, and any other single variable with y; for example, {t} gives var0 = t
        // and var1 = y. Two or more take the first two in vars order.
        if (vars.size() == 0) {
            task.var0 = new Variable("x", null);
            task.var1 = new Variable("y", null);
        } else if (vars.size() == 1) {
            Variable svar = (Variable) vars.iterator().next();
            if (svar.getName().equalsIgnoreCase("y")) {
                task.var0 = new Variable("x", null);
                task.var1 = svar;
            } else if (svar.getName().equalsIgnoreCase("z")) {
                task.var0 = new Variable("y", null);
                task.var1 = svar;
            } else {
                task.var0 = svar;
                task.var1 = new Variable("y", null);
            }
        } else {
            Iterator svars = vars.iterator();
            Variable svar = (Variable) svars.next();

            task.var0 = svar;
            Variable tvar = (Variable) svars.next();

            task.var1 = tvar;
        }

        // Without a solved variable, the height axis is the last axis name not used by var0 and
        // var1; for example, x and y give z, and y and z give x.
        if (task.leftVar == null) {
            TreeSet set = (TreeSet) axes.clone();
            set.remove(task.var0);
            set.remove(task.var1);
            task.leftVar = (Variable) set.last();
        }

        task.type = Graph3DKind.detect(task.var0, task.var1, task.leftVar, false);
        orderAxes(task);
        // A plain expression becomes one branch, with partial derivatives in var0 and var1. Its
        // shading follows the operator text: any '>' shades up, any '<' shades down, '<>' does
        // neither, and an operator without '=' is dashed. So '>=' shades up with a solid line, '<'
        // shades down dashed, and '<>' is dashed only.
        if (func instanceof Expression) {
            Expression top = (Expression) func;
            Expression slopeX = computeDerivative(top, task.var0);
            Expression slopeY = computeDerivative(top, task.var1);
            Graph3DBranch uindex = new Graph3DBranch(top, slopeX, slopeY);
            if (op != null) {
                if (!op.equals("<>")) {
                    if (op.contains(">")) {
                        uindex.shadeType = ShadeType.Up;
                    } else if (op.contains("<")) {
                        uindex.shadeType = ShadeType.Down;
                    }
                }

                if (!op.contains("=")) {
                    uindex.lineStyle = LineStyle.Dash;
                }
            }

            task.branches = Collections.singletonList(uindex);
        } else if (!(func instanceof RelationalOp) || vars.size() != 1) {
            if (func.valueType() == ValueType.Any) {
                Expression top = MatrixOps.asMatrix(func);
                Expression slopeX = computeDerivative(top, task.var0);
                Expression slopeY = computeDerivative(top, task.var1);
                task.branches = Collections.singletonList(new Graph3DBranch(top, slopeX, slopeY));
            }
        }

    }

    /**
     * Treats poly as a quadric in xvar, yvar and zvar and splits it into two surfaces: the two
     * roots of poly = 0 solved for zvar. Each surface carries its partial derivatives and the
     * shared radicand the samplers use to find where the roots are real. Returns true whenever it
     * completes; solver failures throw CalcException.
     */
    protected boolean buildSurfaceMeshes(CalcContext context,
            MonomialSum poly, Variable xvar, Variable yvar, Variable zvar,
            Graph3DTask task, boolean hasSub) throws CalcException {
        Expression xsq = IntegerValue.ZERO;
        Expression ysq = IntegerValue.ZERO;
        Expression zsq = IntegerValue.ZERO;
        Expression k = IntegerValue.ZERO;
        Expression xysq = IntegerValue.ZERO;
        Expression xzsq = IntegerValue.ZERO;
        Expression yzsq = IntegerValue.ZERO;
        Expression xsq2 = IntegerValue.ZERO;
        Expression ysq2 = IntegerValue.ZERO;
        Expression zsq2 = IntegerValue.ZERO;
        Iterator<Monomial> iterator = poly.termList().iterator();

        // split the quadric into its square, mixed, linear and constant coefficients
        while (iterator.hasNext()) {
            // Each term is filed under the first test it passes. Squares in x, y and z are checked
            // first, in that order, then the mixed xy, xz and yz products, then single powers;
            // everything else is constant. A term such as x^2*y therefore counts toward the x^2
            // coefficient.
            Monomial term = iterator.next();
            Numeric p0 = term.termAt(xvar);
            Numeric p1 = term.termAt(yvar);
            Numeric p2 = term.termAt(zvar);
            if (p0.matches((Expression2) IntegerValue.TWO)) {
                xsq = new AddFunction(xsq, term.getConstant());
            } else if (p1.matches((Expression2) IntegerValue.TWO)) {
                ysq = new AddFunction(ysq, term.getConstant());
            } else if (p2.matches((Expression2) IntegerValue.TWO)) {
                zsq = new AddFunction(zsq, term.getConstant());
            } else if (p0.matches((Expression2) IntegerValue.ONE)) {
                if (p1.matches((Expression2) IntegerValue.ONE)) {
                    xysq = new AddFunction(xysq, term.getConstant());
                } else if (p2.matches((Expression2) IntegerValue.ONE)) {
                    xzsq = new AddFunction(xzsq, term.getConstant());
                } else {
                    xsq2 = new AddFunction(xsq2, term.getConstant());
                }
            } else if (p1.matches((Expression2) IntegerValue.ONE)) {
                if (p2.matches((Expression2) IntegerValue.ONE)) {
                    yzsq = new AddFunction(yzsq, term.getConstant());
                } else {
                    ysq2 = new AddFunction(ysq2, term.getConstant());
                }
            } else if (p2.matches((Expression2) IntegerValue.ONE)) {
                zsq2 = new AddFunction(zsq2, term.getConstant());
            } else {
                k = new AddFunction(k, term.getConstant());
            }
        }

        xsq = xsq.simplify();
        ysq = ysq.simplify();
        zsq = zsq.simplify();
        k = k.simplify();
        // Mixed and linear coefficients are halved to give the symmetric matrix form. For example,
        // 2xy contributes 1 at both (x,y) and (y,x), and 4z contributes 2 in the fourth row and in
        // the fourth column of the z row.
        yzsq = new Divide(yzsq, IntegerValue.TWO).simplify();
        xzsq = new Divide(xzsq, IntegerValue.TWO).simplify();
        xysq = new Divide(xysq, IntegerValue.TWO).simplify();
        xsq2 = new Divide(xsq2, IntegerValue.TWO).simplify();
        ysq2 = new Divide(ysq2, IntegerValue.TWO).simplify();
        zsq2 = new Divide(zsq2, IntegerValue.TWO).simplify();

        List<VectorExpr> rows = new ArrayList<VectorExpr>();
        rows.add(new VectorExpr(xsq, xysq, xzsq));
        rows.add(new VectorExpr(xysq, ysq, yzsq));
        rows.add(new VectorExpr(xzsq, yzsq, zsq));

        MatrixOps.rank(new RowMatrix(rows), context);

        rows = new ArrayList<VectorExpr>();
        rows.add(new VectorExpr(xsq, xysq, xzsq, xsq2));
        rows.add(new VectorExpr(xysq, ysq, yzsq, ysq2));
        rows.add(new VectorExpr(xzsq, yzsq, zsq, zsq2));
        rows.add(new VectorExpr(xsq2, ysq2, zsq2, k));

        RowMatrix matrix = new RowMatrix(rows);
        MatrixOps.rank(matrix, context);

        Value det = evaluate(MatrixOps.determinant(matrix), context);
        // kk is the unknown in det(A - kk·I), the characteristic polynomial of the 3x3 quadratic
        // part built below.
        Variable lambda = new Variable("kk", null);

        rows = new ArrayList<VectorExpr>();
        rows.add(new VectorExpr(new Subtract(xsq, lambda), xysq, xzsq));
        rows.add(new VectorExpr(xysq, new Subtract(ysq, lambda), yzsq));
        rows.add(new VectorExpr(xzsq, yzsq, new Subtract(zsq, lambda)));

        Expression ch = MatrixOps.determinant(new RowMatrix(rows));

        boolean hasPts = false;
        Expression dsq;
        Polynomial h;
        List<Value> pts;
        if (PolyOps.isRationalExpression((Expression2) ch) && (h = PolyOps.asPowerable((Expression2) ch)) instanceof Polynomial) {
            DelimitedList list = solver.solveSystem((Polynomial) h, lambda, context);
            list.simplify((GraphSettings) null);
            pts = list.getSortedTerms();
            if (pts != null && pts.size() > 1) {
                int sign = pts.get(0).signum();
                if (sign == pts.get(1).signum()) {
                    hasPts = true;
                }
                if (pts.size() > 2 && sign != pts.get(2).signum()) {
                    hasPts = false;
                }
            }
        } else {
            hasPts = false;
            pts = null;
        }

        // The two roots of poly = 0 in zvar. The radicand is read from roots[0] by a fixed shape:
        // a binary expression whose left operand is a binary expression with a square root as its
        // right operand. A root of any other shape makes these casts throw ClassCastException.
        Expression[] roots = solver.solveQuadratic(poly, zvar);

        dsq = ((SqrtFunction) ((BinaryExpression) ((BinaryExpression) roots[0]).getLeft()).getRight()).getArgument().simplify();
        Expression f1;
        Expression f2;
        // When the z^2 coefficient is a negative number, f1 takes roots[1] and f2 takes roots[0].
        // A non-numeric coefficient keeps the solver's order.
        if (zsq instanceof Numeric && ((Numeric) zsq).signum() < 0) {
            f1 = roots[1].simplify();
            f2 = roots[0].simplify();
        } else {
            f1 = roots[0].simplify();
            f2 = roots[1].simplify();
        }

        // Derivatives are taken in task.var0 and task.var1, which chooseAxes also passes in as
        // xvar and yvar.
        Expression slopeX1 = computeDerivative(f1, task.var0);
        Expression slopeY1 = computeDerivative(f1, task.var1);
        Expression slopeX2 = computeDerivative(f2, task.var0);
        Expression slopeY2 = computeDerivative(f2, task.var1);
        // The branch list always holds two entries: index 0 is f1 flagged true, index 1 is f2
        // flagged false. sampleGrid picks one by page.key.surface.
        if (pts != null && (det instanceof Numeric)) {
            det.signum();
            task.branches = new ArrayList<Graph3DBranch>(2);
            task.branches.add(new Graph3DBranch(f1, slopeX1, slopeY1, dsq, true));
            task.branches.add(new Graph3DBranch(f2, slopeX2, slopeY2, dsq, false));
        } else {
            task.branches = new ArrayList<Graph3DBranch>(2);
            task.branches.add(new Graph3DBranch(f1, slopeX1, slopeY1, dsq, true));
            task.branches.add(new Graph3DBranch(f2, slopeX2, slopeY2, dsq, false));
        }

        return true;
    }

    /**
     * Assigns var only for this one evaluation, and the finally block removes it even when
     * evaluation fails. It removes rather than restores, so any value var held before the call is
     * gone afterwards.
     */
    protected Value evaluateTemporarily(Expression f, CalcContext context, us.evveno.expr.Variable var, Value value) {
        context.assign(var, value);

        try {
            return evaluate(f, context);
        } finally {
            context.removeVariable(var);
        }
    }

    /**
     * Lower y bound taken from settings.minY. The result is null when the setting is missing,
     * empty or unusable, which the samplers read as "no lower bound".
     */
    protected Numeric evaluateOffset(FunctionInfo settings, CalcContext context) {
        Numeric r;

        if (settings.minY != null && settings.minY.length() > 0) {
            r = evaluateString(settings.minY, context, null);
        } else {
            r = null;
        }

        return r;
    }

    /**
     * Column counterpart of sampleSegment. It walks one column along yvar with xvar fixed in the
     * context and only adds Edge3D records on the outgoing side of vertices, where y bounds or
     * discriminant roots fall between samples. It writes no heights or gradients and tests the NaN
     * pattern the row pass left, so it must run after that pass.
     */
    protected void sampleCurveAlt(
            Page3D page, FunctionInfo settings, Graph3DBranch parts,
            Variable xvar, Variable yvar, CalcContext context,
            GraphRange range, int gridIndex) {
        Expression func = parts.expr;
        Expression d = parts.slopeX;
        if (d != null) {
            try {
                d.substitute(xvar, context.lookup(xvar)).simplify();
            } catch (CalcException ex) {
            }
        }

        Expression dz = parts.slopeY;
        if (dz != null) {
            try {
                dz.substitute(xvar, context.lookup(xvar)).simplify();
            } catch (CalcException ex) {
            }
        }

        // y1/y2: lower and upper bound of y; x1/x2: lower and upper root of the discriminant
        Numeric y1 = evaluateOffset(settings, context);
        Numeric y2 = evaluateDelta(settings, context);
        Numeric x2 = null;
        Numeric x1 = null;
        boolean inset = false;
        Expression dsq = parts.disc;
        if (dsq != null) {
            try {
                // The radicand is narrowed to the current x value before solving in y, in the same
                // way the row pass narrows it to y.
                Expression dsq2 = dsq.substitute(xvar, context.lookup(xvar)).simplify();
                MonomialSum poly = PolyOps.toPolynomial(dsq2);
                Expression[] roots = solver.solveQuadratic(poly, yvar);
                Value yx1 = roots[0].evaluate(context);
                Value yx2 = roots[1].evaluate(context);
                if (yx1 instanceof Numeric && yx2 instanceof Numeric) {
                    x1 = (Numeric) yx1;
                    x2 = (Numeric) yx2;
                    // Here the order is reversed: x1 ends as the smaller root and x2 as the
                    // larger; for example, roots 3 and -1 give x1 = -1 and x2 = 3.
                    int cmp = x1.compareValue(x2);
                    if (cmp > 0) {
                        Numeric tmp = x1;
                        x1 = x2;
                        x2 = tmp;
                    }

                    if (toFiniteDouble(x1) != null) {
                        // This is the same inset test as the row pass, one unit below the smaller
                        // root. When it fails, y1 rises to x1 and y2 falls to x2, whichever gives
                        // the tighter bounds.
                        Value dy2 = evaluateWith(dsq2, context, yvar, x1.subtract(IntegerValue.ONE));
                        if (dy2 instanceof Numeric && dy2.signum() > 0) {
                            inset = true;
                        }

                        if (!inset) {
                            if (y1 == null || x1.compareValue(y1) > 0) {
                                y1 = x1;
                            }
                            x1 = null;
                        }
                    } else {
                        x1 = null;
                    }

                    if (toFiniteDouble(x2) != null) {
                        if (!inset) {
                            if (y2 == null || x2.compareValue(y2) < 0) {
                                y2 = x2;
                            }
                            x2 = null;
                        }
                    } else {
                        x2 = null;
                    }
                }
            } catch (CalcException ex) {
                x2 = null;
            }
        }

        // Start and step come from rangeY; range is null when the call comes from sampleGrid.
        Evaluator defaultEvaluator = createYEvaluator(settings, context);
        Numeric y02 = defaultEvaluator.evaluate(page.getStartY());
        Value cx;
        long lastY = page.sizeY;
        Evaluator evaluator;
        int yindex = 0;
        if (range != null) {
            Numeric fine;
            if (range.start != null && (fine = evaluateString(range.start, context, null)) != null) {
                y02 = fine;
            }

            if (range.end != null) {
                evaluateString(range.end, context, null);
            }

            if (range.step != null) {
                Numeric stepVal = evaluateString(range.step, context, null);
                evaluator = toAxisValue(stepVal, true);
                if (evaluator == null) {
                    evaluator = defaultEvaluator;
                }
            } else {
                evaluator = defaultEvaluator;
            }
        } else {
            evaluator = defaultEvaluator;
        }

        // The iterator runs down column gridIndex, starting from row 0.
        Iterator<Vertex3D> it = page.columnIterator(gridIndex, 0);
        Vertex3D seg = null;
        Vertex3D nextSeg;
        if (y1 != null) {
            Edge3D edge;
            // Vertices below the lower bound are passed over without being cleared, because the
            // row pass owns their heights. y02 ends at the y of the first vertex at or beyond y1.
            while (y02.compareValue(y1) < 0 && yindex <= lastY) {
                yindex++;
                seg = it.next();
                y02 = evaluator.evaluate(seg.y + 1L);
            }

            // A bound strictly between two samples is stored as the outgoing edge of the last
            // skipped vertex, using the real part of a complex height.
            if (seg != null && y1.compareValue(y02) < 0) {
                cx = evaluateWith(func, context, yvar, y1);
                if (cx instanceof ComplexNumber) {
                    cx = ((ComplexNumber) cx).getReal();
                }

                if (cx instanceof Numeric) {
                    edge = new Edge3D();
                    edge.delta = RealMath.toDouble(y1);
                    edge.value = RealMath.toDouble(cx);
                    seg.outgoing = edge;
                }
            }

            if (y2 != null) {
                y02.compareValue(y2);
            }
        }

        if (inset && y02.compareValue(x1) >= 0) {
            x1 = null;
        }

        nextSeg = null;
        // Walks the rest of the column. Unlike the row pass, it does not stop at the upper bound
        // y2; that bound is recorded once on the preceding vertex when that vertex has a height,
        // and then cleared.
        while (yindex <= lastY) {
            seg = it.next();
            Numeric yval = evaluator.evaluate(seg.y);
            if (inset) {
                // Past the smaller root, the crossing is stored on the preceding vertex if that
                // vertex has a height. Past the larger root, it is stored only if that vertex's
                // height is NaN.
                if (x1 != null && x1.compareValue(yval) < 0) {
                    if (nextSeg != null) {
                        if (!Double.isNaN(nextSeg.value)) {
                            cx = evaluateWith(func, context, yvar, x1);
                            if (cx instanceof ComplexNumber) {
                                cx = ((ComplexNumber) cx).getReal();
                            }

                            if (cx instanceof Numeric) {
                                Edge3D edge = new Edge3D();
                                edge.delta = RealMath.toDouble(x1);
                                edge.value = RealMath.toDouble(cx);
                                nextSeg.outgoing = edge;
                            }
                        }
                    }

                    x1 = null;
                }

                if (x2 != null && x2.compareValue(yval) < 0) {
                    if (nextSeg != null) {
                        if (Double.isNaN(nextSeg.value)) {
                            cx = evaluateWith(func, context, yvar, x2);
                            if (cx instanceof ComplexNumber) {
                                cx = ((ComplexNumber) cx).getReal();
                            }

                            if (cx instanceof Numeric) {
                                Edge3D edge = new Edge3D();
                                edge.delta = RealMath.toDouble(x2);
                                edge.value = RealMath.toDouble(cx);
                                nextSeg.outgoing = edge;
                            }
                        }
                    }

                    x2 = null;
                }
            }

            if (y2 != null && y2.compareValue(yval) < 0) {
                if (nextSeg != null) {
                    if (!Double.isNaN(nextSeg.value)) {
                        cx = evaluateWith(func, context, yvar, y2);
                        if (cx instanceof ComplexNumber) {
                            cx = ((ComplexNumber) cx).getReal();
                        }

                        if (cx instanceof Numeric) {
                            Edge3D edge = new Edge3D();
                            edge.delta = RealMath.toDouble(y2);
                            edge.value = RealMath.toDouble(cx);
                            nextSeg.outgoing = edge;
                        }
                    }
                }

                y2 = null;
            }

            // A frozen context stops the column early, leaving the remaining vertices without
            // edges from this pass.
            if (context.isFrozen()) {
                break;
            } else {
                nextSeg = seg;
                ++yindex;
            }
        }

    }

    /**
     * Upper x bound taken from settings.maxX. The result is null when the setting is missing,
     * empty or unusable.
     */
    protected Numeric evaluateCoefficient(FunctionInfo settings, CalcContext context) {
        Numeric r;

        if (settings.maxX != null && settings.maxX.length() > 0) {
            r = evaluateString(settings.maxX, context, null);
        } else {
            r = null;
        }

        return r;
    }

    /**
     * Upper y bound taken from settings.maxY, with the same null rules as the other bounds.
     */
    protected Numeric evaluateDelta(FunctionInfo settings, CalcContext context) {
        Numeric r;

        if (settings.maxY != null && settings.maxY.length() > 0) {
            r = evaluateString(settings.maxY, context, null);
        } else {
            r = null;
        }

        return r;
    }

    protected Evaluator createXEvaluator(FunctionInfo settings, CalcContext context) {
        // rangeX supplies the x step. When it is missing or does not give a finite number, the
        // step is the DoubleValue 0.1, which toAxisValue turns into a LinearEvaluator of 0.1.
        Numeric coeff = evaluateString(settings.rangeX, context, new DoubleValue(0.1));
        return toAxisValue(coeff, settings.exact);
    }

    protected Evaluator createYEvaluator(FunctionInfo settings, CalcContext context) {
        // The y step comes from rangeY, with the same 0.1 fallback.
        Numeric coeff = evaluateString(settings.rangeY, context, new DoubleValue(0.1));
        return toAxisValue(coeff, settings.exact);
    }
}
