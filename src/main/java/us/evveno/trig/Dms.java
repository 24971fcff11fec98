/*
 * Converts an angle to a degrees-minutes-seconds Measurement with its unit label hidden. Plain
 * numbers are read as radians and Measurements keep their own unit before conversion; other values
 * raise a CalcException. wrapOperand evaluates values at once and wraps other expressions in a new
 * Dms, while chainRule wraps the inner derivative in Dms.
 */
package us.evveno.trig;

import us.evveno.expr.CalcException;
import us.evveno.complex.Value;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.function.Expression;
import us.evveno.function.UnaryFunction;
import us.evveno.measure.AngleMeasure;
import us.evveno.measure.Measurement;

public class Dms extends UnaryFunction
{
  /**
   * Creates the function for converting a decimal number to
   * degrees-minutes-seconds format.
   * @param arg  the function argument
   */
  public Dms(Expression arg)
  {
    super("dms", arg);
  }

  @Override
  protected Expression wrapOperand(Expression arg) throws CalcException
  {
    Expression result;
    // Zero short-circuits to the integer zero.
    if (RealMath.isZero(arg))
    {
      result = IntegerValue.ZERO;
    }
    else
    {
      result = (arg instanceof Value) ? evaluateStrict((Value)arg) :
          new Dms(arg);
    }
    return result;
  }

  @Override
  protected Value evaluateStrict(Value x) throws CalcException
  {
    Measurement ret;
    if (x instanceof Measurement)
    {
      ret = (Measurement)x;
    }
    else if (x instanceof Numeric)
    {
      // A bare number is taken to be in radians.
      ret = new Measurement((Numeric)x, AngleMeasure.RADIAN);
    }
    else
    {
      throw new CalcException("Unsupported");
    }
    ret = ret.convertTo(AngleMeasure.DEGREE_MINUTE_SECOND);
    // Hides the unit so the result prints as a plain dms value.
    ret.setShowUnit(false);
    return ret;
  }

  @Override
  protected Expression withArgument(Expression num)
  {
    return new Dms(num);
  }

  @Override
  protected Expression chainRule(Expression arg)
  {
    return new Dms(arg);
  }
}
