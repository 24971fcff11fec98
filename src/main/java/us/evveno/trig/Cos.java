/*
 * Computes the cosine of a real or complex value and builds its symbolic derivative. The Measure
 * passed in is kept only when the argument is not already a Measurement. evaluateStrict uses it to
 * convert plain numbers before calling Math.cos. Complex inputs are split into cos/cosh and
 * sin/sinh parts, while real results come back as unitless DoubleValues. chainRule and the rebuild
 * methods pass the same measure to the new Sine or Cos.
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

public class Cos extends UnaryFunction
{
  /**
   * Null when the argument is a Measurement or no measure was given; evaluateStrict then skips
   * conversion.
   */
  private Measure measure;

  /**
   * Creates the cosine function.
   * @param arg  the function argument
   * @param measure  the angle measure
   */
  public Cos(Expression arg, Measure measure)
  {
    super("cos", arg);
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
      // The derivative -sin(x) is built on the stored argument with the same measure.
      Expression f = new Negate(new Sine(argument, measure));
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
      // arguments: cos z = cos x cos i y - sin x sin i y
      double real = RealMath.toDouble(((ComplexNumber)x).getReal());
      double imag = RealMath.toDouble(((ComplexNumber)x).getImag());
      // For a + bi the real part is cos a cosh b and the imaginary part is -sin a sinh b.
      ret = new ComplexNumber(
          new DoubleValue(Math.cos(real) * Math.cosh(imag)),
          new DoubleValue(-Math.sin(real) * Math.sinh(imag)));
    }
    else
    {
      // Measurements are skipped because they carry their own unit.
      if (measure != null && !(x instanceof Measurement))
      {
        x = measure.convertValue((Numeric)x);
      }
      double d = Math.cos(RealMath.toDouble((Numeric)x));
      // Snaps residue such as Math.cos(Math.PI / 2), about 6.1e-17, to exact zero.
      if (Math.abs(d) < 1e-14) d = 0;
      ret = new DoubleValue(d);
    }
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new Cos(num, measure);
  }

  @Override
  protected Expression wrapOperand(Expression arg)
  {
    return new Cos(arg, measure);
  }
}
