/*
 * Multiplication node with two flags. matrix selects the matrix/dot product over the
 * elementwise/cross product, and implicit marks juxtaposed factors written with no symbol. Six
 * shared operators cover the three routes, one pair each: MultiplyOp for evaluate, MultiplyValueOp
 * for toMatrix and MultiplyExprOp for simplify, each built once in matrix and once in elementwise
 * form.
 */
package us.evveno.matrix;

import us.evveno.expr.CalcContext;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.parser.TokenTable;

public class Product extends BinaryExpr implements OrderedBinaryNode<Expression, MatrixValue> {

	/**
	 * implicit raises precedence from 130 to 140, empties the printed symbol and makes isPrefix
	 * true.
	 */
	protected boolean implicit;

	protected boolean matrix;

	public static final MatrixOperation elementProduct;

	public static final MatrixOperation matrixProduct;

	public static final MatrixElementOp elementProductH;

	public static final MatrixElementOp matrixProductH;

	public static final MatrixCombiner elementProductJ;

	public static final MatrixCombiner matrixProductJ;

	static {

		elementProduct = new MultiplyOp(false);

		matrixProduct = new MultiplyOp(true);

		elementProductH = new MultiplyValueOp(false);

		matrixProductH = new MultiplyValueOp(true);

		elementProductJ = new MultiplyExprOp(false);

		matrixProductJ = new MultiplyExprOp(true);

	}

	/**
	 * Leaves both flags false, giving an explicit elementwise product; MultiplyExprOp.create
	 * builds nodes this way.
	 */
	public Product(Expression left, Expression right) {
		super(left, right);
	}

	public Product(Expression left, Expression right, boolean implicit, boolean matrix) {
		super(left, right);
		this.implicit = implicit;
		this.matrix = matrix;
	}

	public MatrixValue evaluate(CalcContext t) {
		return matrix ? matrixProduct.build(left, right, t) : elementProduct.build(left, right, t);
	}

	protected Expression create(Expression left, Expression right) {
		// Copies both flags, so rebuilt nodes keep their kind of product.
		return new Product(left, right, implicit, matrix);
	}

	public int precedence() {
		return implicit ? 140 : 130;
	}

	public Evaluation eval(CalcContext t) {
		return evaluate(t);
	}

	public String getSymbol() {
		// Implicit prints nothing; otherwise the matrix product prints the DOT token and the
		// elementwise product prints the TIMES token.
		return implicit ? "" : matrix ? TokenTable.DOT.getText() : TokenTable.TIMES.getText();
	}

	public Expression2 normalize() {
		return simplify();
	}

	public boolean isPrefix() {
		return implicit;
	}

	public boolean isStrict() {
		return matrix;
	}

	public Expression simplify() {
		return matrix ? matrixProductJ.evaluate(left, right) : elementProductJ.evaluate(left, right);
	}

	public MatrixValue toMatrix() {
		return matrix ? matrixProductH.evaluate(left, right) : elementProductH.evaluate(left, right);
	}

}
