/*
 * Evaluates a product by evaluating both operands, left first, and dispatching on their runtime
 * value types. Two numbers go to Multiply.multiplyEvaluator whatever the flag. Every pairing that
 * involves a matrix goes to the MatrixOperation chosen at construction: combineLeft for scalar
 * times matrix, combineScalar for matrix times scalar, and combine for two matrices.
 */
package us.evveno.a.operators;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.ValueType;
import us.evveno.function.Multiply;
import us.evveno.matrix.MatrixValue;
import us.evveno.matrix.MatrixOperation;
import us.evveno.matrix.Product;
import us.evveno.expr.nodes.BinaryBuilder;
import us.evveno.complex.Value;

public final class ProductEvaluator implements BinaryBuilder<Expression2, Evaluation> {
	
	boolean matrix;
	/**
	 * Product.matrixProduct when matrix is true, otherwise Product.elementProduct; set once in the
	 * constructor.
	 */
	MatrixOperation evaluator;
	
	public ProductEvaluator(boolean matrix) {
		this.matrix = matrix;
		if (matrix) {
			evaluator = Product.matrixProduct;
		} else {
			evaluator = Product.elementProduct;
		}
	}

	@Override
	public Evaluation build(Expression2 left, Expression2 right, CalcContext context) {
		try {
			Evaluation lvalue = left.eval(context);
			Evaluation rvalue = right.eval(context);
			ValueType lvt = lvalue.valueType();
			ValueType rvt = rvalue.valueType();
			if (lvt == ValueType.Number) {
				if (rvt == ValueType.Number) {
					return Multiply.multiplyEvaluator.apply((Value) lvalue, (Value) rvalue);
				} else if (rvt == ValueType.Matrix) {
					return evaluator.combineLeft(lvalue.getValue(), (MatrixValue)rvalue, context);
				}
			} else if (lvt == ValueType.Matrix) {
				if (rvt == ValueType.Number) {
					return evaluator.combineScalar((MatrixValue)lvalue, rvalue.getValue(), context);
				} else if (rvt == ValueType.Matrix) {
					return evaluator.combine((MatrixValue)lvalue, (MatrixValue)rvalue, context);
				}
			}
			// Any other type pairing, for example a Boolean operand, ends here, and rethrow passes
			// it on unchanged together with any failure from the operands.
			throw new CalcException("Unsupported type: " + lvt + "|" + rvt);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
