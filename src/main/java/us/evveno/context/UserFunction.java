/*
 * Holds a named user function whose body is kept as source lines and turned into expressions
 * lazily by resolve. Parsing with a context puts a ChildContext holding the parameters over it, so
 * the parser treats them as known names. eval runs the parsed statements in order against the
 * caller's context. An equation with an undefined variable on the left becomes an assignment, and
 * the last statement's value is returned.
 */
package us.evveno.context;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import us.evveno.expr.CalcException;
import us.evveno.expr.CalcContext;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.Unwrappable;
import us.evveno.expr.ValueType;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.parser.ExpressionParser;

/**
 * Named function whose body is a list of statement strings in bodyLines, parsed on first resolve
 * with a context and cached after that.
 */
public class UserFunction implements Expression2 {
    private List<Expression2> resolved;
    private String name;
    private List<Variable> params;
    private List<String> bodyLines;

    public UserFunction(String name, List<Variable> params)
    {
        this.name = name;
        this.params = params;
        this.bodyLines = new ArrayList<>();
    }

    private void resolveSymbols(CalcContext ctx)
    {
        List<Expression2> expressions = new ArrayList<>();

        ExpressionParser parser;
        if (ctx != null) {
            CalcContext child = new ChildContext(ctx);
            // Each parameter is bound with a null value in the child so the parser built on it
            // sees the parameter as a defined variable.
            for (Variable arg : params) {
                child.assign(arg, null);
            }
            parser = new ExpressionParser(child);
        } else {
            parser = new ExpressionParser(params);
        }
        for (String bodyLine : bodyLines) {
            Expression2 expr;
            // A line that fails to parse becomes an UnknownExpression holding its text, so one bad
            // line leaves the others usable.
            try {
                expr = parser.parse(bodyLine);
                // Unwrappable results are replaced by their inner expression before being stored.
                if (expr instanceof Unwrappable) {
                    expr = ((Unwrappable) expr).unwrap();
                }
            } catch (CalcException e) {
                expr = new UnknownExpression(bodyLine);
            }
            expressions.add(expr);
        }
        this.resolved = expressions;
    }

    @Override
    public String format(boolean format)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("(");
        boolean first = true;
        for (Variable arg : params) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(arg);
        }
        // Output shape: the name, comma-separated parameters, "){;", each statement followed by
        // ";", then "}".
        sb.append("){;");
        // resolve(null) returns the cached parse if one exists; otherwise it parses again without
        // a context on every call.
        for (Expression2 expr : resolve(null)) {
            sb.append(expr.format(format)).append(";");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Only a parse with a context is cached, and the first one is kept; later changes to bodyLines
     * or to the context are not seen. A parse without a context is returned but not kept.
     */
    public List<Expression2> resolve(CalcContext ctx)
    {
        if (resolved == null) {
            resolveSymbols(ctx);
            if (ctx == null) {
                List<Expression2> exprs = resolved;
                resolved = null;
                return exprs;
            }
        }
        return resolved;
    }

    @Override
    public Expression2 replace(Variable v, Expression2 e)
    {
        // Substitution does not reach into the body; the function stays the same object.
        return this;
    }

    @Override
    public boolean matches(Expression2 e)
    {
        // Only the identical object matches, never another function with the same name or body.
        return this == e;
    }

    @Override
    public int precedence()
    {
        return 190;
    }

    @Override
    @SneakyThrows
    public Evaluation eval(CalcContext ctx)
    {
        // The first call parses with ctx, and that parse is cached for later calls.
        List<Expression2> exprs = resolve(ctx);
        Evaluation result = null;
        for (int i = 0; i < exprs.size(); i++) {
            Expression2 expr = exprs.get(i);
            // Example: with x bound to 3 in ctx and y unbound, the lines "y = x*2" and "y + 1"
            // assign 6 to y in ctx and then yield 7. Had y already been defined, the first line
            // would be evaluated as an ordinary relation.
            if (expr instanceof EqualityRelation) {
                EqualityRelation er = (EqualityRelation) expr;
                Expression la = er.getLeft();
                if (!(la instanceof Variable) || ctx.hasVariable((Variable) la)) {
                    result = expr.eval(ctx);
                    continue;
                }
                result = er.getRight().evaluate(ctx);
                // The assignment goes into the caller's context, so it stays visible after eval
                // returns.
                ctx.assign((Variable) la, result);
            } else {
                result = expr.eval(ctx);
            }
        }
        // An empty body leaves result null and fails here.
        if (result == null) {
            throw new CalcException("No result");
        }
        return result;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public Expression2 normalize()
    {
        return this;
    }

    public List<Variable> getParams()
    {
        return params;
    }

    public List<String> getBodyLines()
    {
        return bodyLines;
    }

    @Override
    public ValueType valueType()
    {
        return ValueType.Any;
    }

    @Override
    public String toString()
    {
        return format(false);
    }
}
