package us.evveno.graph;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import us.evveno.expr.ApproxOp;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.CommentedExpression;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Parenthesized;
import us.evveno.expr.UnknownExpression;
import us.evveno.expr.collections.DelimitedList;
import us.evveno.expr.collections.ExpressionSet;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.Value;
import us.evveno.complex.DecimalValue;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.MixedFraction;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.AbsFunction;
import us.evveno.function.AddFunction;
import us.evveno.function.BinaryExpression;
import us.evveno.function.Binding;
import us.evveno.function.CbrtFunction;
import us.evveno.function.Divide;
import us.evveno.function.PercentAdd;
import us.evveno.function.Exponential;
import us.evveno.function.Expression;
import us.evveno.function.Factorial;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.Percent;
import us.evveno.function.Power;
import us.evveno.function.PercentSubtract;
import us.evveno.function.Root;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.Variable;
import us.evveno.expr.nodes.BinaryNode;
import us.evveno.expr.nodes.FlaggedBinaryNode;
import us.evveno.expr.nodes.UnaryNode;
import us.evveno.algebra.poly.Factorization;
import us.evveno.algebra.poly.Sum;
import us.evveno.algebra.poly.PolyOps;
import us.evveno.algebra.poly.Polynomial;
import us.evveno.algebra.poly.Product;
import us.evveno.algebra.poly.RadicalTerm;
import us.evveno.algebra.poly.SubstitutedExpression;
import us.evveno.algebra.poly.MonomialSum;
import us.evveno.algebra.poly.Monomial;
import us.evveno.parser.ExpressionParser;
import us.evveno.graph2.GraphSettings;

/**
 * Math service utility.
 */
public class FractionService {
    /**
     * Used only by emitSimplified, to record at FINE level the CalcException that made it fall
     * back to plain numeric evaluation.
     */
    private static final Logger log = Logger.getLogger("FractionService");
    /**
     * Thirteen significant digits with HALF_UP rounding, used only in emitFactored to tidy the
     * constant of a quadratic factor whose printed form shows a run of twelve zeros or nines after
     * the point.
     */
    private static final MathContext mathContext = new MathContext(13, RoundingMode.HALF_UP);

    /**
     * Settings handed to every ExpressionParser that evaluate creates and to the MathService built
     * in the constructor.
     */
    private GraphSettings preferences;
    /**
     * Helper used for parsing, formatting, multi-line evaluation, equation solving, numeric
     * rounding and constant evaluation; every such step in this class goes through it.
     */
    private MathService simplifier;

    /**
     * Builds the MathService from the same settings, so parsing here and inside the helper follow
     * one configuration.
     */
    public FractionService(GraphSettings preferences) {
        this.preferences = preferences;
        simplifier = new MathService(preferences);
    }

    /**
     * Returns the display text for one input. Only a parse result that is an Expression goes
     * through the step chain built in this class; an EqualityRelation or any other result is
     * handed to MathService.evaluateLines with the raw input string, and that text is returned as
     * it is.
     */
    public String evaluate(String input, CalcContext context) {
        String formatted;

        // A new parser for each call; after parsing it still holds the input it did not consume,
        // which is read further down.
        ExpressionParser parser = new ExpressionParser(context, preferences);
        Expression2 expr = simplifier.parseSafely(input, parser);

        if (expr instanceof Expression) {
            // Items are added through addUnique and shown joined by "=", so each later item must
            // be equal in value to the one before it.
            ExpressionSet result = ExpressionSet.withSeparator("=");

            // The input as parsed is the first item, so the chain starts from what was typed.
            result.addUnique(expr);
            emitSimplified((Expression)expr, result, context);

            // capture finish value
            List<Expression2> l = result.getItems();
            // Cleared first so that a chain holding no Evaluation leaves null here rather than a
            // value from an earlier call.
            context.setLastResult(null);
            // Walks from the end so the most reduced Evaluation wins; an ApproxOp added by
            // replaceLastTerm is unwrapped to its left side before the test, so that side, not the
            // approximation, is what gets stored.
            for (int i = l.size()-1; i >= 0; i--) {
                Expression2 item = l.get(i);
                if (item instanceof ApproxOp)
                    item = ((ApproxOp)item).getLeft();
                if (item instanceof Evaluation) {
                    context.setLastResult(item);
                    break;
                }
            }

            // Text the parser did not consume is shown as a comment attached to the chain instead
            // of being dropped.
            if (parser.getRemainingInput() != null) {
                CommentedExpression comment = new CommentedExpression(parser.getRemainingInput(), result);
                formatted = simplifier.format(comment);
            } else {
                formatted = simplifier.format(result);
            }

        } else if (expr instanceof EqualityRelation){
            // Equations take MathService's line-by-line path, and so does every other
            // non-Expression result in the branch below.
            String r = simplifier.evaluateLines(input, context);
            return r;
        } else {
            String r = simplifier.evaluateLines(input, context);
            return r;
        }

        return formatted;
    }

    /**
     * Create the product of two sums.
     */
    protected Expression crossSum(List<Monomial> left, List<Monomial> right) {
        // Every term of left is multiplied by every term of right as an unevaluated Multiply, and
        // the products are chained left-associatively with AddFunction, so [a, b] times [c, d]
        // becomes ((a*c + a*d) + b*c) + b*d, with the left terms varying slowest. The terms go in
        // as they are, without retain(). If either list is empty no product is made and the result
        // is the integer zero.
        Expression result = null;

        for (Monomial addendA : left) {
            for (Monomial addendB : right) {
                Expression term = new Multiply(addendA, addendB);
                if (result == null) {
                    result = term;
                } else {
                    result = new AddFunction(result, term);
                }
            }
        }

        if (result == null) {
            result = IntegerValue.ZERO;
        }
        return result;
    }

    /**
     * Create a product of a sum and a term.
     */
    protected Expression sumListWithTerm(List<Monomial> list, Monomial term) {
        // Each list item is multiplied by term, the item on the left, and the products are chained
        // with AddFunction in list order, so [a, b] with t gives a*t + b*t; both operands pass
        // through retain() before entering the new tree.
        BinaryExpression result = null;

        for (Monomial item : list) {
            Multiply product = new Multiply(item.retain(), term.retain());
            if (result == null) {
                result = product;
            } else {
                result = new AddFunction(result, product);
            }
        }

        // if the given list is empty ...
        if (result == null) {
            // An empty list still yields the visible product 0*term rather than a bare zero, so
            // the step shows what was multiplied.
            return new Multiply(IntegerValue.ZERO, term.retain());
        }

        return result;
    }

    /**
     * Reshapes one child before simplifyTree works on it. One layer of Parenthesized is removed; a
     * number plus or minus a purely imaginary ComplexNumber, in either order, becomes one
     * ComplexNumber; a Value times a Variable becomes a one-term Monomial; and a ComplexNumber
     * with a zero imaginary part becomes its real part. Anything else comes back as it was,
     * without that outer parenthesis. For example 3 + (0+2i) gives 3+2i, 3 - (0+2i) gives 3-2i and
     * (0+2i) - 3 gives -3+2i.
     */
    protected Expression normalizeNode(Expression orig) {
        Expression curr = orig;
        if (curr instanceof Parenthesized) {
            curr = ((Parenthesized)curr).getInner();
        }
        if (curr instanceof AddFunction) {
            AddFunction a = (AddFunction)curr;
            Expression left = a.getLeft();
            Expression right = a.getRight();
            // The real part of the complex side must be zero, so 3 + (1+2i) stays an addition.
            if (left instanceof Numeric && right instanceof ComplexNumber) {
                Numeric real = ((ComplexNumber)right).getReal();
                if (real.signum() == 0) {
                    // (x + (0+iy)) = (x+iy)
                    curr = new ComplexNumber((Numeric)left, ((ComplexNumber)right).getImag());
                }

            } else if (left instanceof ComplexNumber && right instanceof Numeric) {
                Numeric real = ((ComplexNumber)left).getReal();
                if (real.signum() == 0) {
                    // ((0+iy) + x) = (x+iy)
                    curr = new ComplexNumber((Numeric)right, ((ComplexNumber)left).getImag());
                }
            }

        } else if (curr instanceof Subtract) {
            Subtract s = (Subtract)curr;
            Expression left = s.getLeft();
            Expression right = s.getRight();
            if (left instanceof Numeric && right instanceof ComplexNumber) {
                Numeric real = ((ComplexNumber)right).getReal();
                if (real.signum() == 0) {
                    // (x - (0+iy)) = (x-iy)
                    curr = new ComplexNumber((Numeric)left, ((ComplexNumber)right).getImag().negative());
                }

            } else if (left instanceof ComplexNumber && right instanceof Numeric) {
                Numeric real = ((ComplexNumber)left).getReal();
                if (real.signum() == 0) {
                    // ((0+iy) - x) = (-x+iy)
                    curr = new ComplexNumber(((Numeric)right).negative(), ((ComplexNumber)left).getImag());
                }
            }
        } else if (curr instanceof Multiply) {
            Multiply m = (Multiply)curr;
            Expression a = m.getLeft();
            Expression b = m.getRight();
            // For example 3*x becomes the monomial 3x with x to the first power, which PolyOps can
            // then treat as a single term; x*3 is left alone because the value must be on the
            // left.
            if (a instanceof Value && b instanceof Variable) {
                curr = new Monomial((Value)a).multiplyPower((Variable)b, IntegerValue.ONE).retain();
            }
        }

        // complex with no imag part is a real
        if (curr instanceof ComplexNumber) {
            // This last check runs after the folds above, so 3 + (0+0i) ends as the plain number
            // 3.
            Numeric imag = ((ComplexNumber)curr).getImag();
            if (imag.signum() == 0) {
                curr = ((ComplexNumber)curr).getReal();
            }
        }

        return curr;
    }

    /**
     * Simplify a node in the simplification process
     * @param node the node to simplify
     * @param context the calculation context
     * @return the new node, or the same node if no simplification is possible
     * @throws CalcException if a calculation error occurs
     */
    protected Expression simplifyTree(Expression node, CalcContext context)
            throws CalcException {

        Expression result;

        // Both children are normalized and simplified first. Only when neither simplified child
        // differs by identity from its normalized form is this node's own operation carried out,
        // so each call finishes at most one layer and emitReduced can show every layer as a
        // separate step. Changes made by normalizeNode alone do not count as a change in that
        // test.
        if (node instanceof BinaryNode) {
            BinaryNode bin = (BinaryNode)node;
            Expression left = normalizeNode((Expression)bin.getLeft());
            Expression right = normalizeNode((Expression)bin.getRight());

            // simplify the two sub-trees
            Expression left2 = simplifyTree(left, context);
            Expression right2 = simplifyTree(right, context);
            // Object identity, not equality: helpers must hand back the same instance when nothing
            // changed, or the loop in emitReduced keeps seeing new steps.
            if (left == left2 && right == right2) {
                // if both values are constants,
                if (left2 instanceof Value && right2 instanceof Value) {
                    // evaluate to a new constant
                    Value val1 = (Value)left2;
                    Value val2 = (Value)right2;

                    if (node instanceof AddFunction) {
                        result = combineOperands(val1, val2);
                    } else if (node instanceof Subtract) {
                        result = subtractOperands(val1, val2);
                    } else if (node instanceof Multiply) {
                        result = multiplyOperands(val1, val2);
                    } else if (node instanceof Divide) {
                        result = divideOperands(val1, val2);
                    } else if (node instanceof Power) {
                        // A null from powerOperands means it built no exact form for this pair,
                        // such as for a complex exponent, so the node's own simplify() decides.
                        Expression r = powerOperands(val1, val2);
                        if (r != null) {
                            result = r;
                        } else {
                            result = node.simplify();
                        }
                    } else {
                        throw new CalcException("Unexpected binary op: " + node);
                    }

                } else if (PolyOps.isRationalExpression((Expression2)left2) && PolyOps.isRationalExpression((Expression2)right2)) {

                    // Both sides count as rational expressions for PolyOps, so they are converted
                    // to polynomial forms; the *Polynomials helpers either write the operation out
                    // as an expanded step or use the polynomial arithmetic, then convert the
                    // result back to an ordinary expression.
                    Polynomial<?> val1 = PolyOps.asPowerable((Expression2)left2);
                    Polynomial<?> val2 = PolyOps.asPowerable((Expression2)right2);

                    if (node instanceof AddFunction) {
                        result = combinePolynomials(val1, val2);
                    } else if (node instanceof Subtract) {
                        result = subtractPolynomials(val1, val2);
                    } else if (node instanceof Multiply) {
                        result = multiplyPolynomials(val1, val2);
                    } else if (node instanceof Divide) {
                        result = dividePolynomials(val1, val2);
                    } else if (node instanceof Power) {
                        Expression r = powerPolynomials(val1, val2);
                        if (r != null) {
                            result = r;
                        } else {
                            // powerPolynomials returns null when the exponent is neither an
                            // integer of magnitude at most 20 nor a usable fraction, and the node
                            // then stays as it is.
                            result = node;
                        }
                    } else {
                        throw new CalcException("Unexpected binary op: " + node);
                    }

                } else {
                    // Returning the same node tells emitReduced that this tree has reached its
                    // fixed point.
                    result = node; // keep the original expression
                }

            } else {
                // expressions are not constants, transform the original expression to a new one
                if (node instanceof AddFunction) {
                    // Sums go through buildSum so a negative right side is shown as a subtraction,
                    // e.g. x + (-5) becomes x - 5.
                    result = buildSum(left2, right2);

                } else if (node instanceof Subtract) {
                    // buildDifference likewise turns x - (-5) into x + 5.
                    result = buildDifference(left2, right2);

                } else if (node instanceof Multiply) {
                    // keep the expanded flag unless the right side is a constant or a flagged node
                    boolean expanded = ((Multiply)node).isPrefix()
                            && !(right2 instanceof Value || right2 instanceof FlaggedBinaryNode);
                    result = new Multiply(left2, right2, expanded);

                } else if (node instanceof Divide) {
                    // Two integer children collapse into a Fraction that is not yet reduced, e.g.
                    // 6 and 4 give 6/4; reduction is left to emitRational through simplified(), so
                    // the unreduced form can appear as its own step.
                    if (left2 instanceof IntegerValue && right2 instanceof IntegerValue) {
                        result = new Fraction((IntegerValue)left2, (IntegerValue)right2);
                    } else {
                        Divide div = (Divide)node;
                        // The prefix flag of the original division is carried over to the rebuilt
                        // node.
                        result = new Divide(left2, right2, div.isPrefix());
                    }

                } else if (node instanceof Power) {
                    result = new Power(left2, right2);

                } else {
                    throw new CalcException("Unexpected binary op: " + node);
                }
            }

        } else if (node instanceof UnaryNode) {
            // Unary nodes follow the same rule as binary ones: when the simplified operand differs
            // by identity the node is rebuilt around it, and only an unchanged operand lets the
            // operation itself be applied.
            UnaryNode una = (UnaryNode)node;
            Object item = una.getOperand();

            if (item instanceof Expression) {
                Expression operand = normalizeNode((Expression)item);
                Expression operand2 = simplifyTree(operand, context);

                // For example 5! with an unchanged integer operand becomes the value from
                // factorial(), 120; a non-integer operand leaves the node.
                if (una instanceof Factorial) {
                    if (operand != operand2) {
                        result = new Factorial(operand2);
                    } else if (operand2 instanceof IntegerValue) {
                        result = ((IntegerValue)operand2).factorial();
                    } else {
                        result = node;
                    }

                } else if (una instanceof Negate) {
                    // The order matters: a changed operand is first shown inside a new Negate,
                    // then a constant is negated, then a rational expression is negated as a
                    // polynomial and built back into an ordinary tree.
                    if (operand != operand2) {
                        result = new Negate(operand2);
                    } else if (operand2 instanceof Value) {
                        result = ((Value)operand2).negate();
                    } else if (PolyOps.isRationalExpression((Expression2)operand2)) {
                        Polynomial<?> poly = (Polynomial<?>)PolyOps.asPowerable((Expression2)operand2).negated();
                        result = (Expression)poly.build();
                    } else {
                        result = node;
                    }

                } else if (una instanceof AbsFunction) {
                    // Only plain numbers are handled: |-3| gives 3 and |3| gives the operand 3
                    // itself, dropping the bars either way.
                    if (operand != operand2) {
                        result = new AbsFunction(operand2);
                    } else if (operand2 instanceof Numeric) {
                        Numeric val = (Numeric)operand2;
                        if (val.signum() < 0) {
                            result = val.negative();
                        } else {
                            result = val;
                        }
                    } else {
                        result = node;
                    }

                } else if (una instanceof Root) {
                    Root root = (Root)node;
                    Expression r = root.getExponent();

                    // A Root rebuilt around a changed operand is written as SqrtFunction or
                    // CbrtFunction when the exponent matches 2 or 3, so the usual notation appears
                    // in the steps.
                    if (operand != operand2) {
                        if (r.matches(IntegerValue.TWO) ) {
                            result = new SqrtFunction(operand2);
                        } else if (r.matches(IntegerValue.THREE)) {
                            result = new CbrtFunction(operand2);
                        } else {
                            result = new Root(operand2, r);
                        }

                    } else if (operand2 instanceof Value && r instanceof IntegerValue) {
                        Expression r2 = simplifyPower((Value)operand2, (IntegerValue) r);
                        if (r2 != null) {
                            result = r2;
                        } else {
                            result = node;
                        }
                    } else {
                        // Any other unchanged root, such as one with a non-integer index, is left
                        // to the root's own simplify().
                        result = root.simplify();
                    }

                } else if (una instanceof Exponential) {
                    // A monomial-like operand is handed to PolyOps.toFactor even when unchanged,
                    // which is why this test comes before the usual change check.
                    if (PolyOps.isMonomialLike(operand2)) {
                        result = PolyOps.toFactor(new Exponential(operand2));
                    } else if (operand != operand2) {
                        result = new Exponential(operand2);
                    } else {
                        result = node;
                    }

                } else if (una instanceof Percent) {
                    // convert to fraction for % of %
                    if (operand2 instanceof IntegerValue) {
                        // An integer percentage becomes the unreduced fraction n/100, e.g. 25%
                        // gives 25/100; any other operand becomes operand*(1/100). Both branches
                        // replace the Percent node, whether or not the operand changed.
                        result = new Fraction((IntegerValue)operand2, new IntegerValue(100L));
                    } else {
                        result = new Multiply(operand2, new Fraction(1, 100));
                    }

                } else {
                    result = node; // continue
                }

            } else {
                result = node; // continue
            }

        } else if (node instanceof Parenthesized) {
            // remove parentheses
            Expression p = ((Parenthesized)node).getInner();
            Expression q = simplifyTree(p, context);
            if (p != q) {
                result = q;
            } else {
                result = node;
            }

        } else if (node instanceof Fraction) {
            // Special fractions come first: 0/d with a non-zero d gives 0 while 0/0 is kept, n/n
            // gives 1 and n/-n gives -1. A MixedFraction is then split by splitRational, and any
            // other fraction stays for emitRational to reduce.
            Fraction rational = (Fraction)node;
            BigInteger nvalue = rational.getNumerator();
            BigInteger dvalue = rational.getDenominator();
            if (nvalue.signum() == 0) {
                // if denominator is non-zero, return zero
                if (dvalue.signum() != 0) {
                    result = IntegerValue.ZERO;
                } else {
                    result = node;
                }

            } else if (nvalue.equals(dvalue)) {
                result = IntegerValue.ONE;

            } else if (nvalue.equals(dvalue.negate())) {
                result = IntegerValue.ONE.negate();
            } else if (node instanceof MixedFraction) {
                result = splitRational((MixedFraction)node);
            } else {
                result = node;
            }

        } else if (node instanceof IntegerValue) {
            // Integers rely on their own simplify(); decimals below are turned into exact
            // fractions or integers.
            result = node.simplify();

        } else if (node instanceof DecimalValue) {
            result = simplifyDecimal((DecimalValue)node);

        } else if (node instanceof Monomial) {
            // Monomials get their substituted powers rewritten by simplifyPowers.
            Expression r = simplifyPowers((Monomial)node, context);
            if (r != null) {
                result = r;
            } else {
                result = node;
            }

        } else {
            result = node;
        }

        return result;
    }

    /**
     * Only the right side is inspected. A Polynomial whose degree() is below zero is negated,
     * built back into an ordinary tree and subtracted; a Negate is subtracted by its operand; a
     * non-negative Value, any other Polynomial and every other right side give a plain
     * AddFunction, and the left side is never changed.
     */
    protected Expression buildSum(Expression left, Expression right) {
        // x + (-5) ==> x - 5
        // x + -y ==> x - y
        if (right instanceof Value) {
            Value a = (Value)right;
            if (a.signum() < 0) {
                return new Subtract(left, a.negate());
            }
        } else if (right instanceof Polynomial) {
            Polynomial poly = (Polynomial)right;
            if (poly.degree() < 0) {
                return new Subtract(left, (Expression)((Polynomial)poly.negated()).build());
            }
        } else if (right instanceof Negate) {
            return new Subtract(left, ((Negate)right).getOperand());
        }
        return new AddFunction(left, right);
    }

    /**
     * Apply the simplification for (x^4)^(1/2) ==> x^2
     * @return the simplified expression
     */
    protected Expression simplifyPowers(Monomial poly, CalcContext context)
            throws CalcException {

        // Looks at each variable of the monomial and acts only on SubstitutedExpression keys
        // raised to a positive integer power. A null newRoot leaves that term alone; otherwise the
        // term is divided out and its replacement multiplied in, and poly is reassigned so later
        // terms are applied to the rewritten monomial. The result goes through retain() before it
        // is returned.
        for (Map.Entry<Variable, Numeric> term : poly.getTerms().entrySet()) {
            Variable variable = term.getKey();
            Numeric power = term.getValue();

            if (!(variable instanceof SubstitutedExpression) || !(power instanceof IntegerValue) || power.signum() <= 0)
                continue;

            SubstitutedExpression root = (SubstitutedExpression)variable;
            Numeric newPower;
            Expression newRoot;

            // Powers other than one are pushed inside: (x^y)^3 becomes x^(y*3) with power 1, e^y
            // cubed becomes e^(y*3), and a product is raised factor by factor further down.
            if (!RealMath.isOne(power)) {
                // (x^y)^z --> x^(y*z)
                // (e^y)^z --> e^(y*z)
                Expression inner = root.getInner();
                if (inner instanceof Power) {
                    Power orig = (Power)inner;
                    Expression i = normalizeNode(orig.getRight());
                    newRoot = new Power(orig.getLeft(), new Multiply(i, power));
                    newPower = IntegerValue.ONE;
                } else if (inner instanceof Exponential) {
                    Expression i = normalizeNode(((Exponential)inner).getOperand());
                    newRoot = new Exponential(new Multiply(i, power));
                    newPower = IntegerValue.ONE;
                } else if (inner instanceof SqrtFunction) {
                    // sqrt(x)^2 --> x
                    BigInteger exponent = ((IntegerValue)power).bigIntegerValue();
                    // Only an even power can cancel the square root: sqrt(x)^4 becomes x squared,
                    // since 4 is not 2 and is halved to 2, while sqrt(x)^2 gives x to the first
                    // power; an odd power such as 3 keeps the term.
                    if (!exponent.testBit(0)) {
                        SqrtFunction sqrt = (SqrtFunction)inner;
                        newRoot = new SubstitutedExpression(sqrt.getOperand());
                        if (!exponent.equals(BigInteger.valueOf(2L))) {
                            newPower = power.divide(IntegerValue.TWO);
                        } else {
                            newPower = IntegerValue.ONE;
                        }
                    } else {
                        // can't combine odd powers
                        newRoot = null;
                        newPower = IntegerValue.ONE;
                    }
                } else if (inner instanceof Multiply) {
                    // raise each factor to the power
                    newRoot = inner;
                    newPower = power;

                } else {
                    // keep the original term
                    newRoot = null;
                    newPower = IntegerValue.ONE;
                }

            } else {
                // (x^y)^1 --> x^y
                // (e^y)^1 --> e^y
                Expression inner = root.getInner();
                // With power one, the inner exponent is simplified. A numeric result becomes the
                // monomial power of the base, so (x^3)^1 becomes x with power 3; a changed
                // non-numeric exponent is rebuilt as a new Power; an unchanged one keeps the term.
                if (inner instanceof Power) {
                    Power orig = (Power)inner;
                    Expression i = normalizeNode(orig.getRight());
                    Expression i2 = simplifyTree(i, context);
                    if (i2 instanceof Numeric) {
                        newPower = (Numeric)i2;
                        newRoot = orig.getLeft();
                    } else if (i2 != i) {
                        newRoot = new Power(orig.getLeft(), i2);
                        newPower = IntegerValue.ONE;
                    } else {
                        newRoot = null;
                        newPower = IntegerValue.ONE;
                    }
                } else if (inner instanceof Exponential) {
                    // The same holds for e^y: only a changed exponent causes a rewrite.
                    Expression i = normalizeNode(((Exponential)inner).getOperand());
                    Expression i2 = simplifyTree(i, context);
                    if (i2 != i) {
                        newRoot = new Exponential(i2);
                        newPower = IntegerValue.ONE;
                    } else {
                        newRoot = null;
                        newPower = IntegerValue.ONE;
                    }
                } else if (inner instanceof Multiply) {
                    // A product at power one is still split so that each factor can enter the
                    // monomial on its own.
                    newRoot = inner;
                    newPower = IntegerValue.ONE;
                } else {
                    // keep the original term
                    newRoot = null;
                    newPower = IntegerValue.ONE;
                }
            }

            // A null newRoot keeps the term as it is. Otherwise root^power is divided out
            // with dividePower, and its replacement is multiplied in with newPower.
            if (newRoot != null) {
                // Removes root^power from the monomial; the branches below multiply
                // newRoot^newPower back in.
                Monomial poly2 = poly.dividePower(root, power);

                // Each factor of a product is simplified first; a constant factor is raised to
                // newPower and folded into the coefficient, a Variable gets newPower as its
                // exponent, and anything else is wrapped as a SubstitutedExpression. For example
                // (2x)^3 with x a Variable gives coefficient 8 times x^3.
                if (newRoot instanceof Multiply) {
                    Multiply m = (Multiply)newRoot;

                    Expression a = simplifyTree(m.getLeft(), context);
                    Expression b = simplifyTree(m.getRight(), context);
                    Monomial result;
                    if (a instanceof Value) {
                        result = poly2.multiplyConstant((Value)((Value) a).pow(newPower));
                    } else if (a instanceof Variable) {
                        result = poly2.multiplyPower((Variable)a, newPower);
                    } else {
                        result = poly2.multiplyPower(new SubstitutedExpression(a), newPower);
                    }
                    if (b instanceof Value) {
                        poly = result.multiplyConstant((Value)((Value)b).pow(newPower));
                    } else if (b instanceof Variable) {
                        poly = result.multiplyPower((Variable)b, newPower);
                    } else {
                        poly = result.multiplyPower(new SubstitutedExpression(b), newPower);
                    }

                } else if (newRoot instanceof Variable) {
                    // A Variable enters directly; any other root is wrapped as a
                    // SubstitutedExpression so the monomial can hold it as one of its variables.
                    poly = poly2.multiplyPower((Variable)newRoot, newPower);

                } else {
                    poly = poly2.multiplyPower(new SubstitutedExpression(newRoot), newPower);
                }
            }
        }

        return poly.retain();
    }

    /**
     * Add two polynomials.
     * @param val1 the first operand
     * @param val2 the second operand
     * @return the final (but not simplified) expression
     */
    protected Expression combinePolynomials(Polynomial<?> val1, Polynomial<?> val2) {
        // Only sums that involve a rational function get a visible common-denominator step, built
        // by multiplying out with sumTermWithList or crossSum. Other pairs, such as two Monomials
        // or two MonomialSums, use Polynomial.plus followed by simplify(). The result is converted
        // back with build() or toGeneric().
        Expression expr;

        if (val1 instanceof Monomial) {
            Monomial a = (Monomial)val1;

            if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                MonomialSum p = b.getNumerator();
                MonomialSum q = b.getDenominator();
                Expression t2 = sumTermWithList(a, q.termList());
                // A term plus p/q becomes (a*q + p)/q; for a = 2x and q holding the single term y,
                // the numerator reads 2x*y + p.
                expr = new Divide(buildSum(t2, p), q);
            } else {
                expr = null;
            }

        } else if (val1 instanceof MonomialSum) {
            List<Monomial> a = ((MonomialSum)val1).termList();

            if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                MonomialSum p = b.getNumerator();
                MonomialSum q = b.getDenominator();
                // Same shape, with each term of the sum multiplied by each term of the
                // denominator.
                Expression t2 = crossSum(a, q.termList());
                expr = new Divide(buildSum(t2, p), q);
            } else {
                expr = null;
            }

        } else if (val1 instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction a = (us.evveno.algebra.poly.Fraction)val1;
            List<Monomial> anum = a.getNumerator().termList();

            if (val2 instanceof Monomial) {
                // (p/q) + c = (p + c*q)/q
                Monomial c = (Monomial)val2;
                MonomialSum p = a.getNumerator();
                MonomialSum q = a.getDenominator();
                Expression t1 = sumTermWithList(c, q.termList());
                // (p/q) + c keeps p first, so the numerator reads p plus c times each term of q.
                expr = new Divide(buildSum(p, t1), q);

            } else if (val2 instanceof MonomialSum) {
                // (p/q) + r = (p + r*q)/q
                MonomialSum r = (MonomialSum)val2;
                MonomialSum p = a.getNumerator();
                MonomialSum q = a.getDenominator();
                Expression r2 = crossSum(r.termList(), q.termList());
                expr = new Divide(buildSum(p, r2), q);

            } else if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                // (p/q) + (r/s) = ((p*s)+(q*r))/(q*s)
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                List<Monomial> bnum = b.getNumerator().termList();

                // No common factor of q and s is sought, so 1/x + 1/y becomes (1*y + x*1)/(x*y)
                // and any reduction is left to later steps.
                Expression t1 = buildSum(crossSum(anum, b.getDenominator().termList()),
                        crossSum(a.getDenominator().termList(), bnum));
                Expression t2 = crossSum(a.getDenominator().termList(), b.getDenominator().termList());
                expr = new Divide(t1, t2);

            } else {
                expr = null;
            }
        } else {
            expr = null;
        }

        if (expr == null) {
            // use the default combination
            expr = val1.plus(val2).simplify();
        }
        // Polynomial results are built and other algebra-package expressions converted, so the
        // caller gets a node of the ordinary expression tree rather than an algebra-package
        // object.
        if (expr instanceof Polynomial) {
            expr = (Expression)((Polynomial<?>)expr).build();
        } else if (expr instanceof us.evveno.algebra.poly.Expression) {
            expr = ((us.evveno.algebra.poly.Expression)expr).toGeneric();
        }
        return expr;
    }

    /**
     * Create a new numerator by multiplying the term by the sum.
     */
    protected Expression sumTermWithList(Monomial term, List<Monomial> list) {
        // Like sumListWithTerm but with term on the left of each product, so for term t and [a, b]
        // it gives t*a + t*b, which reads as distributing t over the sum.
        BinaryExpression result = null;

        for (Monomial item : list) {
            Multiply product = new Multiply(term.retain(), item.retain());
            if (result == null) {
                result = product;
            } else {
                result = new AddFunction(result, product);
            }
        }

        if (result == null) {
            // An empty list gives term*0 as a visible product instead of zero.
            return new Multiply(term.retain(), IntegerValue.ZERO);
        }
        return result;
    }

    /**
     * Divide a single term by a polynomial.
     */
    protected Expression divideTerm(Monomial term, Polynomial<?> divisor) {
        // term ÷ (p/q) is written as (term*q)/p with the product expanded; a Sum divisor is first
        // combined into one fraction by combineTerms and handled the same way but with the product
        // left unexpanded; any other divisor uses Polynomial.divide and simplify().
        Expression result;
        if (divisor instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)divisor;
            Expression num = sumTermWithList(term, f.getDenominator().termList());
            result = new Divide(num, f.getNumerator());
        } else if (divisor instanceof Sum) {
            us.evveno.algebra.poly.Fraction f = ((Sum)divisor).combineTerms();
            Multiply num = new Multiply(term, f.getDenominator());
            result = new Divide(num, f.getNumerator());
        } else {
            result = term.divide(divisor).simplify();
        }
        return result;
    }

    /**
     * Multiply a sum by a polynomial.
     */
    protected Expression multiplySum(MonomialSum sum, Polynomial<?> other) {
        // A multi-term sum times a Monomial, or any sum times another sum, is expanded term by
        // term; a one-term sum takes the direct product instead. Multiplying by a fraction puts
        // the expanded numerator over the fraction's denominator, and a Sum is distributed over
        // its constant part and each of its fractions. A null result tells multiplyPolynomials to
        // use Polynomial.multiply.
        List<Monomial> list = sum.termList();
        Expression result;
        if (other instanceof Monomial) {
            if (sum.termCount() > 1) {
                result = sumListWithTerm(list, (Monomial)other);
            } else {
                result = sum.multiply(other).simplify();
            }
        } else if (other instanceof MonomialSum) {
            result = crossSum(list, ((MonomialSum)other).termList());
        } else if (other instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)other;
            Expression num = crossSum(list, f.getNumerator().termList());
            result = new Divide(num, f.getDenominator());
        } else if (other instanceof Sum) {
            Sum fs = (Sum)other;
            MonomialSum part = fs.getConstantTerm();
            // With no constant terms the chain starts from the first fraction; a Sum with neither
            // part leaves the result null.
            result = part.termCount() > 0 ? crossSum(list, part.termList()) : null;
            for (us.evveno.algebra.poly.Fraction f : fs.getTerms()) {
                Expression num = crossSum(list, f.getNumerator().termList());
                Divide term = new Divide(num, f.getDenominator());
                if (result == null) {
                    result = term;
                } else {
                    result = new AddFunction(result, term);
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Multiply a rational function by a polynomial.
     */
    protected Expression multiplyFraction(us.evveno.algebra.poly.Fraction fraction, Polynomial<?> other) {
        // The fraction's numerator takes part in every product and its denominator is kept, so
        // (p/q) times c becomes (p*c)/q; two fractions give (p*r)/(q*s) with both parts expanded
        // and nothing cancelled. A Sum is distributed over its constant part and each fraction,
        // and an unsupported type yields null.
        List<Monomial> list = fraction.getNumerator().termList();
        Expression result;
        if (other instanceof Monomial) {
            Expression num = sumListWithTerm(list, (Monomial)other);
            result = new Divide(num, fraction.getDenominator());
        } else if (other instanceof MonomialSum) {
            Expression num = crossSum(list, ((MonomialSum)other).termList());
            result = new Divide(num, fraction.getDenominator());
        } else if (other instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)other;
            Expression num = crossSum(list, f.getNumerator().termList());
            Expression den = crossSum(fraction.getDenominator().termList(), f.getDenominator().termList());
            result = new Divide(num, den);
        } else if (other instanceof Sum) {
            Sum fs = (Sum)other;
            MonomialSum part = fs.getConstantTerm();
            result = null;
            if (part.termCount() > 0) {
                Expression num = crossSum(list, part.termList());
                result = new Divide(num, fraction.getDenominator());
            }
            for (us.evveno.algebra.poly.Fraction f : fs.getTerms()) {
                Expression num = crossSum(list, f.getNumerator().termList());
                Expression den = crossSum(fraction.getDenominator().termList(), f.getDenominator().termList());
                Divide term = new Divide(num, den);
                if (result == null) {
                    result = term;
                } else {
                    result = new AddFunction(result, term);
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Divide a sum by a polynomial.
     */
    protected Expression divideSum(MonomialSum sum, Polynomial<?> divisor) {
        // sum ÷ (p/q) becomes the expanded sum*q over p; a Sum divisor is combined into one
        // fraction first, with sum times its denominator left unexpanded; other divisors use
        // direct division and simplify().
        Expression result;
        if (divisor instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)divisor;
            List<Monomial> list = f.getDenominator().termList();
            Expression num = crossSum(sum.termList(), list);
            result = new Divide(num, f.getNumerator());
        } else if (divisor instanceof Sum) {
            us.evveno.algebra.poly.Fraction f = ((Sum)divisor).combineTerms();
            Multiply num = new Multiply(sum, f.getDenominator());
            result = new Divide(num, f.getNumerator());
        } else {
            result = sum.divide(divisor).simplify();
        }
        return result;
    }

    /**
     * Divide a rational function by a polynomial.
     */
    protected Expression divideFraction(us.evveno.algebra.poly.Fraction fraction, Polynomial<?> divisor) {
        // (p/q) ÷ r becomes p/(q*r) with q*r expanded; (p/q) ÷ (r/s) becomes (p*s)/(q*r) with both
        // products left unexpanded, and a Sum divisor is combined into one fraction first. A
        // Monomial divisor falls to Polynomial.divide and simplify().
        Expression result;
        if (divisor instanceof MonomialSum) {
            List<Monomial> list = ((MonomialSum)divisor).termList();
            Expression den = crossSum(fraction.getDenominator().termList(), list);
            result = new Divide(fraction.getNumerator(), den);
        } else if (divisor instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)divisor;
            Multiply num = new Multiply(fraction.getNumerator(), f.getDenominator());
            Multiply den = new Multiply(fraction.getDenominator(), f.getNumerator());
            result = new Divide(num, den);
        } else if (divisor instanceof Sum) {
            us.evveno.algebra.poly.Fraction f = ((Sum)divisor).combineTerms();
            Multiply num = new Multiply(fraction.getNumerator(), f.getDenominator());
            Multiply den = new Multiply(fraction.getDenominator(), f.getNumerator());
            result = new Divide(num, den);
        } else {
            result = fraction.divide(divisor).simplify();
        }
        return result;
    }

    /**
     * Only the right side is inspected: a Polynomial whose degree() is below zero is negated,
     * built back and added, a Negate is added by its operand, and every other right side gives a
     * plain Subtract.
     */
    protected Expression buildDifference(Expression left, Expression right) {
        // x - (-5) ==> x + 5
        // x - -y ==> x + y
        if (right instanceof Value) {
            Value a = (Value)right;
            if (a.signum() < 0) {
                return new AddFunction(left, a.negate());
            }

        } else if (right instanceof Polynomial) {
            Polynomial poly = (Polynomial)right;
            if (poly.degree() < 0) {
                return new AddFunction(left, (Expression)((Polynomial)poly.negated()).build());
            }
        } else if (right instanceof Negate) {
            return new AddFunction(left, ((Negate)right).getOperand());
        }
        return new Subtract(left, right);
    }

    protected Expression simplifyComplex(ComplexNumber val1) {
        // Simplifies each part with simplifyValue and returns the same instance when neither part
        // changed, which emitTerm relies on to decide whether a step was made. Two numeric parts
        // form a new ComplexNumber; a zero real part gives imag*i; a numeric imaginary part is
        // shown as the real part plus or minus a purely imaginary number, its sign moved into the
        // operator; otherwise the result is real + imag*i.
        Expression result = val1;
        Numeric real1 = val1.getReal();
        Numeric imag1 = val1.getImag();
        Expression real2 = simplifyValue(real1);
        Expression imag2 = simplifyValue(imag1);
        if (real1 != real2 || imag1 != imag2) {
            if (real2 instanceof Numeric && imag2 instanceof Numeric) {
                val1 = new ComplexNumber((Numeric)real2, (Numeric)imag2);
                result = val1;

            } else if (real2 instanceof Numeric && ((Numeric)real2).signum() == 0) {
                result = new Multiply(imag2, ComplexNumber.I);

            } else if (imag2 instanceof Numeric) {
                Numeric val = (Numeric)imag2;
                if (val.signum() < 0) {
                    result = new Subtract(real2, new ComplexNumber(IntegerValue.ZERO, val.negative()));
                } else {
                    result = new AddFunction(real2, new ComplexNumber(IntegerValue.ZERO, val));
                }

            } else {
                result = new AddFunction(real2, new Multiply(imag2, ComplexNumber.I));
            }
        }
        return result;
    }

    protected Expression simplifyDecimal(DecimalValue val1) {
        // A positive scale gives an exact fraction of the unscaled value over a power of ten:
        // 1.25, unscaled 125 with scale 2, gives 125/100. A scale from -9999 to 0 gives an exact
        // integer, so 1.2E+3 with scale -1 gives 1200; the lower bound limits how many digits that
        // integer can have. Below it the decimal stays, rebuilt from its BigDecimal only when it
        // carries a label.
        Numeric result = val1;
        BigDecimal val2 = val1.bigDecimalValue();
        int scale = val2.scale();
        if (scale > 0) {
            BigInteger numerator = val2.unscaledValue();
            BigInteger denominator = BigInteger.TEN.pow(scale);
            result = new Fraction(numerator, denominator);
        } else if (scale > -10000) {
            // convert to an exact integer
            result = new IntegerValue(val2.toBigInteger());
        } else if (val1.getLabel() != null) {
            // recreate decimals with large scale, if they have labels
            val1 = new DecimalValue(val1.bigDecimalValue());
            result = val1;
        }

        return result;
    }

    protected Expression splitRational(MixedFraction val1) {
        // A non-zero whole part is written as the step (a*c + b)/c, where b is the stored
        // numerator minus the whole part times the denominator. For numerator 3, denominator 2 and
        // whole part 1 this gives (1*2 + 1)/2; for -3, 2 and -1 it gives -((1*2 + 1)/2), with the
        // sign moved outside. A zero whole part returns the same instance.
        Expression result = val1;
        IntegerValue whole = val1.getWholePart();
        int signum = whole.signum();
        if (signum != 0) {
            // a b/c ==> (a * c + b) / c
            IntegerValue denominator = new IntegerValue(val1.getDenominator());
            IntegerValue newNumerator = new IntegerValue(val1.getNumerator().subtract(whole.bigIntegerValue().multiply(val1.getDenominator())));
            if (signum > 0) {
                AddFunction bin = new AddFunction(new Multiply(whole.stripLabel(), denominator), newNumerator);
                result = new Divide(bin, denominator);
            } else {
                AddFunction bin = new AddFunction(new Multiply(whole.negate(), denominator), newNumerator.negate());
                result = new Negate(new Divide(bin, denominator));
            }
        }

        return result;
    }

    /**
     * Simplify an operand
     * @return the new operand
     */
    protected Expression simplifyValue(Value val1) {
        // Labels are stripped by rebuilding integers and fractions from their numbers, which also
        // yields a new instance that counts as a change; mixed fractions, decimals and complex
        // numbers go to their own helpers, and any other value returns unchanged.
        Expression result = val1;

        if (val1 instanceof MixedFraction) {
            result = splitRational((MixedFraction)val1);

        } else if (val1 instanceof Fraction) {
            Fraction c = (Fraction)val1;
            if (c.getNumeratorLabel() != null) {
                val1 = new Fraction(c.getNumerator(), c.getDenominator());
                result = val1;
            }

        } else if (val1 instanceof IntegerValue) {
            IntegerValue c = (IntegerValue)val1;
            if (c.getLabel() != null) {
                val1 = new IntegerValue(c.bigIntegerValue());
                result = val1;
            }

        } else if (val1 instanceof DecimalValue) {
            result = simplifyDecimal((DecimalValue)val1);

        } else if (val1 instanceof ComplexNumber) {
            result = simplifyComplex((ComplexNumber)val1);
        }

        return result;
    }

    /**
     * Simplify a power operation.
     * @return the new expression, or null if no change
     */
    protected Expression simplifyPower(Value base, IntegerValue power) {
        // Works only for a positive index of at most ten bits, 1 to 1023, and returns null when
        // nothing applies, including when primeFactors gives null.
        Expression result = null;

        if (power.bigIntegerValue().bitLength() <= 10 && power.signum() > 0) {
            if (base instanceof IntegerValue) {
                int[] factors = Factorization.primeFactors(base);

                if (factors != null) {
                    // pull out every prime factor whose count reaches the root
                    int p = power.bigIntegerValue().intValue();
                    int multiplier = 1;
                    for (int i = 0; i < factors.length; i += 2) {
                        int count = factors[i+1] / p;
                        if (count > 0) {
                            for (int j = 0; j < count; j++) {
                                multiplier *= factors[i];
                            }
                            factors[i+1] -= count * p;
                        }
                    }
                    Numeric value = Factorization.productOfFactors(factors, 1);

                    // Nothing left under the root: a positive base gives the multiplier, e.g.
                    // index 3 on the pair (2,3) gives 2. A negative base gives -multiplier for an
                    // odd index and, for an even index, a RadicalTerm of -1 times the multiplier.
                    if (value.matches(IntegerValue.ONE)) {
                        if (base.signum() < 0) {
                            if (p % 2 == 0) {
                                // even root of a negative number
                                us.evveno.algebra.poly.Expression poly = new RadicalTerm(IntegerValue.ONE.negate(), power);
                                if (multiplier != 1) {
                                    poly = poly.multiplyBy(new IntegerValue(multiplier));
                                }

                                result = poly.toGeneric();
                            } else {
                                result = new IntegerValue(-multiplier);
                            }
                        } else {
                            result = new IntegerValue(multiplier);
                        }
                    } else {
                        // e.g. 2 ^ (1/2) => sqrt(2)
                        if (base.signum() < 0) {
                            // Otherwise the remaining product, negated for a negative base
                            // whatever the index, becomes a RadicalTerm with the multiplier as
                            // coefficient.
                            value = value.negative();
                        }

                        us.evveno.algebra.poly.Expression poly = new RadicalTerm(value, power);
                        if (multiplier != 1) {
                            poly = poly.multiplyBy(new IntegerValue(multiplier));
                        }

                        result = poly.toGeneric();
                    }
                }

            } else if (base instanceof Fraction) {

                Fraction c = (Fraction)base;

                // A fraction that simplified() reduces, judged by identity, is retried in reduced
                // form; otherwise numerator and denominator are rooted separately and both must
                // succeed.
                Numeric c2 = c.simplified();
                if (c2 != c) {
                    // re-run with the reduced value
                    result = simplifyPower(c2, power);

                } else {
                    BigInteger numerator = c.getNumerator();
                    BigInteger denominator = c.getDenominator();
                    Expression aa = simplifyPower(new IntegerValue(numerator), power);
                    Expression bb = simplifyPower(new IntegerValue(denominator), power);

                    if (aa != null && bb != null) {
                        // check special case for radicals
                        if (aa instanceof RadicalTerm && bb instanceof RadicalTerm) {
                            RadicalTerm aar = (RadicalTerm)aa;
                            RadicalTerm bbr = (RadicalTerm)bb;
                            // Same surd instance on both sides, compared by identity: with both
                            // coefficients 1 null is returned, otherwise the top is multiplied by
                            // the reciprocal of the bottom.
                            if (aar.getSurd() == bbr.getSurd()) {
                                if (aar.getCoefficient().matches(IntegerValue.ONE)
                                        && bbr.getCoefficient().matches(IntegerValue.ONE)) {
                                    return null;
                                }
                                return aar.multiply(bbr.reciprocal());
                            }
                        }
                        // Otherwise the two results are shown as a Divide.
                        result = new Divide(aa, bb);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Add two operands.
     * @return the final expression
     * @throws CalcException if an operand type is not supported
     */
    protected Expression combineOperands(Value a, Value b) throws CalcException {

        // Cases are chosen by the left type first and then the right; every unsupported pair, such
        // as a Fraction plus a DecimalValue, throws CalcException, which emitSimplified catches
        // before falling back to numeric evaluation. Mixed cases come back as unevaluated steps
        // for the next simplifyTree call to finish.
        Expression result;
        if (a instanceof IntegerValue) {
            IntegerValue val1 = (IntegerValue)a;
            if (b instanceof IntegerValue) {
                result = val1.add((IntegerValue)b);

            } else if (b instanceof Fraction) {
                // a + c/d = ((a*d)+c)/d
                Fraction c = (Fraction)b;
                IntegerValue denom = new IntegerValue(c.getDenominator());
                // buildSum shows a negative numerator as a subtraction: 2 + 3/4 gives (2*4 + 3)/4
                // and 2 + (-3/4) gives (2*4 - 3)/4.
                Expression num = buildSum(new Multiply(val1, denom),
                        new IntegerValue(c.getNumerator()));

                result = new Divide(num, denom);

            } else if (b instanceof ComplexNumber) {
                // val + (real + iimag) = (real + val) + iimag
                ComplexNumber val2 = (ComplexNumber)b;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                // Adding to a purely imaginary number just supplies the missing real part;
                // otherwise the integer goes through real.coerce and is added to the real part.
                if (real.signum() == 0) {
                    result = new ComplexNumber(val1, imag);
                } else {
                    result = new ComplexNumber(real.coerce(val1).add(real), imag);
                }

            } else if (b instanceof DecimalValue) {
                result = val1.add((DecimalValue)b);

            } else {
                throw new CalcException("Unexpected right value: "+ b);
            }

        } else if (a instanceof Fraction) {
            Fraction val1 = (Fraction)a;
            BigInteger denom1 = val1.getDenominator();
            if (b instanceof IntegerValue) {
                // c/d + a = (c+(a*d))/d
                IntegerValue val2 = (IntegerValue)b;
                IntegerValue denom = new IntegerValue(denom1);
                BinaryExpression num;
                // A negative integer is shown as subtracted: 3/4 + (-2) gives (3 - 2*4)/4, while
                // 3/4 + 2 gives (3 + 2*4)/4.
                if (val2.signum() < 0) {
                    num = new Subtract(new IntegerValue(val1.getNumerator()), new Multiply(val2.negate(), denom));
                } else {
                    num = new AddFunction(new IntegerValue(val1.getNumerator()), new Multiply(val2, denom));
                }
                result = new Divide(num, denom);

            } else if (b instanceof Fraction) {
                Fraction val2 = (Fraction)b;
                BigInteger denom2 = val2.getDenominator();
                BigInteger gcd = denom1.gcd(denom2);
                // When the denominators share a factor, equal ones just add numerators, so 1/6 +
                // 5/6 gives (1 + 5)/6. Unequal ones are each expanded to the least common
                // denominator: for 1/4 + 1/6 the gcd is 2, factor1 is 6/2 = 3 and factor2 is 4/2 =
                // 2, giving (1*3)/(4*3) + (1*2)/(6*2). A factor of one leaves that fraction as it
                // was.
                if (gcd.compareTo(BigInteger.ONE) > 0) {
                    if (denom1.equals(denom2)) {
                        // a/b + c/b = (a+c)/b
                        Expression num = buildSum(new IntegerValue(val1.getNumerator()), new IntegerValue(val2.getNumerator()));
                        result = new Divide(num, new IntegerValue(denom1));
                    } else {
                        // expand both fractions to the common denominator
                        IntegerValue factor1 = new IntegerValue(denom2.divide(gcd));
                        IntegerValue factor2 = new IntegerValue(denom1.divide(gcd));
                        Expression left = !factor1.matches(IntegerValue.ONE)
                                ? new Divide(new Multiply(new IntegerValue(val1.getNumerator()), factor1), new Multiply(new IntegerValue(denom1), factor1))
                                : val1;
                        Expression right = !factor2.matches(IntegerValue.ONE)
                                ? new Divide(new Multiply(new IntegerValue(val2.getNumerator()), factor2), new Multiply(new IntegerValue(denom2), factor2))
                                : val2;
                        result = new AddFunction(left, right);
                    }
                } else {
                    // a/b + c/d = ((ad)+(bc))/(bd)
                    IntegerValue d1 = new IntegerValue(denom1);
                    IntegerValue d2 = new IntegerValue(denom2);
                    Multiply left = new Multiply(new IntegerValue(val1.getNumerator()), d2);
                    BigInteger num2 = val2.getNumerator();
                    BinaryExpression num;
                    // With a negative first denominator the second product is written with the
                    // other numerator's sign flipped under a Subtract.
                    if (d1.signum() < 0) {
                        num = new Subtract(left, new Multiply(d1, new IntegerValue(num2.negate())));
                    } else {
                        num = new AddFunction(left, new Multiply(d1, new IntegerValue(num2)));
                    }
                    result = new Divide(num, new Multiply(d1, d2));
                }

            } else if (b instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)b;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                if (real.signum() == 0) {
                    result = new ComplexNumber(val1, imag);
                } else {
                    result = new ComplexNumber(real.coerce(val1).add(real), imag);
                }

            } else {
                throw new CalcException("Unexpected right value: "+ b);
            }

        } else if (a instanceof ComplexNumber) {
            ComplexNumber val1 = (ComplexNumber)a;
            Numeric real1 = val1.getReal();
            Numeric imag1 = val1.getImag();

            if (b instanceof IntegerValue) {
                // (real + iimag) + val = (real + val + iimag)
                result = new ComplexNumber(real1.add((IntegerValue)b), imag1);

            } else if (b instanceof Fraction) {
                // The fraction goes through coerce before it is added to the real part; the
                // imaginary part is kept.
                Fraction val2 = (Fraction)b;
                result = new ComplexNumber(val2.coerce(real1).add(val2), imag1);

            } else if (b instanceof ComplexNumber) {
                // (real1 + iimag1) + (real2 + iimag2) = (real1+real2) + i(imag1+imag2)
                ComplexNumber val2 = (ComplexNumber)b;
                Numeric real2 = val2.getReal();
                Numeric imag2 = val2.getImag();
                // Each part is coerced and added separately.
                result = new ComplexNumber(real2.coerce(real1).add(real2), imag2.coerce(imag1).add(imag2));

            } else {
                throw new CalcException("Unexpected right value: "+ b);
            }

        } else {
            throw new CalcException("Unexpected left value: "+ a);
        }

        return result;
    }

    /**
     * emit first mathScript simplification
     */
    protected void emitSimplified(Expression expr, ExpressionSet result, CalcContext context) {
        // A plain value goes straight to emitTerm. Any other expression is rebuilt once, and the
        // rebuilt form is added only when it prints differently, so a rebuild that changes nothing
        // visible does not repeat the input; the step loop then starts from the rebuilt form.
        try {
            if (expr instanceof Value) {
                emitTerm((Value)expr, result, context);
            } else {
                Expression rebuilt = rebuildNode(expr, context);
                if (!rebuilt.toString().equals(expr.toString())) {
                    result.addUnique(rebuilt);
                }
                emitReduced(rebuilt, result, context);
            }

        } catch (CalcException e) {
            // Items added before the failure stay in the set; the numeric value of the original
            // expression is appended after them.
            log.log(Level.FINE, "", e);

            // evaluate it and add result to emitter
            emitNumeric(expr, result, context);
        }
    }

    /**
     * Writes a polynomial as a product of factors built from its roots in its first variable.
     * Nothing is added unless coefficientOf for that variable compares above one, or when solving
     * yields no roots or an UnknownExpression first. Each root r gives x - r, a zero root gives x,
     * equal neighbouring roots become powers, and with more than two roots a complex root and its
     * conjugate merge into one real quadratic. The leading constant multiplies the front, and the
     * product is added as exact or put in place of the last item as an approximation.
     */
    protected void emitFactored(MonomialSum expr, ExpressionSet result) throws CalcException {
        Variable variable = (Variable)expr.termKeys().iterator().next();
        if (expr.coefficientOf(variable).compareValue(IntegerValue.ONE) <= 0) {
            return;
        }

        expr.markShared();

        // Solved with a new CalcContext rather than the caller's, and the returned list is
        // simplified without settings before its terms are read.
        DelimitedList list = simplifier.solveSystem(expr, variable, new CalcContext());
        list.simplify((GraphSettings)null);
        List<Expression> roots = list.getResolvedTerms();
        int count = roots.size();
        if (count <= 0 || roots.get(0) instanceof UnknownExpression) {
            return;
        }

        // pair complex conjugate roots into quadratic factors
        boolean reduce = count > 2;
        Expression[] items = new Expression[count];
        List<Expression> factors = new ArrayList<Expression>();

        // strict comes from the solver's list; perhapsRounded starts equal to it and is also set
        // when a checked root fails to make the polynomial zero.
        boolean strict = list.isStrict();
        boolean perhapsRounded = strict;
        for (int i = 0; i < count; i++) {
            Expression term = roots.get(i);
            if (term instanceof Value) {
                items[i] = term;

            } else {
                // A root that is not a Value is simplified; if still not one, it is evaluated,
                // rounded with roundResult and substituted back into the polynomial, and a
                // non-zero residue marks the factors as possibly rounded. An evaluation error
                // keeps whatever items[i] held at that point.
                items[i] = term.simplify();
                if (!(items[i] instanceof Value)) {
                    // check if the polynomial evaluates to zero at the root
                    try {
                        CalcContext context = new CalcContext();
                        items[i] = simplifier.roundResult(term.evaluate(context), strict);
                        context.assign(variable, items[i]);
                        if (!RealMath.isZero((Expression)expr.evaluate(context))) {
                            perhapsRounded = true;
                        }
                    } catch (CalcException e) {
                        // ignore
                    }
                }
            }
        }

        // For exactly three possibly rounded roots the cubic is solved again numerically, each
        // root is rounded strictly and the roots are sorted with ComplexNumber.COMPARATOR; the
        // flag is cleared only if every new root makes the polynomial evaluate to zero.
        if (perhapsRounded && count == 3) {
            Value[] newRoots = simplifier.solveRoots(expr, (us.evveno.expr.Variable)variable, count);
            for (int i = 0; i < count; i++) {
                newRoots[i] = simplifier.roundResult(newRoots[i], true);
            }

            Arrays.sort(newRoots, ComplexNumber.COMPARATOR);
            for (int i = 0; i < count; i++) {
                items[i] = newRoots[i];
            }

            CalcContext context2 = new CalcContext();
            boolean allZero = true;
            for (int i = 0; i < count; i++) {
                context2.assign(variable, items[i]);
                if (!RealMath.isZero((Expression)expr.evaluate(context2))) {
                    allZero = false;
                }
            }
            perhapsRounded = !allZero;
        }

        for (int i = 0; i < count; i++) {
            // Null entries are conjugates already merged into an earlier quadratic factor.
            if (items[i] == null) {
                continue;
            }

            Expression orig;
            if (RealMath.isZero(items[i])) {
                orig = variable;

            } else if (reduce && items[i] instanceof ComplexNumber) {
                ComplexNumber root = (ComplexNumber)items[i];
                orig = null;
                for (int k = i + 1; k < count; k++) {
                    Expression other = items[k];
                    if (other instanceof ComplexNumber) {
                        ComplexNumber root2 = (ComplexNumber)other;
                        // Two roots count as conjugates when the distance between r and the
                        // conjugate of the other, divided by the magnitude of r, is below 1e-15.
                        if (AbsFunction.complexMagnitude((ComplexNumber)root.subtract(root2.conjugate()))
                                / AbsFunction.complexMagnitude(root) < 1e-15) {
                            // (x - r)(x - conj(r)) = x^2 - 2 Re(r) x + r*conj(r)
                            MonomialSum square = new MonomialSum().addTerm(new Monomial().multiplyPower(variable, IntegerValue.TWO));
                            // The linear coefficient is -2 times the real part: for r = 1+2i the
                            // quadratic starts x^2 - 2x, and r times its conjugate 1-2i gives the
                            // constant 5.
                            Numeric linear = root.getReal().multiply(IntegerValue.TWO).negative();
                            MonomialSum quadratic = square.addTerm(new Monomial(linear.simplified()).multiplyPower(variable, IntegerValue.ONE));
                            // The constant is rounded and reduced to its real part, since the
                            // product of conjugates has no imaginary part beyond rounding.
                            Value product = simplifier.roundResult(root.multiply(root2), strict);
                            if (product instanceof ComplexNumber) {
                                product = ((ComplexNumber)product).getReal();
                            }
                            String s = product.toString();
                            // A printed form with twelve zeros or nines after the point is rounded
                            // to thirteen significant digits: 5.0000000000001 becomes
                            // 5.000000000000, has no fractional digits once trailing zeros are
                            // stripped, and is stored as the integer 5; a value that keeps
                            // fractional digits becomes a DecimalValue, and values of other types
                            // are not changed.
                            if (s.contains(".000000000000") || s.contains(".999999999999")) {
                                BigDecimal decimal = null;
                                if (product instanceof DecimalValue) {
                                    decimal = ((DecimalValue)product).bigDecimalValue().round(mathContext);
                                } else if (product instanceof DoubleValue) {
                                    double value = ((DoubleValue)product).doubleValue();
                                    decimal = new BigDecimal(Double.toString(value), mathContext);
                                }
                                if (decimal != null) {
                                    if (decimal.stripTrailingZeros().scale() <= 0) {
                                        product = new IntegerValue(decimal.toBigInteger());
                                    } else {
                                        product = new DecimalValue(decimal);
                                    }
                                }
                            }
                            orig = quadratic.plus(new Monomial(product)).simplify();
                            if (orig instanceof MonomialSum) {
                                orig = ((MonomialSum)orig).markShared();
                            } else if (orig instanceof us.evveno.algebra.poly.Expression) {
                                orig = ((us.evveno.algebra.poly.Expression)orig).toGeneric();
                            }
                            // The partner is cleared so the later pass skips it, and the search
                            // stops at the first match.
                            items[k] = null;
                            break;
                        }
                    }
                }
                // A complex root with no partner still gets a plain linear factor.
                if (orig == null) {
                    orig = buildDifference(variable, items[i]);
                }
            } else {
                orig = buildDifference(variable, items[i]);
            }

            // A root equal to the one before raises the last factor instead of adding a new one: x
            // - 2 seen twice becomes (x - 2)^2 and a third time (x - 2)^3, the new exponent being
            // the existing Power's exponent plus one.
            if (i > 0 && items[i].matches(items[i-1])) {
                int j = factors.size() - 1;
                Expression last = factors.get(j);
                if (last instanceof Power) {
                    last = new Power(orig, ((IntegerValue)((Power)last).getRight()).add(IntegerValue.ONE));
                } else {
                    last = new Power(orig, IntegerValue.TWO);
                }
                factors.set(j, last);

            } else {
                factors.add(orig);
            }
        }

        // multiply by the coefficient of the highest term
        us.evveno.algebra.poly.Expression c = expr.termList().get(0).getConstant();
        Expression result1 = factors.get(0);
        if (!RealMath.isOne(c)) {
            if (c.toString().equals("-1")) {
                result1 = new Negate(result1);
            } else {
                result1 = new Multiply(c, result1);
            }
        }

        // Remaining factors are multiplied left to right onto the first.
        for (int i = 1; i < factors.size(); i++) {
            result1 = new Multiply(result1, factors.get(i));
        }
        // If the product simplifies to something matching the polynomial, it is treated as exact
        // after all.
        if (perhapsRounded) {
            Expression need = result1.simplify();
            if (need.matches(expr)) {
                perhapsRounded = false;
            }
        }

        // A possibly rounded product takes the place of the last item as an ApproxOp; otherwise it
        // is added as an exact step.
        if (perhapsRounded) {
            replaceLastTerm(result, result1);
        } else {
            result.addUnique(result1);
        }
    }

    /**
     * A sum without variables is evaluated numerically; a univariate one with at least two terms
     * is factored; any other sum adds nothing.
     */
    protected void emitPolynomial(MonomialSum expr, ExpressionSet result, CalcContext context) throws CalcException {
        if (expr.termKeys().isEmpty()) {
            emitNumeric(expr, result, context);
        } else if (expr.termCount() > 1 && PolyOps.isUnivariatePolynomial(expr)) {
            emitFactored(expr, result);
        }
    }

    /**
     * Replace the last item with a new item and mark it as approximate.
     * @param result the set
     * @param expr the expression to replace the last item with
     */
    protected void replaceLastTerm(ExpressionSet result, Expression expr) {
        // Expects at least one item in the set. The removed last item and expr are wrapped
        // together in one ApproxOp and added back, so the chain ends in that pair rather than in a
        // separate item.
        List<Expression2> list = result.getItems();
        Expression2 orig = list.remove(list.size() - 1);
        result.addUnique(new ApproxOp(orig, expr));
    }

    /**
     * Adds the simplified parts when either part changed, then a mixed-number form when a fraction
     * part passes isProper, then a form with fraction parts converted by RealMath.toValue. That
     * last form replaces the previous item as an approximation when a converted part times its
     * denominator does not compare equal to the numerator.
     */
    protected void emitComplex(ComplexNumber val, ExpressionSet result) {
        Numeric approxImag = null;
        boolean emitApprox = true;
        Numeric real1 = val.getReal();
        Numeric imag = val.getImag();
        Numeric real = real1.simplified();
        Numeric imag1 = imag.simplified();

        if (real != real1 || imag1 != imag) {
            result.addUnique(new ComplexNumber(real, imag1));
        }

        // check for mixed numbers
        boolean realIsFraction;
        Numeric real2;
        boolean approx;
        boolean emitMixed;
        if (real instanceof Fraction) {
            Fraction c = (Fraction)real;
            if (isProper(c)) {
                // a/b --> a b/c
                real2 = new MixedFraction(c);
                emitMixed = true;
            } else {
                real2 = real;
                emitMixed = false;
            }

            // calculate approximate real part
            if (c.getDenominator().signum() != 0) {
                real = RealMath.toValue(c);
                approx = real.multiply(new IntegerValue(c.getDenominator())).compareValue(new IntegerValue(c.getNumerator())) != 0;
                realIsFraction = true;
            } else {
                realIsFraction = false;
                approx = false;
                real = null;
            }
        } else {
            approx = false;
            emitMixed = false;
            realIsFraction = false;
            real2 = real;
        }

        if (imag1 instanceof Fraction) {
            Fraction c = (Fraction)imag1;
            if (isProper(c)) {
                // a/b --> a b/c
                imag1 = new MixedFraction(c);
                emitMixed = true;
            }

            // calculate approximate imaginary part
            if (c.getDenominator().signum() != 0) {
                approxImag = RealMath.toValue(c);
                if (approxImag.multiply(new IntegerValue(c.getDenominator())).compareValue(new IntegerValue(c.getNumerator())) != 0) {
                    approx = true;
                }
            } else {
                emitApprox = false;
            }
        } else {
            // An imaginary part that is not a fraction is used as it is, and the converted form is
            // then added only when the real part was a fraction.
            approxImag = imag1;
            emitApprox = realIsFraction;
        }
        if (emitMixed) {
            result.addUnique(new ComplexNumber(real2, imag1));
        }

        if (emitApprox) {
            if (approx) {
                replaceLastTerm(result, new ComplexNumber(real, approxImag));
            } else {
                result.addUnique(new ComplexNumber(real, approxImag));
            }
        }
    }

    /**
     * Shows how a fraction reduces, then its mixed-number form and a converted value. For 6/8 with
     * a gcd of 2 it adds (3*2)/(4*2), then the reduced 3/4; a reduced value that is not a Fraction
     * ends the method there. The value from RealMath.toValue replaces the last item as an
     * approximation when, multiplied by the denominator, it does not compare equal to the
     * numerator.
     */
    protected void emitRational(Fraction val2, ExpressionSet result) {
        Numeric val1 = val2.simplified();
        if (val1 != val2) {
            BigInteger gcd = val2.gcd();
            // The factored step needs a gcd above one and a non-zero reduced value.
            if (gcd.signum() > 0 && !gcd.equals(BigInteger.ONE) && val1.signum() != 0) {
                // show the common factor of numerator and denominator
                BigInteger n2 = val2.getNumerator();
                BigInteger q2 = val2.getDenominator();
                // With a negative denominator the gcd is negated so its cofactor there is
                // positive: 6/-8 shows (-3*-2)/(4*-2).
                if (q2.signum() < 0) {
                    gcd = gcd.negate();
                }

                IntegerValue gcdExpr = new IntegerValue(gcd);
                Expression n2Expr;
                // A side equal to the gcd is shown as the bare number, e.g. 2/6 gives 2/(3*2); the
                // step is skipped when both sides are bare.
                if (n2.equals(gcd)) {
                    n2Expr = new IntegerValue(n2);
                } else {
                    n2Expr = new Multiply(new IntegerValue(n2.divide(gcd)), gcdExpr);
                }

                Expression q2Expr;
                if (q2.equals(gcd)) {
                    q2Expr = new IntegerValue(q2);
                } else {
                    q2Expr = new Multiply(new IntegerValue(q2.divide(gcd)), gcdExpr);
                }

                if (!(n2Expr instanceof IntegerValue && q2Expr instanceof IntegerValue))
                    result.addUnique(new Divide(n2Expr, q2Expr));
            }

            result.addUnique(val1);
            if (!(val1 instanceof Fraction))
                return;

            val2 = (Fraction) val1;
        }

        // The reduced fraction gets a mixed form when isProper holds, e.g. 7/2.
        if (isProper(val2)) {
            result.addUnique(new MixedFraction(val2));
        }

        // approximate value
        if (val2.getDenominator().signum() != 0) {
            Numeric approx = RealMath.toValue(val2);
            boolean exact = approx.multiply(new IntegerValue(val2.getDenominator())).compareValue(new IntegerValue(val2.getNumerator())) == 0;
            if (!exact) {
                replaceLastTerm(result, approx);
            } else {
                result.addUnique(approx);
            }
        }
    }

    /**
     * Factors the integer with its sign through rootOfFactors; a result that is not a bare
     * IntegerValue is added and then passed to emitSimplified, which adds the steps of evaluating
     * that expression. A null factor array adds nothing.
     */
    protected void emitIntegerFactors(IntegerValue val, ExpressionSet result, CalcContext context) {
        // a prime yields a plain integer and is not emitted
        int[] factors = Factorization.primeFactors(val);
        if (factors != null) {
            Expression factor = Factorization.rootOfFactors(factors, val.signum());

            if (!(factor instanceof IntegerValue)) {
                result.addUnique(factor);

                // simplify the factor!
                emitSimplified(factor, result, context);
            }
        }
    }

    /**
     * Only fractions and complex numbers get extra forms here; integers, decimals and other values
     * add nothing.
     */
    protected void emitValue(Value val, ExpressionSet result) {
        if (val instanceof Fraction) {
            emitRational((Fraction)val, result);

        } else if (val instanceof ComplexNumber) {
            emitComplex((ComplexNumber)val, result);
        }
    }

    /**
     * True exactly when the absolute numerator is at least the denominator and the denominator is
     * non-zero: 7/2 and 2/2 give true, 1/2 and 5/0 give false. The emit methods use it to decide
     * whether to add a MixedFraction.
     */
    protected boolean isProper(Fraction c) {
        BigInteger b = c.getNumerator();
        BigInteger q = c.getDenominator();
        if (!(b.abs().compareTo(q) >= 0) || q.signum() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuild an expression.
     * @param node the initial expression node
     * @return the final expression
     */
    protected Expression rebuildNode(Expression node, CalcContext context) {
        // A single pass before the step loop: bound names are replaced by their expressions,
        // percentages become fractions or products with 1/100, a percentage added or subtracted
        // becomes a multiplication, factorials of 3 to 10 become explicit products, and values
        // lose labels through simplifyValue. Parents are rebuilt only when a child changed by
        // identity, and Parenthesized groups are kept around their rebuilt content.
        Expression result = node;
        if (node instanceof BinaryNode) {
            BinaryNode bin = (BinaryNode)node;
            Expression left = (Expression)bin.getLeft();
            Expression right = (Expression)bin.getRight();
            Expression left2 = rebuildNode(left, context);
            Expression right2 = rebuildNode(right, context);
            if (left != left2 || right != right2) {
                // The percentage forms are tested before the plain add and subtract cases.
                if (node instanceof PercentAdd) {
                    // x + y% ==> x * (100 + y)%
                    Expression right3;
                    // x + 5% becomes a product with 105/100 when the rebuilt percentage is a
                    // Fraction with numerator 5 over 100, since 100 is added to its numerator. A
                    // right side that did not become a Fraction is wrapped as the percentage of
                    // 100 plus the original operand.
                    if (right2 instanceof Fraction) {
                        Fraction r = (Fraction)right2;
                        right3 = new Fraction(r.getNumerator().add(BigInteger.valueOf(100L)), r.getDenominator());
                    } else {
                        Expression e = ((Percent)right).getOperand();
                        right3 = new Percent(buildSum(new IntegerValue(100L), e));
                    }
                    result = new Multiply(left2, right3);

                } else if (node instanceof AddFunction) {
                    result = buildSum(left2, right2);

                } else if (node instanceof PercentSubtract) {
                    // x - y% ==> x * (100 - y)%
                    Expression right3;
                    // x - 5% becomes x*((100 - 5)/100) in the same way, with the difference shown
                    // rather than computed.
                    if (right2 instanceof Fraction) {
                        Fraction r = (Fraction)right2;
                        right3 = new Divide(buildDifference(new IntegerValue(100L), new IntegerValue(r.getNumerator())), new IntegerValue(r.getDenominator()));
                    } else {
                        Expression e = ((Percent)right).getOperand();
                        right3 = new Percent(buildDifference(new IntegerValue(100L), e));
                    }
                    result = new Multiply(left2, right3);

                } else if (node instanceof Subtract) {
                    result = buildDifference(left2, right2);

                } else if (node instanceof Multiply) {
                    Multiply rawFan = (Multiply)node;
                    // Prefix flags of products and quotients are carried over, and two integer
                    // children of a division become a Fraction as in simplifyTree.
                    result = new Multiply(left2, right2, rawFan.isPrefix());

                } else if (node instanceof Divide) {
                    if (left2 instanceof IntegerValue && right2 instanceof IntegerValue) {
                        result = new Fraction((IntegerValue)left2, (IntegerValue)right2);
                    } else {
                        Divide rawSent = (Divide)node;
                        result = new Divide(left2, right2, rawSent.isPrefix());
                    }
                } else if (node instanceof Power) {
                    result = new Power(left2, right2);
                }
            }
        } else if (node instanceof UnaryNode) {
            UnaryNode una = (UnaryNode)node;
            Object item = una.getOperand();
            if (item instanceof Expression) {
                Expression fex = (Expression)item;
                Expression fex2 = rebuildNode(fex, context);
                if (una instanceof Percent) {
                    if (fex2 instanceof IntegerValue) {
                        result = new Fraction((IntegerValue)fex2, new IntegerValue(100L));
                    } else {
                        result = new Multiply(fex2, new Fraction(1, 100));
                    }
                } else if (una instanceof Factorial) {
                    // An integer from 3 to 10 is written as a product starting with 2*3, e.g. 5!
                    // becomes ((2*3)*4)*5; 1!, 2! and anything above 10 stay factorials. This test
                    // comes before the unchanged-operand check, so an unchanged 5! is still
                    // expanded.
                    boolean reduce = false;
                    // convert to product
                    if (fex2 instanceof IntegerValue) {
                        BigInteger f = ((IntegerValue)fex2).bigIntegerValue();
                        if (f.signum() > 0) {
                            if (f.compareTo(BigInteger.TEN) <= 0) {
                                int i = f.intValue();
                                if (i > 2) {
                                    Expression factorialProduct = new Multiply(IntegerValue.TWO, IntegerValue.THREE);
                                    for (int n = 4; n <= i; n++) {
                                        factorialProduct = new Multiply(factorialProduct, new IntegerValue(n));
                                    }
                                    result = factorialProduct;
                                    reduce = true;
                                }
                            }
                        }
                    }

                    if (!reduce) {
                        if (item == fex2) {
                            result = node;
                        } else {
                            result = new Factorial(fex2);
                        }
                    }

                } else if (item == fex2) {
                    // For the remaining unary kinds an unchanged operand keeps the node; a changed
                    // one is rebuilt only for Negate and Root, where indices 2 and 3 get
                    // SqrtFunction and CbrtFunction.
                    result = node;

                } else if (una instanceof Negate) {
                    result = new Negate(fex2);

                } else if (una instanceof Root) {
                    Root root1 = (Root)una;
                    Expression pow = root1.getExponent();
                    if (pow.matches(IntegerValue.TWO)) {
                        result = new SqrtFunction(fex2);
                    } else if (pow.matches(IntegerValue.THREE)) {
                        result = new CbrtFunction(fex2);
                    } else {
                        result = new Root(fex2, pow);
                    }
                }
            }
        } else if (node instanceof Value) {
            // Values go through simplifyValue, which splits mixed fractions, turns decimals into
            // exact forms and strips labels.
            result = simplifyValue((Value)node);

        } else if (node instanceof Parenthesized) {
            Expression p = ((Parenthesized)node).getInner();
            Expression q = rebuildNode(p, context);
            if (p != q) {
                result = new Parenthesized(q);
            }

        } else if (node instanceof Binding) {
            // A Binding with no expression set stays as it is.
            Expression expr = ((Binding)node).getExpression();
            if (expr != null) {
                result = expr;
            }
        }

        return result;
    }

    /**
     * Simplify based on expression.
     * @param expr the outer node to reduce
     * @param result the set to store results
     * @throws CalcException if an arithmetic error occurs
     */
    protected void emitReduced(Expression expr, ExpressionSet result, CalcContext context) throws CalcException {
        // Calls simplifyTree until it hands back the same instance, adding each new form. A form
        // that prints the same as the previous one is not added, and more than ten such silent
        // steps in a row end the loop; count resets whenever the text changes. The last tree
        // reached, orig, then decides which extra forms are emitted.
        int count = 0;
        Expression orig = expr;
        Expression last = simplifyTree(expr, context);
        while (last != orig) {
            // check for identical values
            if (!orig.toString().equals(last.toString())) {
                result.addUnique(last);
                count = 0;
            } else if (++count > 10) {
                break;
            }
            Expression current = simplifyTree(last, context);
            orig = last;
            last = current;
        }

        // A final Value gets its fraction or complex forms, a MonomialSum may be factored, and
        // anything else is evaluated numerically.
        if (orig instanceof Value) {
            emitValue((Value)orig, result);
        } else if (orig instanceof MonomialSum) {
            emitPolynomial((MonomialSum)orig, result, context);
        } else {
            emitNumeric(orig, result, context);
        }

    }

    /**
     * Attempt to calculate an exact or approximate numeric value.
     */
    protected void emitNumeric(Expression orig, ExpressionSet result, CalcContext context) {
        // fallback - evaluate it and add result to emitter
        try {
            // The constant from MathService is added; an evaluation error adds nothing.
            result.addUnique(simplifier.evaluateToConstant(orig, context));
        } catch (CalcException e) {
            // ignore
        }

    }

    /**
     * Entry for an input that is already a value. Integers are factored; mixed fractions, decimals
     * and complex numbers are first converted by their helper, the converted form added only when
     * the helper returned a new instance, and then run through the step loop. Other value types
     * add nothing.
     */
    protected void emitTerm(Value val, ExpressionSet result, CalcContext context) throws CalcException {
        if (val instanceof IntegerValue) {
            emitIntegerFactors((IntegerValue)val, result, context);

        } else if (val instanceof Fraction) {
            Expression val2 = val;
            if (val instanceof MixedFraction) {
                val2 = splitRational((MixedFraction)val);
                if (val2 != val) {
                    // add split number
                    result.addUnique(val2);
                }
            }
            emitReduced(val2, result, context);

        } else if (val instanceof DecimalValue) {
            Expression val2 = simplifyDecimal((DecimalValue)val);
            if (val2 != val) {
                // add split number
                result.addUnique(val2);
            }
            emitReduced(val2, result, context);

        } else if (val instanceof ComplexNumber) {
            Expression val2 = simplifyComplex((ComplexNumber)val);
            if (val2 != val) {
                // add split number
                result.addUnique(val2);
            }
            emitReduced(val2, result, context);
        }
    }

    /**
     * Subtract two operands.
     */
    protected Expression subtractOperands(Value e1, Value e2) throws CalcException {
        // Mirrors combineOperands case by case with subtraction, including the unsupported pairs
        // that throw; a decimal is supported only as an integer minus a DecimalValue, through
        // coercion.
        Expression result;
        if (e1 instanceof IntegerValue) {
            IntegerValue val1 = (IntegerValue)e1;
            if (e2 instanceof IntegerValue) {
                result = val1.subtract((IntegerValue)e2);

            } else if (e2 instanceof Fraction) {
                // a - c/d = ((a*d)-c)/d
                Fraction c = (Fraction)e2;
                IntegerValue denom = new IntegerValue(c.getDenominator());
                // 2 - 3/4 gives (2*4 - 3)/4; buildDifference turns a negative numerator into an
                // addition, so 2 - (-3/4) gives (2*4 + 3)/4.
                Expression num = buildDifference(new Multiply(val1, denom), new IntegerValue(c.getNumerator()));
                result = new Divide(num, denom);

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                // The imaginary part is negated, and with a zero real part the integer simply
                // becomes the real part: 2 - (0+3i) gives 2-3i.
                if (real.signum() == 0) {
                    result = new ComplexNumber(val1, imag.negative());
                } else {
                    result = new ComplexNumber(real.coerce(val1).subtract(real), imag.negative());
                }

            } else if (e2 instanceof DecimalValue) {
                result = e2.coerce(val1).subtract(e2);

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof Fraction) {
            Fraction val1 = (Fraction)e1;
            BigInteger denom1 = val1.getDenominator();
            if (e2 instanceof IntegerValue) {
                // c/d - a = (c-(a*d))/d
                IntegerValue val2 = (IntegerValue)e2;
                IntegerValue denom = new IntegerValue(denom1);
                BinaryExpression num;
                // 3/4 - 2 gives (3 - 2*4)/4 and 3/4 - (-2) gives (3 + 2*4)/4.
                if (val2.signum() < 0) {
                    num = new AddFunction(new IntegerValue(val1.getNumerator()), new Multiply(val2.negate(), denom));
                } else {
                    num = new Subtract(new IntegerValue(val1.getNumerator()), new Multiply(val2, denom));
                }
                result = new Divide(num, denom);

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                BigInteger denom2 = val2.getDenominator();
                BigInteger gcd = denom1.gcd(denom2);
                // With a shared factor, 5/6 - 1/6 gives (5 - 1)/6, while 1/4 - 1/6 expands to
                // (1*3)/(4*3) - (1*2)/(6*2).
                if (gcd.compareTo(BigInteger.ONE) > 0) {
                    if (denom1.equals(denom2)) {
                        // a/b - c/b = (a-c)/b
                        Expression num = buildDifference(new IntegerValue(val1.getNumerator()), new IntegerValue(val2.getNumerator()));
                        result = new Divide(num, new IntegerValue(denom1));
                    } else {
                        // expand both fractions to the common denominator
                        IntegerValue factor1 = new IntegerValue(denom2.divide(gcd));
                        IntegerValue factor2 = new IntegerValue(denom1.divide(gcd));
                        Expression left = !factor1.matches(IntegerValue.ONE)
                                ? new Divide(new Multiply(new IntegerValue(val1.getNumerator()), factor1), new Multiply(new IntegerValue(denom1), factor1))
                                : val1;
                        Expression right = !factor2.matches(IntegerValue.ONE)
                                ? new Divide(new Multiply(new IntegerValue(val2.getNumerator()), factor2), new Multiply(new IntegerValue(denom2), factor2))
                                : val2;
                        result = new Subtract(left, right);
                    }
                } else {
                    // a/b - c/d = ((ad)-(bc))/(bd)
                    IntegerValue d1 = new IntegerValue(denom1);
                    IntegerValue d2 = new IntegerValue(denom2);
                    Multiply left = new Multiply(new IntegerValue(val1.getNumerator()), d2);
                    BigInteger num2 = val2.getNumerator();
                    BinaryExpression num;
                    if (d1.signum() < 0) {
                        num = new AddFunction(left, new Multiply(d1, new IntegerValue(num2.negate())));
                    } else {
                        num = new Subtract(left, new Multiply(d1, new IntegerValue(num2)));
                    }
                    result = new Divide(num, new Multiply(d1, d2));
                }

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                if (real.signum() == 0) {
                    result = new ComplexNumber(val1, imag.negative());
                } else {
                    result = new ComplexNumber(real.coerce(val1).subtract(real), imag.negative());
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof ComplexNumber) {
            ComplexNumber val1 = (ComplexNumber)e1;
            Numeric real1 = val1.getReal();
            Numeric imag1 = val1.getImag();
            if (e2 instanceof IntegerValue) {
                result = new ComplexNumber(real1.subtract((IntegerValue)e2), imag1);

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                result = new ComplexNumber(val2.coerce(real1).subtract(val2), imag1);

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real2 = val2.getReal();
                Numeric imag2 = val2.getImag();
                // Parts are coerced and subtracted separately.
                result = new ComplexNumber(real2.coerce(real1).subtract(real2), imag2.coerce(imag1).subtract(imag2));

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else {
            throw new CalcException("Unexpected left value: " + e1);
        }
        return result;
    }

    /**
     * Multiply two operands.
     * @return the final expression
     * @throws CalcException if an operand type is not supported
     */
    protected Expression multiplyOperands(Value e1, Value e2) throws CalcException {
        // Integer and fraction products are returned as unevaluated steps: 2 * 3/4 gives (2*3)/4
        // and 1/2 * 3/5 gives (1*3)/(2*5). A real times a complex scales both parts, and any pair
        // with a DecimalValue other than an integer times a decimal throws CalcException.
        Expression result;
        if (e1 instanceof IntegerValue) {
            IntegerValue val1 = (IntegerValue)e1;
            if (e2 instanceof IntegerValue) {
                result = val1.multiply((IntegerValue)e2);

            } else if (e2 instanceof Fraction) {
                Fraction c = (Fraction)e2;
                IntegerValue denom = new IntegerValue(c.getDenominator());
                Multiply num = new Multiply(val1, new IntegerValue(c.getNumerator()));
                result = new Divide(num, denom);

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                // With a zero real part only the imaginary part is scaled, and the real part is
                // the integer zero.
                if (real.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, imag.coerce(val1).multiply(imag));
                } else {
                    result = new ComplexNumber(real.coerce(val1).multiply(real), imag.coerce(val1).multiply(imag));
                }

            } else if (e2 instanceof DecimalValue) {
                result = val1.multiply((DecimalValue)e2);

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof Fraction) {
            Fraction val1 = (Fraction)e1;
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                IntegerValue denom = new IntegerValue(val1.getDenominator());
                Multiply num = new Multiply(new IntegerValue(val1.getNumerator()), val2);
                result = new Divide(num, denom);

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                IntegerValue denom1 = new IntegerValue(val1.getDenominator());
                IntegerValue denom2 = new IntegerValue(val2.getDenominator());
                Multiply num = new Multiply(new IntegerValue(val1.getNumerator()), new IntegerValue(val2.getNumerator()));
                result = new Divide(num, new Multiply(denom1, denom2));

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                if (real.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, imag.coerce(val1).multiply(imag));
                } else {
                    result = new ComplexNumber(real.coerce(val1).multiply(real), imag.coerce(val1).multiply(imag));
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof ComplexNumber) {
            ComplexNumber val1 = (ComplexNumber)e1;
            Numeric real1 = val1.getReal();
            Numeric imag1 = val1.getImag();
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                if (real1.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, val2.coerce(imag1).multiply(val2));
                } else {
                    result = new ComplexNumber(val2.coerce(real1).multiply(val2), val2.coerce(imag1).multiply(val2));
                }

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                if (real1.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, val2.coerce(imag1).multiply(val2));
                } else {
                    result = new ComplexNumber(val2.coerce(real1).multiply(val2), val2.coerce(imag1).multiply(val2));
                }

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real2 = val2.getReal();
                Numeric imag2 = val2.getImag();
                // Complex times complex is computed directly only when each factor is purely real
                // or purely imaginary; otherwise the partial products are written out, keeping any
                // i times i term as a product of two imaginary numbers for the next step. For
                // example (1+2i)(3+4i) gives 1*3 + 1*(4i) + (2i)*3 + (2i)*(4i).
                if (real1.signum() == 0) {
                    if (real2.signum() == 0) {
                        result = val1.multiply(val2);
                    } else if (imag2.signum() == 0) {
                        result = val1.multiply(val2);
                    } else {
                        Multiply t1 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), real2);
                        Multiply t2 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), new ComplexNumber(IntegerValue.ZERO, imag2));
                        result = new AddFunction(t1, t2);
                    }
                } else if (imag1.signum() == 0) {
                    if (real2.signum() == 0) {
                        result = val1.multiply(val2);
                    } else if (imag2.signum() == 0) {
                        result = val1.multiply(val2);
                    } else {
                        Multiply t1 = new Multiply(real1, real2);
                        Multiply t2 = new Multiply(real1, new ComplexNumber(IntegerValue.ZERO, imag2));
                        result = new AddFunction(t1, t2);
                    }
                } else if (real2.signum() == 0) {
                    Multiply t1 = new Multiply(real1, new ComplexNumber(IntegerValue.ZERO, imag2));
                    Multiply t2 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), new ComplexNumber(IntegerValue.ZERO, imag2));
                    result = new AddFunction(t1, t2);
                } else if (imag2.signum() == 0) {
                    Multiply t1 = new Multiply(real1, real2);
                    Multiply t2 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), real2);
                    result = new AddFunction(t1, t2);
                } else {
                    // (a+bi)(c+di) = ac + adi + bci + bdi^2
                    Multiply t1 = new Multiply(real1, real2);
                    Multiply t2 = new Multiply(real1, new ComplexNumber(IntegerValue.ZERO, imag2));
                    Multiply t3 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), real2);
                    Multiply t4 = new Multiply(new ComplexNumber(IntegerValue.ZERO, imag1), new ComplexNumber(IntegerValue.ZERO, imag2));
                    AddFunction s1 = new AddFunction(t1, t2);
                    AddFunction s2 = new AddFunction(s1, t3);
                    result = new AddFunction(s2, t4);
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else {
            throw new CalcException("Unexpected left value: " + e1);
        }
        return result;
    }

    /**
     * Divide two operands.
     * @return the final expression
     * @throws CalcException if an operand type is not supported
     */
    protected Expression divideOperands(Value e1, Value e2) throws CalcException {
        // Integer over integer becomes an unreduced Fraction; other divisions of reals are written
        // as steps: 2 ÷ 3/4 gives (2*4)/3, 3/4 ÷ 2 gives 3/(4*2) and 1/2 ÷ 3/5 gives (1*5)/(2*3).
        // Division by a complex number multiplies top and bottom by i when its real part is zero
        // and by its conjugate otherwise, so later steps reach a real denominator.
        Expression result;
        if (e1 instanceof IntegerValue) {
            IntegerValue val1 = (IntegerValue)e1;
            if (e2 instanceof IntegerValue) {
                result = new Fraction(val1, (IntegerValue)e2);

            } else if (e2 instanceof Fraction) {
                Fraction c = (Fraction)e2;
                IntegerValue num = new IntegerValue(c.getNumerator());
                Multiply t = new Multiply(val1, new IntegerValue(c.getDenominator()));
                result = new Divide(t, num);

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                if (real.signum() == 0) {
                    // For example 1 ÷ 2i gives (1*i)/((2i)*i), whose denominator evaluates to -2.
                    Multiply t1 = new Multiply(val1, ComplexNumber.I);
                    Multiply t2 = new Multiply(val2, ComplexNumber.I);
                    result = new Divide(t1, t2);
                } else {
                    // multiply by the conjugate
                    ComplexNumber conj = new ComplexNumber(real, imag.negative());
                    Multiply t1 = new Multiply(val1, conj);
                    Multiply t2 = new Multiply(val2, conj);
                    result = new Divide(t1, t2);
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof Fraction) {
            Fraction val1 = (Fraction)e1;
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                IntegerValue num = new IntegerValue(val1.getNumerator());
                Multiply t = new Multiply(new IntegerValue(val1.getDenominator()), val2);
                result = new Divide(num, t);

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                IntegerValue denom1 = new IntegerValue(val1.getDenominator());
                IntegerValue num2 = new IntegerValue(val2.getNumerator());
                Multiply t = new Multiply(new IntegerValue(val1.getNumerator()), new IntegerValue(val2.getDenominator()));
                result = new Divide(t, new Multiply(denom1, num2));

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real = val2.getReal();
                Numeric imag = val2.getImag();
                if (real.signum() == 0) {
                    Multiply t1 = new Multiply(val1, ComplexNumber.I);
                    Multiply t2 = new Multiply(val2, ComplexNumber.I);
                    result = new Divide(t1, t2);
                } else {
                    // multiply by the conjugate
                    ComplexNumber conj = new ComplexNumber(real, imag.negative());
                    Multiply t1 = new Multiply(val1, conj);
                    Multiply t2 = new Multiply(val2, conj);
                    result = new Divide(t1, t2);
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof ComplexNumber) {
            ComplexNumber val1 = (ComplexNumber)e1;
            Numeric real1 = val1.getReal();
            Numeric imag1 = val1.getImag();
            // A complex divided by a real divides each part after coercion.
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                if (real1.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, val2.coerce(imag1).divide(val2));
                } else {
                    result = new ComplexNumber(val2.coerce(real1).divide(val2), val2.coerce(imag1).divide(val2));
                }

            } else if (e2 instanceof Fraction) {
                Fraction val2 = (Fraction)e2;
                if (real1.signum() == 0) {
                    result = new ComplexNumber(IntegerValue.ZERO, val2.coerce(imag1).divide(val2));
                } else {
                    result = new ComplexNumber(val2.coerce(real1).divide(val2), val2.coerce(imag1).divide(val2));
                }

            } else if (e2 instanceof ComplexNumber) {
                ComplexNumber val2 = (ComplexNumber)e2;
                Numeric real2 = val2.getReal();
                Numeric imag2 = val2.getImag();
                // Two purely imaginary numbers give a real quotient of their imaginary parts, e.g.
                // 6i ÷ 2i gives 3; a purely imaginary number over a real stays purely imaginary.
                if (real1.signum() == 0) {
                    if (real2.signum() == 0) {
                        result = imag2.coerce(imag1).divide(imag2);
                    } else if (imag2.signum() == 0) {
                        result = new ComplexNumber(IntegerValue.ZERO, real2.coerce(imag1).divide(real2));
                    } else {
                        ComplexNumber conj = new ComplexNumber(real2, imag2.negative());
                        Multiply t1 = new Multiply(val1, conj);
                        Multiply t2 = new Multiply(val2, conj);
                        result = new Divide(t1, t2);
                    }
                } else if (imag1.signum() == 0) {
                    // A real over a purely imaginary number is multiplied by i top and bottom, a
                    // real over a real is divided directly, and a real over a general complex uses
                    // the conjugate.
                    if (real2.signum() == 0) {
                        Multiply t1 = new Multiply(real1, ComplexNumber.I);
                        Multiply t2 = new Multiply(val2, ComplexNumber.I);
                        result = new Divide(t1, t2);
                    } else if (imag2.signum() == 0) {
                        result = real2.coerce(real1).divide(real2);
                    } else {
                        ComplexNumber conj = new ComplexNumber(real2, imag2.negative());
                        Multiply t1 = new Multiply(real1, conj);
                        Multiply t2 = new Multiply(val2, conj);
                        result = new Divide(t1, t2);
                    }
                } else if (real2.signum() == 0) {
                    Multiply t1 = new Multiply(val1, ComplexNumber.I);
                    Multiply t2 = new Multiply(val2, ComplexNumber.I);
                    result = new Divide(t1, t2);
                } else if (imag2.signum() == 0) {
                    result = new ComplexNumber(real2.coerce(real1).divide(real2), real2.coerce(imag1).divide(real2));
                } else {
                    ComplexNumber conj = new ComplexNumber(real2, imag2.negative());
                    Multiply t1 = new Multiply(val1, conj);
                    Multiply t2 = new Multiply(val2, conj);
                    result = new Divide(t1, t2);
                }

            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else {
            throw new CalcException("Unexpected left value: " + e1);
        }
        return result;
    }

    /**
     * Raise an operand to a power.
     * @return the final expression, or null if no change
     * @throws CalcException if an operand type is not supported
     */
    protected Expression powerOperands(Value e1, Value e2) throws CalcException {
        // An exponent fraction that simplified() can reduce is handled first: the Power is rebuilt
        // with the reduced exponent and returned, so 8^(2/4) becomes 8^(1/2) as a step. A null
        // result means no exact form is built here, which simplifyTree answers with the node's own
        // simplify().
        Expression base = e1;
        if (e2 instanceof Fraction) {
            Fraction c = (Fraction)e2;
            Numeric reduced = c.simplified();
            if (c != reduced) {
                return new Power(e1, reduced);
            }
        }

        Expression expr;
        if (e1 instanceof IntegerValue) {
            IntegerValue val1 = (IntegerValue)e1;
            // Base 1 gives 1 for any exponent, and a zero exponent gives 1 for any other integer
            // base, 0^0 included.
            if (e1.matches(IntegerValue.ONE)) {
                expr = IntegerValue.ONE;
            } else if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                int signum = val2.signum();
                if (signum > 0) {
                    expr = val1.pow((Value)val2);
                } else if (signum == 0) {
                    expr = IntegerValue.ONE;
                } else {
                    // Negative exponents go to the denominator: 2^-1 gives the Fraction 1/2 and
                    // 2^-3 gives 1/(2^3).
                    IntegerValue p = (IntegerValue) val2.negate();
                    if (p.matches(IntegerValue.ONE)) {
                        expr = new Fraction(IntegerValue.ONE, val1);
                    } else {
                        Power pow = new Power(val1, p);
                        expr = new Divide(IntegerValue.ONE, pow);
                    }
                }
            } else if (e2 instanceof Fraction) {
                // a^(p/q) ==> root(a^p, q)
                Fraction c = (Fraction)e2;
                // The sign is taken off first and restored as a reciprocal: 8^(-2/3) gives
                // 1/root(8^2, 3). A denominator of 2 gives SqrtFunction, so 2^(1/2) gives sqrt(2),
                // and a numerator of 1 keeps the bare base under the root.
                int signum = c.signum();
                if (signum < 0) {
                    c = (Fraction) c.negate();
                }
                BigInteger numerator = c.getNumerator();
                IntegerValue denominator = new IntegerValue(c.getDenominator());
                if (!numerator.equals(BigInteger.ONE)) {
                    base = new Power(e1, new IntegerValue(numerator));
                }
                Root root;
                if (denominator.matches(IntegerValue.TWO)) {
                    root = new SqrtFunction(base);
                } else {
                    root = new Root(base, denominator);
                }
                if (signum < 0) {
                    expr = new Divide(IntegerValue.ONE, root);
                } else {
                    expr = root;
                }
            } else if (e2 instanceof ComplexNumber) {
                expr = null;
            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof Fraction) {
            Fraction val1 = (Fraction)e1;
            expr = val1;
            // For a fraction base, (2/3)^2 gives (2^2)/(3^2), (1/3)^2 gives 1/(3^2) and exponent 1
            // returns the fraction itself; a negative exponent inverts the fraction first, so
            // (2/3)^-2 gives (3/2)^2 and (2/3)^-1 gives 3/2.
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                int signum = val2.signum();
                if (signum > 0) {
                    if (!val2.matches(IntegerValue.ONE)) {
                        if (val1.getNumerator().equals(BigInteger.ONE)) {
                            expr = new Divide(IntegerValue.ONE, new Power(new IntegerValue(val1.getDenominator()), val2));
                        } else {
                            expr = new Divide(new Power(new IntegerValue(val1.getNumerator()), val2),
                                    new Power(new IntegerValue(val1.getDenominator()), val2));
                        }
                    }
                } else if (signum == 0) {
                    expr = IntegerValue.ONE;
                } else {
                    Fraction inverse = new Fraction(val1.getDenominator(), val1.getNumerator());
                    IntegerValue p = (IntegerValue) val2.negate();
                    if (p.matches(IntegerValue.ONE)) {
                        expr = inverse;
                    } else {
                        expr = new Power(inverse, p);
                    }
                }
            } else if (e2 instanceof Fraction) {
                expr = null;
            } else if (e2 instanceof ComplexNumber) {
                expr = null;
            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else if (e1 instanceof ComplexNumber) {
            // A complex base is expanded into repeated products: z^2 gives z*z, z^3 gives (z*z)*z,
            // an even power such as z^6 gives (z*z)^3 and an odd one such as z^5 gives z*z^4,
            // which the next step splits again. Exponent 1 returns z, 0 gives 1 and negative
            // powers go to the denominator.
            expr = (ComplexNumber)e1;
            if (e2 instanceof IntegerValue) {
                IntegerValue val2 = (IntegerValue)e2;
                int signum = val2.signum();
                if (signum > 0) {
                    if (!val2.matches(IntegerValue.ONE)) {
                        if (val2.matches(IntegerValue.TWO)) {
                            expr = new Multiply(expr, expr);
                        } else if (val2.matches(IntegerValue.THREE)) {
                            expr = new Multiply(new Multiply(expr, expr), expr);
                        } else {
                            BigInteger p = val2.bigIntegerValue();
                            if (!p.testBit(0)) {
                                // even power: (z*z)^(p/2)
                                Multiply square = new Multiply(expr, expr);
                                expr = new Power(square, new IntegerValue(p.shiftRight(1)));
                            } else {
                                // odd power: z * z^(p-1)
                                Power pow = new Power(expr, new IntegerValue(p.subtract(BigInteger.ONE)));
                                expr = new Multiply(expr, pow);
                            }
                        }
                    }
                } else if (signum == 0) {
                    expr = IntegerValue.ONE;
                } else {
                    IntegerValue p = (IntegerValue) val2.negate();
                    if (p.matches(IntegerValue.ONE)) {
                        expr = new Divide(IntegerValue.ONE, expr);
                    } else {
                        Power pow = new Power(expr, p);
                        expr = new Divide(IntegerValue.ONE, pow);
                    }
                }
            } else if (e2 instanceof Fraction) {
                expr = null;
            } else if (e2 instanceof ComplexNumber) {
                expr = null;
            } else {
                throw new CalcException("Unexpected right value: " + e2);
            }

        } else {
            throw new CalcException("Unexpected left value: " + e1);
        }
        return expr;
    }

    /**
     * Raises a polynomial form to an integer exponent of magnitude at most 20, or a monomial to a
     * fraction exponent, and returns null when neither applies, so simplifyTree keeps the node.
     * Exponent 0 gives 1, 1 returns the base as it was, -1 divides the unit monomial by the base
     * through divideTerm, 2 goes through multiplyPolynomials so the expansion shows as a step, and
     * other values use PolyOps.power, inverting the base first for a negative exponent.
     */
    protected Expression powerPolynomials(Polynomial<?> e1, Polynomial<?> e2) {
        Expression result = e1;
        Expression exp = e2.simplify();

        if (exp instanceof IntegerValue) {
            BigInteger p = ((IntegerValue)exp).bigIntegerValue();
            if (Math.abs(p.doubleValue()) <= 20.0) {
                int i = p.intValue();
                if (i == 0) {
                    return IntegerValue.ONE;
                }
                if (i != 1) {
                    if (i == -1) {
                        // x ^ -1 ==> 1/x
                        result = divideTerm(new Monomial().retain(), e1);

                    } else if (i == 2) {
                        // x ^ 2
                        result = multiplyPolynomials(e1, e1);

                    } else {
                        if (i < 0) {
                            e1 = e1.reciprocal();
                            i = -i;
                        }
                        result = PolyOps.power(e1, i);
                    }
                    if (result instanceof Polynomial) {
                        result = (Expression)((Polynomial<?>)result).build();
                    } else if (result instanceof us.evveno.algebra.poly.Expression) {
                        result = ((us.evveno.algebra.poly.Expression)result).toGeneric();
                    }
                }
                return result;
            }
        } else if (exp instanceof Fraction) {
            Fraction c = (Fraction)exp;
            // For a fraction exponent the monomial's constant must be a Product with no roots and
            // a Numeric coefficient, and every variable must be to the first power; otherwise
            // null. A coefficient other than one is raised to the numerator and placed under a
            // RadicalTerm whose index is the denominator, and each variable gets the fraction as
            // its exponent, so with coefficient 4, (4x)^(1/2) gives a radical of 4 with index 2
            // times x^(1/2).
            if (e1 instanceof Monomial && c.getDenominator().signum() != 0) {
                // raise the coefficient and each variable exponent to a/b
                Monomial e2s = (Monomial)e1;
                us.evveno.algebra.poly.Expression e2f = e2s.getConstant();
                if (e2f instanceof Product) {
                    Product e2fp = (Product)e2f;
                    if (e2fp.getRoots().size() > 0) {
                        return null;
                    }
                    us.evveno.algebra.poly.Expression offset = us.evveno.algebra.poly.Expression.CONSTANT;

                    Value e2fv = e2fp.getCoefficient();
                    if (!(e2fv instanceof Numeric)) {
                        return null;
                    }
                    if (!RealMath.isOne(e2fv)) {
                        Value e2fv2 = e2fv.pow(new IntegerValue(c.getNumerator()));
                        offset = offset.multiply(new RadicalTerm((Numeric)e2fv2, new IntegerValue(c.getDenominator())));
                    }

                    // rebuild the polynomial as a product
                    Monomial result2 = new Monomial(offset);
                    for (Map.Entry<Variable, Numeric> entry : e2s.getTerms().entrySet()) {
                        Variable variable = entry.getKey();
                        Numeric exponent = entry.getValue();
                        if (!RealMath.isOne(exponent)) {
                            return null;
                        }
                        result2 = result2.multiplyPower(variable, exponent.multiply(c));
                    }
                    return result2.retain();
                }
                return null;
            }
        }
        return null;
    }

    protected Expression multiplyPolynomials(Polynomial<?> e1, Polynomial<?> e2) {
        // Writes the product as an expanded step where possible: a term times a multi-term sum or
        // a fraction, and every case with a MonomialSum, RationalFunction or FractionSum on the left. All
        // other cases use Polynomial.multiply. The result is converted back to an ordinary
        // expression.
        Expression result = null;
        if (e1 instanceof Monomial) {
            Monomial term = (Monomial)e1;
            // A one-term MonomialSum is left to the direct product, which needs no visible expansion.
            if (e2 instanceof MonomialSum && ((MonomialSum)e2).termCount() > 1) {
                result = sumTermWithList(term, ((MonomialSum)e2).termList());
            } else if (e2 instanceof us.evveno.algebra.poly.Fraction) {
                us.evveno.algebra.poly.Fraction f = (us.evveno.algebra.poly.Fraction)e2;
                Expression num = sumTermWithList(term, f.getNumerator().termList());
                result = new Divide(num, f.getDenominator());
            } else if (e2 instanceof Sum) {
                // A Sum is distributed over its constant part and then each of its fractions, the
                // pieces joined with AddFunction in that order.
                Sum fs = (Sum)e2;
                MonomialSum part = fs.getConstantTerm();
                if (part.termCount() > 0) {
                    result = sumTermWithList(term, part.termList());
                }
                for (us.evveno.algebra.poly.Fraction f : fs.getTerms()) {
                    Expression num = sumTermWithList(term, f.getNumerator().termList());
                    Divide div = new Divide(num, f.getDenominator());
                    if (result == null) {
                        result = div;
                    } else {
                        result = new AddFunction(result, div);
                    }
                }
            }
        } else if (e1 instanceof MonomialSum) {
            result = multiplySum((MonomialSum)e1, e2);
        } else if (e1 instanceof us.evveno.algebra.poly.Fraction) {
            result = multiplyFraction((us.evveno.algebra.poly.Fraction)e1, e2);
        } else if (e1 instanceof Sum) {
            // A Sum on the left splits the same way: its constant part goes through multiplySum,
            // each fraction through multiplyFraction, and the pieces are added in that order.
            Sum fs = (Sum)e1;
            MonomialSum part = fs.getConstantTerm();
            if (part.termCount() > 0) {
                result = multiplySum(part, e2);
            }
            for (us.evveno.algebra.poly.Fraction f : fs.getTerms()) {
                Expression product = multiplyFraction(f, e2);
                if (result == null) {
                    result = product;
                } else {
                    result = new AddFunction(result, product);
                }
            }
        }

        // Null here covers pairs with no expanded form and helpers that returned null.
        if (result == null) {
            result = e1.multiply(e2).simplify();
        }
        if (result instanceof Polynomial) {
            result = (Expression)((Polynomial<?>)result).build();
        } else if (result instanceof us.evveno.algebra.poly.Expression) {
            result = ((us.evveno.algebra.poly.Expression)result).toGeneric();
        }
        return result;
    }

    /**
     * Mirrors combinePolynomials with buildDifference in place of buildSum: only differences
     * involving a rational function get a common-denominator step, so 1/x - 1/y becomes (1*y -
     * x*1)/(x*y) with nothing cancelled, and every other pair uses Polynomial.minus followed by
     * simplify().
     */
    protected Expression subtractPolynomials(Polynomial<?> val1, Polynomial<?> val2) {
        Expression expr;

        if (val1 instanceof Monomial) {
            Monomial a = (Monomial)val1;

            if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                MonomialSum p = b.getNumerator();
                MonomialSum q = b.getDenominator();
                Expression t2 = sumTermWithList(a, q.termList());
                // A term minus p/q becomes (a*q - p)/q, with a*q expanded term by term.
                expr = new Divide(buildDifference(t2, p), q);
            } else {
                expr = null;
            }

        } else if (val1 instanceof MonomialSum) {
            List<Monomial> a = ((MonomialSum)val1).termList();

            if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                MonomialSum p = b.getNumerator();
                MonomialSum q = b.getDenominator();
                Expression t2 = crossSum(a, q.termList());
                expr = new Divide(buildDifference(t2, p), q);
            } else {
                expr = null;
            }

        } else if (val1 instanceof us.evveno.algebra.poly.Fraction) {
            us.evveno.algebra.poly.Fraction a = (us.evveno.algebra.poly.Fraction)val1;
            List<Monomial> anum = a.getNumerator().termList();

            if (val2 instanceof Monomial) {
                // (p/q) - c = (p - c*q)/q
                Monomial c = (Monomial)val2;
                MonomialSum p = a.getNumerator();
                MonomialSum q = a.getDenominator();
                Expression t1 = sumTermWithList(c, q.termList());
                // (p/q) - c keeps p first, so the numerator reads p minus c times each term of q.
                expr = new Divide(buildDifference(p, t1), q);

            } else if (val2 instanceof MonomialSum) {
                // (p/q) - r = (p - r*q)/q
                MonomialSum r = (MonomialSum)val2;
                MonomialSum p = a.getNumerator();
                MonomialSum q = a.getDenominator();
                Expression r2 = crossSum(r.termList(), q.termList());
                expr = new Divide(buildDifference(p, r2), q);

            } else if (val2 instanceof us.evveno.algebra.poly.Fraction) {
                // (p/q) - (r/s) = ((p*s)-(q*r))/(q*s)
                us.evveno.algebra.poly.Fraction b = (us.evveno.algebra.poly.Fraction)val2;
                List<Monomial> bnum = b.getNumerator().termList();

                Expression t1 = buildDifference(crossSum(anum, b.getDenominator().termList()),
                        crossSum(a.getDenominator().termList(), bnum));
                Expression t2 = crossSum(a.getDenominator().termList(), b.getDenominator().termList());
                expr = new Divide(t1, t2);

            } else {
                expr = null;
            }
        } else {
            expr = null;
        }

        if (expr == null) {
            expr = val1.minus(val2).simplify();
        }
        if (expr instanceof Polynomial) {
            expr = (Expression)((Polynomial<?>)expr).build();
        } else if (expr instanceof us.evveno.algebra.poly.Expression) {
            expr = ((us.evveno.algebra.poly.Expression)expr).toGeneric();
        }
        return expr;
    }

    /**
     * Dispatches on the dividend: a Monomial goes to divideTerm, a MonomialSum to divideSum and a
     * rational function to divideFraction, while a Sum is divided part by part, its constant part
     * and then each fraction, with the quotients joined by AddFunction. Anything still without a
     * result uses Polynomial.divide and simplify().
     */
    protected Expression dividePolynomials(Polynomial<?> e1, Polynomial<?> e2) {
        Expression result = null;
        if (e1 instanceof Monomial) {
            result = divideTerm((Monomial)e1, e2);
        } else if (e1 instanceof MonomialSum) {
            result = divideSum((MonomialSum)e1, e2);
        } else if (e1 instanceof us.evveno.algebra.poly.Fraction) {
            result = divideFraction((us.evveno.algebra.poly.Fraction)e1, e2);
        } else if (e1 instanceof Sum) {
            Sum fs = (Sum)e1;
            MonomialSum part = fs.getConstantTerm();
            if (part.termCount() > 0) {
                result = divideSum(part, e2);
            }
            for (us.evveno.algebra.poly.Fraction f : fs.getTerms()) {
                Expression quotient = divideFraction(f, e2);
                if (result == null) {
                    result = quotient;
                } else {
                    result = new AddFunction(result, quotient);
                }
            }
        }

        if (result == null) {
            result = e1.divide(e2).simplify();
        }
        if (result instanceof Polynomial) {
            result = (Expression)((Polynomial<?>)result).build();
        } else if (result instanceof us.evveno.algebra.poly.Expression) {
            result = ((us.evveno.algebra.poly.Expression)result).toGeneric();
        }
        return result;
    }
}
