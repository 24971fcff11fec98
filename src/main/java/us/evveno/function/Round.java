/*
 * Supplies integer rounding operations. Each has a form for a BigDecimal and an exact form for the
 * quotient f/g of two BigIntegers. forMode maps each RoundingRule to one of these and takes
 * ceiling, floor and truncate from other classes. The round function evaluates values with the
 * half-up operation and has a derivative only when the operand's derivative is zero.
 */
package us.evveno.function;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import us.evveno.expr.CalcException;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.graph2.RoundingRule;

public class Round extends UnaryFunction {

	public static final RoundingOperation roundHalfUp = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// Ties go toward positive infinity: HALF_UP is used for non-negative values and
			// HALF_DOWN for negative ones, so 2.5 gives 3 and −2.5 gives −2.
			if (value.signum() >= 0) {
				value = value.setScale(0, RoundingMode.HALF_UP);
			} else {
				value = value.setScale(0, RoundingMode.HALF_DOWN);
			}
			
			return value.toBigInteger();
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			// divideAndRemainder truncates toward zero, and the remainder takes the sign of f.
			// Halves are found by comparing twice the remainder's size with g; e.g. 7/2 gives 3 r
			// 1 and becomes 4, while −7/2 gives −3 r −1 and stays −3.
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				if (qr[1].shiftLeft(1).compareTo(g) >= 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				}
			} else if (cmp < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(g) > 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				}
			}
			return qr[0];
		}
		
	};

	
	public static final RoundingOperation roundHalfDown = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// Ties go toward negative infinity: 2.5 gives 2 and −2.5 gives −3.
			if (value.signum() >= 0) {
				value = value.setScale(0, RoundingMode.HALF_DOWN);
			} else {
				value = value.setScale(0, RoundingMode.HALF_UP);
			}
			
			return value.toBigInteger();
	
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				// Mirrors the half-up test with the tie moved to the negative side: 7/2 stays 3
				// and −7/2 becomes −4.
				if (qr[1].shiftLeft(1).compareTo(g) > 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				}
			} else if (cmp < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(g) >= 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				}
			}
			return qr[0];
		}
		
	};

	
	
	public static final RoundingOperation roundHalfToZero = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// HALF_DOWN sends ties toward zero for both signs, so 2.5 gives 2 and −2.5 gives −2.
			return value.setScale(0, RoundingMode.HALF_DOWN).toBigInteger();
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				// Both tests are strict, so an exact half keeps the truncated quotient: 7/2 gives
				// 3 and −7/2 gives −3.
				if (qr[1].shiftLeft(1).compareTo(g) > 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				}
			} else if (cmp < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(g) > 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				}
			}
			return qr[0];
		}
		
	};

	
	public static final RoundingOperation roundHalfToInfinity = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// HALF_UP sends ties away from zero: 2.5 gives 3 and −2.5 gives −3.
			return value.setScale(0, RoundingMode.HALF_UP).toBigInteger();
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				// Both tests accept equality, so an exact half moves away from zero: 7/2 gives 4
				// and −7/2 gives −4.
				if (qr[1].shiftLeft(1).compareTo(g) >= 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				}
			} else if (cmp < 0) {
				if (qr[1].negate().shiftLeft(1).compareTo(g) >= 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				}
			}
			return qr[0];
		}
		
	};

	
	public static final RoundingOperation roundHalfToEven = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			return value.setScale(0, RoundingMode.HALF_EVEN).toBigInteger();
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				int d = qr[1].shiftLeft(1).compareTo(g);
				if (d > 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				} else if (d == 0) {
					// On an exact half, an odd quotient steps away from zero to its even
					// neighbour: 7/2 gives 4, while 5/2 stays 2.
					if (qr[0].testBit(0)) {
						qr[0] = qr[0].add(BigInteger.ONE);
					}
				}
			} else if (cmp < 0) {
				int d = qr[1].negate().shiftLeft(1).compareTo(g);
				if (d > 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				} else if (d == 0) {
					if (qr[0].testBit(0)) {
						qr[0] = qr[0].subtract(BigInteger.ONE);
					}
				}
			}
			return qr[0];
		}
		
	};

	
	public static final RoundingOperation roundHalfToOdd = new RoundingOperation() {

		@Override
		public BigInteger roundToInteger(BigDecimal value) {
			// The truncated value decides a tie. If it is odd, HALF_DOWN keeps it; if it is even,
			// HALF_UP moves away from zero to the odd neighbour. So 3.5 gives 3, 2.5 gives 3 and
			// −2.5 gives −3.
			if (value.toBigInteger().testBit(0)) {
				value = value.setScale(0, RoundingMode.HALF_DOWN);
			} else {
				value = value.setScale(0, RoundingMode.HALF_UP);
			}
			
			return value.toBigInteger();
	
		}

		@Override
		public BigInteger divideInteger(BigInteger f, BigInteger g) {
			BigInteger[] qr = f.divideAndRemainder(g);
			int cmp = qr[1].signum();
			if (cmp > 0) {
				int d = qr[1].shiftLeft(1).compareTo(g);
				if (d > 0) {
					qr[0] = qr[0].add(BigInteger.ONE);
				} else if (d == 0) {
					// On an exact half, an even quotient steps away from zero to its odd
					// neighbour: 5/2 gives 3, while 7/2 stays 3.
					if (!qr[0].testBit(0)) {
						qr[0] = qr[0].add(BigInteger.ONE);
					}
				}
			} else if (cmp < 0) {
				int d = qr[1].negate().shiftLeft(1).compareTo(g);
				if (d > 0) {
					qr[0] = qr[0].subtract(BigInteger.ONE);
				} else if (d == 0) {
					if (!qr[0].testBit(0)) {
						qr[0] = qr[0].subtract(BigInteger.ONE);
					}
				}
			}
			return qr[0];
		}
		
	};

	
	public Round(Expression arg) {
		super("round", arg);
	}

	public static RoundingOperation forMode(RoundingRule mode) {
		// Any rule not listed in the switch yields null.
		RoundingOperation op = null;
		switch (mode) {
		case CEILING:
			op = CeilFunction.ceiler;
			break;
		case FLOOR:
			op = Floor.FLOOR_OP;
			break;
		case HALFDOWN:
			op = Round.roundHalfDown;
			break;
		case HALFTOEVEN:
			op = Round.roundHalfToEven;
			break;
		case HALFTOINFINITY:
			op = Round.roundHalfToInfinity;
			break;
		case HALFTOODD:
			op = Round.roundHalfToOdd;
			break;
		case HALFTOZERO:
			op = Round.roundHalfToZero;
			break;
		case HALFUP:
			op = Round.roundHalfUp;
			break;
		case TRUNCATE:
			op = TruncFunction.truncator;
			break;
		default:
			op = null;
			break;
		}
		return op;
	}

	@Override
	protected Expression chainRule(Expression value) throws CalcException {
		// A zero operand derivative gives 0. Any other derivative is rejected, since rounding is a
		// step function.
		if (RealMath.isZero(value)) {
			return IntegerValue.ZERO;
		}
		throw new CalcException("Cannot derive");
	}

	@Override
	protected Value evaluateStrict(Value value) {
		return roundHalfUp.apply(value);
	}

	@Override
	protected Expression wrapOperand(Expression arg) {
		if (arg instanceof Value) {
			arg = evaluateStrict((Value) arg);
		} else {
			arg = new Round(arg);
		}
		return arg;
	}

	@Override
	protected Expression withArgument(Expression replacement) {
		return new Round(replacement);
	}
	
}
