/*
 * Computes the inverse sine and builds its derivative, 1/sqrt(1-x^2) times the inner derivative.
 * Real inputs in [-1, 1] use Math.asin and come back as a radian Measurement. Real inputs beyond
 * that range become complex with zero imaginary part and rerun through the complex branch, which
 * applies a logarithm formula. withArgument and wrapOperand rebuild arcsin around a new argument.
 */
package us.evveno.trig;

import us.evveno.expr.CalcContext;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Divide;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.NaturalLog;
import us.evveno.function.Power;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArcSin extends UnaryFunction
{
  /**
   * Creates the arc sine function.
   * @param arg  the function argument
   */
  public ArcSin(Expression arg)
  {
    super("arcsin", arg);
  }

  @Override
  protected Expression chainRule(Expression arg)
  {
    Expression result;
    // A zero inner derivative yields zero with no tree built.
    if (RealMath.isZero(arg))
    {
      result = IntegerValue.ZERO;
    }
    else
    {
      // 1 / sqrt(1-x^2) is the derivative
      Expression f = new Divide(IntegerValue.ONE,
          new SqrtFunction(new Subtract(IntegerValue.ONE,
              new Power(argument, IntegerValue.TWO))));
      // An inner derivative of one returns f as is; otherwise the result is f * arg.
      result = RealMath.isOne(arg) ? f : new Multiply(f, arg);
    }
    return result;
  }

  @Override
  protected Value evaluateStrict(Value x)
  {
    Value ret;
    if (x instanceof ComplexNumber)
    {
      // derived from formula arcsin z = -i * ln(iz + (1 - z^2)^0.5)
      Value z = x.multiply(x);
      z = z.subtract(IntegerValue.ONE);
      // After the negation z holds 1 - x^2, the quantity under the root.
      z = z.negate();
      // The square root is evaluated immediately with a null context instead of being left as an
      // expression.
      z = new Power(z, new DoubleValue(0.5)).evaluate((CalcContext) null);
      // Adds i*x to the root, giving iz + (1 - z^2)^0.5 ahead of the logarithm.
      z = ComplexNumber.I.multiply(x).add(z);
      z = NaturalLog.EVALUATOR.apply(z);
      ret = ComplexNumber.I.multiply(z).negate();
    }
    else
    {
      double d = RealMath.toDouble(x);
      if (d > 1 || d < -1)
      {
        // For example 3 becomes 3 + 0i, which avoids the NaN that Math.asin returns outside [-1,
        // 1].
        ret = evaluateStrict(new ComplexNumber((Numeric)x, IntegerValue.ZERO));
      }
      else
      {
        d = Math.asin(d);
        // Rounding residue below 1e-14 becomes exact zero.
        if (Math.abs(d) < 1e-14) d = 0;
        ret = new Measurement(d, AngleMeasure.RADIAN);
      }
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new ArcSin(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcSin(arg);
  }
}
