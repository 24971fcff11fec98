/*
 * Prefix minus node that negates either a scalar number or a matrix. Evaluation first evaluates
 * the operand and then dispatches on its value type to scalar or matrix negation. Normalization
 * instead dispatches on the class of the normalized operand and falls back to a new NegationNode
 * when neither the scalar nor the matrix rules apply. Both dispatchers are shared static objects,
 * and eval and normalize just hand them the stored operand.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.nodes.UnaryBuilder;
import us.evveno.expr.nodes.UnaryExpr;
import us.evveno.expr.nodes.UnaryExprFactory;
import us.evveno.expr.nodes.UnaryOperator;
import us.evveno.function.Expression;
import us.evveno.function.Negate;
import us.evveno.matrix.MatrixValue;

public class NegationNode extends UnaryNode implements UnaryExpr<Expression2, Evaluation> {

    public static final UnaryBuilder<Expression2, Evaluation> evaluator = new UnaryBuilder<Expression2, Evaluation>() {

        @Override
        public Evaluation build(Expression2 expr, CalcContext context) {
            Evaluation value = expr.eval(context);
            Evaluation result;
            ValueType type = value.valueType();
            // Only Number and Matrix results can be negated; any other value type raises a
            // CalcException naming that type.
            if (type == ValueType.Number) {
                result = Negate.valueOp.apply((us.evveno.complex.Value) value);
            } else if (type == ValueType.Matrix) {
                result = us.evveno.matrix.Negate.negateEval.build((MatrixValue) value, context);
            } else {
                throw new CalcException("Unsupported type: " + type);
            }
            return result;
        }
    };

    public static final UnaryOperator<Expression2> simplifier = new UnaryOperator<Expression2>() {
        @Override
        public Expression2 apply(Expression2 value) {
            // Unlike the subtraction simplifier, the type checks below look at the normalized
            // operand, and the fallback node wraps the normalized form too.
            value = value.normalize();
            if (value instanceof Expression) {
                return Negate.simplifier.apply((Expression) value);
            }
            if (value instanceof us.evveno.matrix.Expression) {
                return us.evveno.matrix.Negate.negateExpr.apply((us.evveno.matrix.Expression) value);
            }
            return new NegationNode(value);
        }
    };

    public NegationNode(Expression2 operand) {
        super(operand);
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluator.build(operand, context);
    }

    @Override
    public boolean isPrefix() {
        return true;
    }

    /**
     * Called by UnaryNode.replace when substitution produced a new operand; the node is built
     * through UnaryExprFactory rather than this class's constructor.
     */
    @Override
    protected Expression2 rewrap(Expression2 operand) {
        return UnaryExprFactory.create(operand);
    }

    @Override
    public String getSymbol() {
        return "-";
    }

    @Override
    public Expression2 normalize() {
        return simplifier.apply(operand);
    }
}
