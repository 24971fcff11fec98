/*
 * Renders an expression tree as an HTML fragment by recursive descent into a single StringBuilder.
 * render picks a layout by testing the node's type in a fixed order. The helpers renderBase,
 * renderOperand and renderPrecedence decide whether a child needs added parentheses before
 * recursing into render. Gaps between symbols come from SpacingTable as Unicode space characters,
 * so spacing is inline text rather than CSS. Roots and stacked forms are built from inline-block
 * divs, with the root sign drawn by images.
 */
package us.evveno.mathml;

import java.math.BigInteger;

import us.evveno.expr.BinaryRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.RelationalOp;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.BinaryNode;
import us.evveno.expr.nodes.ExtendedBinaryNode;
import us.evveno.expr.nodes.FlaggedBinaryNode;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.expr.nodes.UnaryNode;
import us.evveno.expr.nodes.FunctionNode;
import us.evveno.function.DegreeFunction;
import us.evveno.function.Expression;
import us.evveno.function.InverseFunction;
import us.evveno.function.FunctionPower;
import us.evveno.function.SqrtFunction;
import us.evveno.function.UnaryFunction;
import us.evveno.complex.Alternatives;
import us.evveno.complex.Value;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.MixedFraction;
import us.evveno.parser.TokenTable;

public class HtmlFormatter implements Formatter {
    /**
     * Shared by every render call; after construction it holds no per-call state.
     */
    SpacingTable spacing = new SpacingTable();

    @Override
    public String format(Expression2 expression)
    {
        StringBuilder sb = new StringBuilder();
        render(expression, sb);
        return sb.toString();
    }

    protected void render(Expression2 expression, StringBuilder sb)
    {
        // The tests run top to bottom and the first match wins. When a node matches several types,
        // the earlier branch decides its layout, so a branch for a more specific type has to sit
        // above the general one.
        if (expression instanceof SqrtFunction) {
            SqrtFunction sqrt = (SqrtFunction) expression;
            sb.append("<div style='display: inline-block; position: relative; vertical-align: baseline;'>")
          .append("<img src='/images/sqrt.png' style=' vertical-align: top;' class='resizeme'>")
          .append("<img src='/images/topline.png' style='position: absolute; z-index: -1;' class='resizemea'>");
            Expression2 ex = sqrt.getOperand();
            // The radical already groups its content, so one outer pair of parentheses is dropped.
            if (ex instanceof Parenthesized) {
                ex = ((Parenthesized) ex).getInner();
            }
            sb.append("<div style='display: inline-block; vertical-align: baseline; position: relative; top: 0px;'>");
            render(ex, sb);
            sb.append("</div>");
            sb.append("</div>");
        } else if (expression instanceof InverseFunction) {
            InverseFunction inv = (InverseFunction) expression;
            // The operand is cast to UnaryFunction. Its name plus the prime sign forms the
            // displayed name, and that inner function's own operand is what gets rendered as the
            // argument.
            UnaryFunction op = (UnaryFunction) inv.getOperand();
            sb.append(op.getName()).append(TokenTable.PRIME_SIGN.getText());
            Expression ex = op.getOperand();
            // Ordinary-to-relational reads 5 from the table, a thick space between a function name
            // and its argument; the other function branches use the same gap.
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.relational));
            renderOperand(ex, sb);
        } else if (expression instanceof FunctionPower) {
            FunctionPower pp = (FunctionPower) expression;
            UnaryFunction op = (UnaryFunction) pp.getLeft();
            sb.append(op.getName());
            Expression ex = op.getOperand();
            // The exponent sits in a superscript right after the function name and before the
            // argument, with one outer pair of parentheses removed.
            sb.append("<sup>");
            Expression2 right = pp.getRight();
            if (right instanceof Parenthesized) {
                right = ((Parenthesized) right).getInner();
            }
            render(right, sb);
            sb.append("</sup>");
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.relational));
            renderOperand(ex, sb);
        } else if (expression instanceof ExtendedBinaryNode) {
            ExtendedBinaryNode bn = (ExtendedBinaryNode) expression;
            // The left side is the base under the superscript; renderBase wraps it in parentheses
            // unless it is one of the simple forms.
            renderBase(bn.getLeft(), sb);
            sb.append("<sup>");
            Expression2 right = bn.getRight();
            if (right instanceof Parenthesized) {
                right = ((Parenthesized) right).getInner();
            }
            render(right, sb);
            sb.append("</sup>");
        } else if (expression instanceof FlaggedBinaryNode) {
            FlaggedBinaryNode fbn = (FlaggedBinaryNode) expression;
            // Stacks the left side over a horizontal rule over the right side. The outer
            // parentheses of each side are dropped because the stacking already separates them.
            sb.append("<div style='display: inline-block; vertical-align: middle; text-align: center;'>");
            Expression2 left = fbn.getLeft();
            if (left instanceof Parenthesized) {
                left = ((Parenthesized) left).getInner();
            }
            render(left, sb);
            sb.append("<hr style='margin: 0px' />");
            Expression2 right = fbn.getRight();
            if (right instanceof Parenthesized) {
                right = ((Parenthesized) right).getInner();
            }
            render(right, sb);
            sb.append("</div>");
        } else if (expression instanceof OrderedBinaryNode) {
            OrderedBinaryNode bn = (OrderedBinaryNode) expression;
            // Drawn with a multiplication sign; a side whose precedence is 120 is put in
            // parentheses, and other sides are not.
            renderPrecedence(bn.getLeft(), sb);
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.binary));
            sb.append("\u00d7");
            sb.append(spacing.spacing(SpacingKind.binary, SpacingKind.ordinary));
            renderPrecedence(bn.getRight(), sb);
        } else if (expression instanceof BinaryNode) {
            BinaryNode bn = (BinaryNode) expression;
            // No parentheses are added to either side here.
            renderPlain(bn.getLeft(), sb);
            // Ordinary-to-binary and binary-to-ordinary both read 3 from the table, giving a thin
            // space on each side of the symbol.
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.binary));
            sb.append(bn.getSymbol());
            sb.append(spacing.spacing(SpacingKind.binary, SpacingKind.ordinary));
            renderPlain(bn.getRight(), sb);
        } else if (expression instanceof RelationalOp) {
            RelationalOp bop = (RelationalOp) expression;
            render(bop.getLeft(), sb);
            // Both gaps read 5, giving thick spaces around the relation symbol.
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.relational));
            sb.append(bop.symbol());
            sb.append(spacing.spacing(SpacingKind.relational, SpacingKind.ordinary));
            render(bop.getRight(), sb);
        } else if (expression instanceof BinaryRelation) {
            BinaryRelation op2 = (BinaryRelation) expression;
            render(op2.getLeft(), sb);
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.relational));
            sb.append(op2.symbol());
            sb.append(spacing.spacing(SpacingKind.relational, SpacingKind.ordinary));
            render(op2.getRight(), sb);
        } else if (expression instanceof UnaryFunction) {
            UnaryFunction ufn = (UnaryFunction) expression;
            sb.append(ufn.getName());
            Expression ex = ufn.getOperand();
            sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.relational));
            renderOperand(ex, sb);
        } else if (expression instanceof UnaryNode) {
            UnaryNode un = (UnaryNode) expression;
            // Prefix and postfix gaps both read 0, the zero-width entry, so the symbol sits tight
            // against its operand.
            if (un.isPrefix()) {
                sb.append(un.getSymbol());
                sb.append(spacing.spacing(SpacingKind.unary, SpacingKind.ordinary));
                render(un.getOperand(), sb);
            } else {
                render(un.getOperand(), sb);
                sb.append(spacing.spacing(SpacingKind.ordinary, SpacingKind.unary));
                // Degree nodes show the degree sign instead of their own symbol.
                if (un instanceof DegreeFunction) {
                    sb.append(TokenTable.DEGREE_SIGN.getText());
                } else {
                    sb.append(un.getSymbol());
                }
            }
        } else if (expression instanceof Parenthesized) {
            Parenthesized par = (Parenthesized) expression;
            sb.append(par.getOpen());
            render(par.getInner(), sb);
            sb.append(par.getClose());
        } else if (expression instanceof Fraction) {
            Fraction frac = (Fraction) expression;
            BigInteger numerator = frac.getNumerator();
            BigInteger denominator = frac.getDenominator();
            // Mixed form is used only for a MixedFraction with a nonzero denominator and
            // |numerator| >= denominator. Example: 7/2 gives 3 followed by 1 over 2. For -7/2,
            // divideAndRemainder gives [-3, -1], so -3 is rendered and the absolute remainder 1 is
            // stacked over 2.
            if (frac instanceof MixedFraction
                    && denominator.signum() != 0
                    && numerator.abs().compareTo(denominator) >= 0) {
                BigInteger[] divRem = numerator.divideAndRemainder(denominator);
                render(new IntegerValue(divRem[0]), sb);
                numerator = divRem[1].abs();
            }
            // For a plain negative fraction such as -3/4, the minus sign is written before the
            // stack and 3 goes on top.
            if (numerator.signum() < 0) {
                sb.append("-");
                numerator = numerator.negate();
            }
            sb.append("<div style='display: inline-block; vertical-align: middle; text-align: center;'>");
            sb.append(numerator.toString());
            sb.append("<hr style='margin: 0px' />");
            sb.append(denominator.toString());
            sb.append("</div>");
        } else if (expression instanceof Alternatives) {
            Alternatives alt = (Alternatives) expression;
            // Written as a braced, comma-separated list with the base first, then each
            // alternative.
            sb.append("{");
            render(alt.getBase(), sb);
            for (Expression e : alt.getAlternatives()) {
                sb.append(", ");
                render(e, sb);
            }
            sb.append("}");
        } else if (expression instanceof Variable) {
            Variable vb = (Variable) expression;
            sb.append("<i>");
            sb.append(vb.getName());
            sb.append("</i>");
            // A variable with a value shows that value as a subscript after its italic name, with
            // one outer pair of parentheses removed.
            Expression2 ex = vb.getValue();
            if (ex != null) {
                if (ex instanceof Parenthesized) {
                    ex = ((Parenthesized) ex).getInner();
                }
                sb.append("<sub>");
                render(ex, sb);
                sb.append("</sub>");
            }
        } else {
            // Any other type uses its own format(true) text.
            sb.append(expression.format(true));
        }
    }

    /**
     * Parentheses are skipped for parenthesized nodes, superscript nodes, values, function nodes
     * and variables. Anything else used as a base, such as a binary sum, is wrapped in
     * parentheses.
     */
    protected void renderBase(Expression2 expression, StringBuilder sb)
    {
        if (expression instanceof Parenthesized
                || expression instanceof ExtendedBinaryNode
                || expression instanceof Value
                || expression instanceof FunctionNode
                || expression instanceof Variable) {
            render(expression, sb);
        } else {
            sb.append("(");
            render(expression, sb);
            sb.append(")");
        }
    }

    /**
     * Same list as renderBase plus FlaggedBinaryNode, so a stacked form used as a function
     * argument stands without parentheses, while as a base it would be wrapped.
     */
    protected void renderOperand(Expression2 expression, StringBuilder sb)
    {
        if (expression instanceof Parenthesized
                || expression instanceof ExtendedBinaryNode
                || expression instanceof Value
                || expression instanceof FunctionNode
                || expression instanceof FlaggedBinaryNode
                || expression instanceof Variable) {
            render(expression, sb);
        } else {
            sb.append("(");
            render(expression, sb);
            sb.append(")");
        }
    }

    /**
     * Only the precedence value is consulted, not the node type; every other value renders bare.
     */
    protected void renderPrecedence(Expression2 expression, StringBuilder sb)
    {
        if (expression.precedence() == 120) {
            sb.append("(");
            render(expression, sb);
            sb.append(")");
        } else {
            render(expression, sb);
        }
    }

    /**
     * Adds no parentheses; both sides of a general BinaryNode go through here.
     */
    protected void renderPlain(Expression2 expression, StringBuilder sb)
    {
        render(expression, sb);
    }
}
