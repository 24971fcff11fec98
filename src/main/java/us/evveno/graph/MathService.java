package us.evveno.graph;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.algebra.poly.Monomial;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.CommentedExpression;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UndefinedVariableException;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.DelimitedList;
import us.evveno.expr.collections.ExpressionSet;
import us.evveno.function.AddFunction;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.Power;
import us.evveno.function.Round;
import us.evveno.function.RoundingOperation;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.DisplayFormat;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.RoundingRule;
import us.evveno.mathml.FormatterFactory;
import us.evveno.matrix.EquationExpr;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;
import us.evveno.parser.ExpressionParser;

/**
 * The engine's face to the app: parses, evaluates and formats worksheet lines by one set of
 * GraphSettings, and solves the polynomial equations the graph services hand it.
 */
public class MathService {
    /** The number format a computed side of a comparison is put in (RelationalOp). */
    public static DisplayFormat defaultContext = DisplayFormat.DECIMAL;

    /** Significant digits a numeric result keeps; the rest is binary noise. */
    private static final MathContext NOISE = new MathContext(15);

    protected GraphSettings settings;

    public MathService(GraphSettings settings) {
        this.settings = settings;
    }

    /** Parses; a wrong input comes back as an UnknownExpression holding the text. */
    public Expression2 parseSafely(String input, ExpressionParser parser) {
        try {
            return parser.parse(input);
        } catch (CalcException e) {
            return new UnknownExpression(input);
        }
    }

    public Expression2 parse(String text) throws CalcException {
        return new ExpressionParser().parse(text);
    }

    /** A number label such as "1/2" or "-0.5", simplified to its value. */
    public Expression parseExpression(String text) {
        Expression2 expr = parseSafely(text, new ExpressionParser());
        return expr instanceof Expression ? ((Expression) expr).simplify() : null;
    }

    /** The value of a constant expression, or null when it is not one. */
    public Value parseToNumber(String text, CalcContext context) {
        try {
            Expression2 expr = new ExpressionParser(context, settings).parse(text);
            return expr instanceof Expression ? ((Expression) expr).evaluate(context) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Value evaluateString(String text) {
        return parseToNumber(text, new CalcContext());
    }

    /** "f(x,y){\nbody\n}": the name, the parameters and the body lines of a user function. */
    public UserFunction parseFunctionSignature(String program) {
        int open = program.indexOf('(');
        List<Variable> params = new ArrayList<>();
        for (String param : program.substring(open + 1, program.indexOf(')')).split(",")) {
            if (param.trim().length() > 0) {
                params.add(new Variable(param.trim(), null));
            }
        }
        UserFunction function = new UserFunction(program.substring(0, open).trim(), params);
        for (String line : program.substring(program.indexOf('{') + 1, program.lastIndexOf('}')).split("\n")) {
            if (line.trim().length() > 0) {
                function.getBodyLines().add(line.trim());
            }
        }
        return function;
    }

    /**
     * Evaluates one line; "name = value" assigns. The result becomes the context's last result. A
     * formula with free variables comes back as written; other errors are thrown unchecked.
     */
    public Expression2 evaluateLine(String line, CalcContext context) {
        try {
            Expression2 expr = new ExpressionParser(context, settings).parse(line);
            try {
                return evaluate(expr, context);
            } catch (UndefinedVariableException e) {
                return expr;
            }
        } catch (CalcException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Each line as "input = result", all as one MathML text. */
    public String evaluateLines(String text, CalcContext context) {
        ExpressionSet lines = ExpressionSet.withSeparator(";");
        for (String line : text.split("\n")) {
            ExpressionParser parser = new ExpressionParser(context, settings);
            try {
                Expression2 expr = parser.parse(line);
                ExpressionSet chain = ExpressionSet.withSeparator("=");
                chain.addUnique(expr);
                Expression2 result = expr instanceof EmptyExpression && parser.getRemainingInput() != null ? expr : evaluate(expr, context);
                if (!(expr instanceof EqualityRelation && result instanceof Value)) {
                    Expression2 exact = exactForm(expr);
                    if (exact != null && !(exact instanceof Value)) {
                        chain.addUnique(exact);
                    }
                    chain.addUnique(result);
                }
                Expression2 shown = chain.count() == 1 ? expr : chain;
                lines.addUnique(parser.getRemainingInput() == null ? shown : new CommentedExpression(parser.getRemainingInput(), shown));
            } catch (CalcException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return format(lines.count() == 1 ? lines.getItems().get(0) : lines);
    }

    /** The exact form of a calculation (radicals, polynomials); null with algebra off or where it has none. */
    protected Expression2 exactForm(Expression2 expr) {
        try {
            return settings.isNoAlgebra() || !(expr instanceof Expression) ? null : generic((Expression) expr);
        } catch (Exception e) {
            return null;
        }
    }

    /** A root simplified, or as its number where it has no variables but isn't one yet. */
    private static Expression root(Expression root, CalcContext context) {
        Expression exact = generic(root);
        try {
            return exact instanceof Value ? exact : root.evaluate(context);
        } catch (CalcException e) {
            return exact;
        }
    }

    /** expr simplified, a radical or product written out as a plain tree. */
    private static Expression generic(Expression expr) {
        Expression exact = expr.simplify();
        return exact instanceof us.evveno.algebra.poly.Expression ? ((us.evveno.algebra.poly.Expression) exact).toGeneric() : exact;
    }

    protected Expression2 evaluate(Expression2 expr, CalcContext context) throws CalcException {
        if (expr instanceof Unwrappable) {
            expr = ((Unwrappable<Expression2>) expr).unwrap();
        }
        Expression2 result;
        if (expr instanceof EqualityRelation && ((EqualityRelation) expr).getLeft() instanceof Variable) {
            result = ((EqualityRelation) expr).getRight().eval(context);
            context.assign((Variable) ((EqualityRelation) expr).getLeft(), result);
        } else if (expr instanceof EquationExpr && ((EquationExpr) expr).getLeft() instanceof Variable) {
            result = ((EquationExpr) expr).getRight().eval(context);
            context.assign((Variable) ((EquationExpr) expr).getLeft(), result);
        } else {
            result = expr.eval(context);
        }
        context.setLastResult(result);
        if (result instanceof Measurement && ((Measurement) result).getMeasure() == AngleMeasure.RADIAN && settings.getAngleUnit() == AngleUnit.DEGREES) {
            result = ((Measurement) result).convertTo(AngleMeasure.DEGREE);
        }
        return result instanceof Value ? applyDisplayFormat(formatResult(roundResult((Value) result, false), false)) : result;
    }

    public String format(Expression2 expr) {
        return FormatterFactory.create(settings).format(expr);
    }

    /**
     * A value by the rounding setting (rule and digits); an exact value (integer, fraction) is
     * rounded too unless exact is set.
     */
    public Value formatResult(Value value, boolean exact) {
        RoundingRule rule = settings.getRoundingMode();
        if (rule == null || rule == RoundingRule.OFF || exact && !(value instanceof DecimalValue || value instanceof ComplexNumber)) {
            return value;
        }
        return roundDecimal(RealMath.withMode(value, DisplayFormat.AUTO), Round.forMode(rule), settings.getRoundingDigits());
    }

    private Value roundDecimal(Value value, RoundingOperation op, int digits) {
        if (value instanceof ComplexNumber) {
            ComplexNumber z = (ComplexNumber) value;
            return new ComplexNumber((Numeric) roundDecimal(z.getReal(), op, digits),
                    (Numeric) roundDecimal(z.getImag(), op, digits));
        } else if (value instanceof DecimalValue) {
            DecimalValue d = (DecimalValue) value;
            return new DecimalValue(op.roundToScale(d.bigDecimalValue(), digits), d.getFormat());
        }
        return value;
    }

    /** The number format (auto, decimal, engineering, scientific); with algebra off, no exact form. */
    public Value applyDisplayFormat(Value value) {
        if (settings.isNoAlgebra() || settings.getNumberFormat() != DisplayFormat.AUTO) {
            return RealMath.withMode(value, settings.getNumberFormat());
        }
        return value;
    }

    /** A decimal as the fraction it stands for: 0.25 gives 1/4. */
    public Value toExactForm(Value value) {
        if (value instanceof DoubleValue) {
            value = RealMath.simplifyDouble((DoubleValue) value);
        }
        return value instanceof DecimalValue ? RealMath.toRational((DecimalValue) value).simplified() : value;
    }

    /** A numeric value cut to 15 significant digits, so 0.9999999999999998 becomes 1. */
    public Value roundResult(Value value, boolean strict) {
        return (Value) RealMath.round(value, NOISE);
    }

    /** The approximate value that ends an exact chain. */
    public Value evaluateToConstant(Expression expr, CalcContext context) throws CalcException {
        return roundResult(RealMath.withMode(expr.evaluate(context), defaultContext), true);
    }

    /** The value of expr, or null when it has none. */
    public Expression2 simplifyResult(Expression2 expr, CalcContext context) {
        try {
            return expr.eval(context);
        } catch (Exception e) {
            return null;
        }
    }

    /** Of several variables, the one a curve is drawn over: x, t or θ, else null. */
    public Variable chooseVariable(Variable preferred, Collection<? extends Variable> variables) {
        for (String name : new String[] { "x", "t", "\u03b8" }) {
            for (Variable variable : variables) {
                if (variable.getName().equals(name) && (preferred == null || preferred.equals(variable))) {
                    return variable;
                }
            }
        }
        return null;
    }

    /** The coefficients of poly in powers of variable, c[k] at variable^k. */
    protected Expression[] coefficients(Polynomial<?> poly, Variable variable) {
        MonomialSum sum = PolyOps.toPolynomial(poly);
        List<Expression> c = new ArrayList<>();
        for (Monomial term : sum.termList()) {
            Monomial rest = term.copy();
            Numeric power = rest.getTerms().remove(variable);
            int k = power == null ? 0 : (int) RealMath.toDouble(power);
            while (c.size() <= k) {
                c.add(IntegerValue.ZERO);
            }
            c.set(k, RealMath.isZero(c.get(k)) ? rest.simplify() : new AddFunction(c.get(k), rest.simplify()));
        }
        return c.toArray(new Expression[c.size()]);
    }

    /** b·x + c = 0 gives x = -c/b. */
    public Expression solveLinear(Polynomial<?> poly, Variable variable) {
        Expression[] c = coefficients(poly, variable);
        return generic(new Divide(new Negate(c[0]), c[1]));
    }

    /** a·x² + b·x + c = 0 gives (-b + √(b² - 4ac))/(2a) and (-b - √(b² - 4ac))/(2a). */
    public Expression[] solveQuadratic(Polynomial<?> poly, Variable variable) {
        Expression[] c = coefficients(poly, variable);
        Expression b = c.length > 1 ? c[1] : IntegerValue.ZERO;
        Expression disc = new Subtract(new Power(b, IntegerValue.TWO),
                new Multiply(new Multiply(new IntegerValue(4L), c[2]), c[0])).simplify();
        Expression twoA = new Multiply(IntegerValue.TWO, c[2]);
        return new Expression[] { new Divide(new AddFunction(new Negate(b), new SqrtFunction(disc)), twoA),
                new Divide(new Subtract(new Negate(b), new SqrtFunction(disc)), twoA) };
    }

    /** Solves poly = 0 for a variable that stands in a single term: c·v + rest = 0. */
    public Expression2 combineSolutions(Polynomial<?> poly, Variable variable) {
        return solveLinear(poly, variable);
    }

    /**
     * The roots of poly = 0 in variable: exact up to degree 2, else numeric; a numeric list is
     * strict (its values may be rounded).
     */
    public DelimitedList solveSystem(Polynomial<?> poly, Variable variable, CalcContext context) throws CalcException {
        int degree = coefficients(poly, variable).length - 1;
        if (degree == 1) {
            return new DelimitedList(variable, false, solveLinear(poly, variable));
        } else if (degree == 2) {
            Expression[] roots = solveQuadratic(poly, variable);
            return new DelimitedList(variable, false, root(roots[0], context), root(roots[1], context));
        }
        return new DelimitedList(variable, true, (Expression[]) solveRoots(poly, variable, degree, context));
    }

    public Value[] solveRoots(Polynomial<?> poly, Variable variable, int count) throws CalcException {
        return solveRoots(poly, variable, count, new CalcContext());
    }

    /** The count roots of poly = 0, its coefficients taken in context, found numerically (Durand-Kerner). */
    protected Value[] solveRoots(Polynomial<?> poly, Variable variable, int count, CalcContext context) throws CalcException {
        Expression[] c = coefficients(poly, variable);
        int n = Math.min(count, c.length - 1);
        double[] re = new double[n + 1];
        double[] im = new double[n + 1];
        for (int k = 0; k <= n; k++) {
            Value v = c[k].evaluate(context);
            ComplexNumber z = v instanceof ComplexNumber ? (ComplexNumber) v : null;
            re[k] = RealMath.toDouble(z == null ? v : z.getReal());
            im[k] = z == null ? 0 : RealMath.toDouble(z.getImag());
        }
        double[] zr = new double[n];
        double[] zi = new double[n];
        for (int i = 0; i < n; i++) {
            zr[i] = Math.pow(0.4, i);
            zi[i] = Math.pow(0.9, i) * (i % 2 == 0 ? 1 : -1);
        }
        for (int iteration = 0; iteration < 500; iteration++) {
            for (int i = 0; i < n; i++) {
                // p(z) by Horner, divided by a_n · Π (z - z_j)
                double pr = re[n], pi = im[n];
                for (int k = n - 1; k >= 0; k--) {
                    double t = pr * zr[i] - pi * zi[i] + re[k];
                    pi = pr * zi[i] + pi * zr[i] + im[k];
                    pr = t;
                }
                double qr = re[n], qi = im[n];
                for (int j = 0; j < n; j++) {
                    if (j != i) {
                        double dr = zr[i] - zr[j], di = zi[i] - zi[j];
                        double t = qr * dr - qi * di;
                        qi = qr * di + qi * dr;
                        qr = t;
                    }
                }
                double q = qr * qr + qi * qi;
                zr[i] -= (pr * qr + pi * qi) / q;
                zi[i] -= (pi * qr - pr * qi) / q;
            }
        }
        Value[] roots = new Value[n];
        for (int i = 0; i < n; i++) {
            roots[i] = Math.abs(zi[i]) < 1e-12 * Math.max(1, Math.abs(zr[i])) ? new DoubleValue(zr[i])
                    : new ComplexNumber(new DoubleValue(zr[i]), new DoubleValue(zi[i]));
        }
        return roots;
    }
}
