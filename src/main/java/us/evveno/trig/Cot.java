/*
 * Computes the cotangent of a real or complex value and builds its derivative, -csc^2(x) times the
 * inner derivative. The Measure is kept only for arguments that are not Measurements, and it
 * converts plain numbers before the real computation. Complex inputs first get tan z as a quotient
 * of complex sine and cosine, then take its reciprocal. Real inputs at or near a multiple of pi
 * map to a signed infinity.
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
import us.evveno.function.FunctionPower;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.Measure;
import us.evveno.measure.Measurement;

public class Cot extends UnaryFunction
{
  /**
   * Null when the argument is a Measurement; evaluateStrict then does not convert.
   */
  private Measure measure;

  /**
   * Creates the cotangent function.
   * @param arg  the function argument
   * @param measure  the angle measure
   */
  public Cot(Expression arg, Measure measure)
  {
    super("cot", arg);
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
      // FunctionPower squares a Csc that shares this function's argument and measure.
      Expression f = new Negate(new FunctionPower(new Csc(argument, measure), IntegerValue.TWO));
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
      // arguments: tan z = (sin x cos i y + cos x sin i y) / (cos x cos i y -
      // sin x sin i y), and cot z = 1 / tan z
      double real = RealMath.toDouble(((ComplexNumber)x).getReal());
      double imag = RealMath.toDouble(((ComplexNumber)x).getImag());
      // This is the real part of sin z times the conjugate of cos z, where sin z = sin a cosh b +
      // i cos a sinh b and cos z = cos a cosh b - i sin a sinh b.
      double re = (Math.sin(real) * Math.cosh(imag)) * (Math.cos(real) * Math.cosh(imag)) -
                  (Math.cos(real) * Math.sinh(imag)) * (Math.sin(real) * Math.sinh(imag));
      // The divisor is |cos z|^2, which scales the conjugate product back down.
      double divisor = (Math.cos(real) * Math.cosh(imag)) * (Math.cos(real) * Math.cosh(imag)) +
                       (Math.sin(real) * Math.sinh(imag)) * (Math.sin(real) * Math.sinh(imag));
      re = re / divisor;
      // Imaginary part of the same product; dividing both parts by divisor gives tan z.
      double im = (Math.sin(real) * Math.sinh(imag)) * (Math.sin(real) * Math.cosh(imag)) +
                  (Math.cos(real) * Math.sinh(imag)) * (Math.cos(real) * Math.cosh(imag));
      im = im / divisor;
      ret = new ComplexNumber(new DoubleValue(re), new DoubleValue(im));
      // cot z is taken as 1 / tan z.
      ret = ComplexNumber.ONE.divide(ret);
    }
    else
    {
      if (measure != null && !(x instanceof Measurement))
      {
        x = measure.convertValue((Numeric)x);
      }
      double d = RealMath.toDouble((Numeric)x);
      // When sin(d) is under 1e-14 the tangent is near zero, so the result is a signed infinity. d
      // = pi gives positive infinity, while d = 0 and any negative d give negative infinity.
      if (Math.abs(Math.sin(d)) < 1e-14)
      {
        d = d > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
      }
      else
      {
        d = 1 / Math.tan(d);
        // cot(pi/2) comes out near 6.1e-17 and is snapped to zero.
        if (Math.abs(d) < 1e-14) d = 0;
      }
      ret = new DoubleValue(d);
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new Cot(num, measure);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new Cot(arg, measure);
  }
}
