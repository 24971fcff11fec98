/*
 * Binary minus node for scalars and matrices, with an evaluation path and a normalization path
 * that both dispatch on the pair of operand kinds. Evaluation evaluates left then right, then uses
 * scalar subtraction for two numbers and the matrix minus evaluator whenever a matrix is involved.
 * Normalization dispatches on the operands' expression classes to the scalar simplifier or the
 * matrix minus rules. A pair that matches no rule throws during evaluation, but during
 * normalization it becomes a new SubtractionNode over the normalized operands.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.expr.nodes.BinaryOperator;
import us.evveno.expr.nodes.BinaryVariantNode;
import us.evveno.function.Expression;
import us.evveno.function.Subtract;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.MatrixOps;

public class SubtractionNode extends BinaryOp implements BinaryVariantNode<Expression2, Evaluation> {

    public static final BinaryBuilder<Expression2, Evaluation> evaluator = new BinaryBuilder<Expression2, Evaluation>() {

        @Override
        public Evaluation build(Expression2 left, Expression2 right, CalcContext context) {
            // Both operands are evaluated, left first, before any type is checked.
            Evaluation left2 = left.eval(context);
            Evaluation right2 = right.eval(context);
            final Evaluation result;
            ValueType leftType = left2.valueType();
            ValueType rightType = right2.valueType();

            if (leftType == ValueType.Number) {
                if (rightType == ValueType.Number) {
                    result = Subtract.valueOp.apply((us.evveno.complex.Value) left2, (us.evveno.complex.Value) right2);
                } else if (rightType == ValueType.Matrix) {
                    // The number side is handed over through getExpression() and the matrix side
                    // as the evaluated MatrixValue. Left stays first and right second, since
                    // subtraction is not commutative.
                    result = us.evveno.matrix.Subtract.minusEval.build(left2.getExpression(), (MatrixValue) right2, context);
                } else {
                    throw new CalcException("Unsupported type: " + leftType + "|" + rightType);
                }
            } else if (leftType == ValueType.Matrix) {
                if (rightType == ValueType.Number) {
                    // Mirror of the number-minus-matrix case: the matrix goes in as its evaluated
                    // value and the number as its expression, in second position.
                    result = us.evveno.matrix.Subtract.minusEval.build((MatrixValue) left2, right2.getExpression(), context);
                } else if (rightType == ValueType.Matrix) {
                    result = us.evveno.matrix.Subtract.minusEval.build((MatrixValue) left2, (MatrixValue) right2, context);
                } else {
                    throw new CalcException("Unsupported type: " + leftType + "|" + rightType);
                }
            } else {
                // The message lists the left type, then the right type, separated by a bar.
                throw new CalcException("Unsupported type: " + leftType + "|" + rightType);
            }
            return result;
        }
    };

    public static final BinaryOperator<Expression2> simplifier = new BinaryOperator<Expression2>() {
        @Override
        public Expression2 apply(Expression2 left, Expression2 right) {
            // Both operands are normalized up front, although the mixed scalar-matrix branches
            // below pass the operands as given.
            Expression2 normalLeft = left.normalize();
            Expression2 normalRight = right.normalize();
            // the types are checked on the operands as given, not on their normalized forms
            if (left instanceof Expression) {
                if (right instanceof Expression) {
                    return Subtract.simplifier.apply((Expression) normalLeft, (Expression) normalRight);
                }
                if (right instanceof us.evveno.matrix.Expression) {
                    // The scalar side is turned into a matrix object so the matrix minus rules can
                    // take it, and the order stays left minus right.
                    return us.evveno.matrix.Subtract.minusExpr.evaluate(MatrixOps.asMatrixObject(left), (us.evveno.matrix.Expression) right);
                }
            } else if (left instanceof us.evveno.matrix.Expression) {
                if (right instanceof Expression) {
                    return us.evveno.matrix.Subtract.minusExpr.evaluate((us.evveno.matrix.Expression) left, MatrixOps.asMatrixObject(right));
                }
                if (right instanceof us.evveno.matrix.Expression) {
                    return us.evveno.matrix.Subtract.minusExpr.evaluate((us.evveno.matrix.Expression) normalLeft, (us.evveno.matrix.Expression) normalRight);
                }
            }
            // Fallback when either operand, as given, is neither a scalar nor a matrix expression.
            return new SubtractionNode(normalLeft, normalRight);
        }
    };

    public SubtractionNode(Expression2 left, Expression2 right) {
        super(left, right);
    }

    @Override
    public int precedence() {
        return 120;
    }

    @Override
    public Evaluation eval(CalcContext context) {
        return evaluator.build(left, right, context);
    }

    @Override
    protected Expression2 create(
            Expression2 left, Expression2 right) {
        // Builds a plain node directly, with no simplification, unlike normalize, which goes
        // through the simplifier.
        return new SubtractionNode(left, right);
    }

    @Override
    public String getSymbol() {
        return "-";
    }

    @Override
    public Expression2 normalize() {
        // Because this goes through the shared simplifier, the result may be a scalar or matrix
        // expression rather than a SubtractionNode.
        return simplifier.apply(left, right);
    }
}
