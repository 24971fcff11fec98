/*
 * Computes the inverse cosine and builds its symbolic derivative. evaluateStrict returns a radian
 * Measurement for real inputs in [-1, 1]. Real inputs outside that range become a complex number
 * with zero imaginary part and go back through evaluateStrict, which then uses the complex
 * logarithm formula. chainRule builds -1/sqrt(1-x^2) on the stored argument and multiplies it by
 * the inner derivative arg. withArgument and wrapOperand rebuild arccos around a new argument.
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
import us.evveno.function.Negate;
import us.evveno.function.Power;
import us.evveno.function.SqrtFunction;
import us.evveno.function.Subtract;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class ArcCos extends UnaryFunction
{
  /**
   * Creates the arc cosine function.
   * @param arg  the function argument
   */
  public ArcCos(Expression arg)
  {
    super("arccos", arg);
  }

  @Override
  protected Expression chainRule(Expression arg)
  {
    Expression result;
    // A zero inner derivative gives zero without building any tree.
    if (RealMath.isZero(arg))
    {
      result = IntegerValue.ZERO;
    }
    else
    {
      // -1 / sqrt(1-x^2) is the derivative
      Expression f = new Negate(new Divide(IntegerValue.ONE,
          new SqrtFunction(new Subtract(IntegerValue.ONE,
              new Power(argument, IntegerValue.TWO)))));
      // An inner derivative of one returns f alone, so no multiplication by 1 appears; for
      // arccos(3x) with arg 3 the result is f * 3.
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
      // derived from formula arccos z = -i * ln(z + i * (1 - z^2)^0.5)
      Value z = x.multiply(x);
      z = z.subtract(IntegerValue.ONE);
      z = z.negate();
      // The 0.5 power is evaluated at once, with a null context, so (1 - z^2)^0.5 is held as a
      // Value rather than an expression.
      z = new Power(z, new DoubleValue(0.5)).evaluate((CalcContext) null);
      Value v = ComplexNumber.I.multiply(z);
      v = x.add(v);
      v = NaturalLog.EVALUATOR.apply(v);
      ret = ComplexNumber.I.multiply(v).negate();
    }
    else
    {
      double d = RealMath.toDouble(x);
      if (d > 1 || d < -1)
      {
        // Math.acos gives NaN out here, so 2, for example, is redone as 2 + 0i and yields a
        // complex angle.
        ret = evaluateStrict(new ComplexNumber((Numeric)x, IntegerValue.ZERO));
      }
      else
      {
        d = Math.acos(d);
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
    return new ArcCos(num);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new ArcCos(arg);
  }
}
