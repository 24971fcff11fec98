/*
 * Computes the cosecant of a real or complex value and builds its derivative, -csc(x)cot(x) times
 * the inner derivative. The Measure is kept only when the argument is not a Measurement, and it
 * converts plain numbers before Math.sin. Complex inputs build sin z from its real and imaginary
 * parts and take the reciprocal. Real inputs return 1/sin as a DoubleValue.
 */
package us.evveno.trig;

import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.Measure;
import us.evveno.measure.Measurement;

public class Csc extends UnaryFunction
{
  /**
   * Null when the argument is a Measurement, and no conversion is done then.
   */
  private Measure measure;

  /**
   * Creates the cosecant function.
   * @param arg  the function argument
   * @param measure  the angle measure
   */
  public Csc(Expression arg, Measure measure)
  {
    super("csc", arg);
    if (!(arg instanceof Measurement))
    {
      this.measure = measure;
    }
  }

  @Override
  protected Expression chainRule(Expression arg)
  {
    Expression result;
    if (RealMath.isZero(arg))
    {
      result = IntegerValue.ZERO;
    }
    else
    {
      // Both factors share this function's argument and measure.
      Expression f = new Negate(new Multiply(new Csc(argument, measure),
          new Cot(argument, measure)));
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
      // derived from formula for trigonometric functions of complex
      // arguments: csc z = 1 / (sin x cos i y + cos x sin i y)
      double real = RealMath.toDouble(((ComplexNumber)x).getReal());
      double imag = RealMath.toDouble(((ComplexNumber)x).getImag());
      // For a + bi, sin z = sin a cosh b + i cos a sinh b, and the next lines invert it.
      double re = Math.sin(real) * Math.cosh(imag);
      double im = Math.cos(real) * Math.sinh(imag);
      ret = new ComplexNumber(new DoubleValue(re), new DoubleValue(im));
      ret = ComplexNumber.ONE.divide(ret);
    }
    else
    {
      if (measure != null && !(x instanceof Measurement))
      {
        x = measure.convertValue((Numeric)x);
      }
      // Math.sin(0.0) is 0.0, so x = 0 gives positive infinity. x = pi gives a large finite value
      // near 8.2e15, because Math.sin(Math.PI) is about 1.2e-16.
      double d = 1 / Math.sin(RealMath.toDouble((Numeric)x));
      if (Math.abs(d) < 1e-14) d = 0;
      ret = new DoubleValue(d);
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new Csc(num, measure);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new Csc(arg, measure);
  }
}
