/*
 * Computes logarithms to base 10 or to any base expression, caching the natural log of a numeric
 * base in lnBase so that each real result is a ratio of natural logs. evaluate checks a literal
 * base, or evaluates a symbolic base and recomputes lnBase from it, before deferring to the
 * superclass evaluation. evaluateStrict maps negative and complex inputs to complex results.
 * differentiate applies the quotient rule to ln(x)/ln(b), so a variable base is covered as well.
 * newRelationWith rewrites log_b(x) = y as x = b^y.
 */
package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.complex.ComplexNumber;
import us.evveno.complex.DoubleValue;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.RealMath;
import us.evveno.complex.Value;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Evaluation;
import us.evveno.expr.RelationFactory;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.collections.EmptySet;

/**
 * Logarithm function with base 10 or an arbitrary positive base.
 */
public class LogFunction extends UnaryFunction implements RelationFactory {
  /** The default base 10. */
  public static final IntegerValue TEN = new IntegerValue(10L);
  /** Natural logarithm of base 10. */
  private static final double LN_TEN = Math.log(10.0);
  /** Logarithm base, or 10 for base-10. */
  protected Expression base;
  /** Natural logarithm of the base. */
  protected double lnBase;

  /**
   * Constructs a log function with base 10.
   *
   * @param argument the argument expression
   */
  public LogFunction(Expression argument) {
    super("log", argument);
    this.base = TEN;
    this.lnBase = LN_TEN;
  }

  /**
   * Constructs a log function with arbitrary base.
   *
   * @param argument the argument expression
   * @param base the logarithm base
   */
  public LogFunction(Expression argument, Expression base) {
    super("log", argument);
    this.base = base;
    // lnBase is computed only for a numeric base; a symbolic base leaves it at 0 until evaluate
    // sets it.
    if (base instanceof Numeric) {
      lnBase = Math.log(RealMath.toDouble((Numeric)base));
    }
    // Base ten keeps the name log, another integer base gives lg followed by the base (base 2
    // gives lg2), and any non-integer base is written in brackets, such as log[x].
    if (base instanceof IntegerValue) {
      if (!base.matches(TEN)) {
        name = "lg" + base;
      }
    } else {
      name = "log[" + base + "]";
    }
  }

  /**
   * Calculates the logarithm of a positive real value.
   *
   * @param value the value
   * @return the logarithm
   */
  protected double logValue(Numeric value) {
    double val = RealMath.toDouble(value);
    // Near 1, the argument minus one is formed in the value's own arithmetic and passed to log1p,
    // which keeps precision that log(val) loses. For 1.001 this computes log1p(0.001)/lnBase.
    if (Math.abs(val-1) < 0.01) {
      double dval = RealMath.toDouble(value.subtract(IntegerValue.ONE));
      return Math.log1p(dval) / lnBase;
    }
    // Base ten uses log10 directly, so log of 1000 comes out as exactly 3 rather than as a ratio
    // of natural logs that can round off.
    if (base.matches(TEN)) {
      return Math.log10(val);
    }
    return Math.log(val) / lnBase;
  }

  @Override
  @SneakyThrows
  public Expression differentiate(Variable var) {
    if (argument == null) {
      throw new CalcException();
    }
    Expression darg = argument.differentiate(var);
    Expression dbase = base.differentiate(var);
    Expression logBase = new NaturalLog(base);
    // With a constant base, the derivative of log_b(u) is u'/(u ln b); when both derivatives are
    // zero, the result is 0.
    if (RealMath.isZero(dbase)) {
      if (RealMath.isZero(darg)) {
        return IntegerValue.ZERO;
      }
      /*
       * darg / (x*logBase)
       */
      return new Divide(darg, new Multiply(argument, logBase));
    }
    // For a variable base, the derivative of ln u / ln b is ((u'/u) ln b - ln u (b'/b)) / (ln
    // b)^2, and t0 holds the second product in that numerator.
    Expression logBase2 = new Power(logBase, IntegerValue.TWO);
    Expression den = new NaturalLog(argument);
    Expression t0 = new Multiply(den, new Divide(dbase, base));
    if (RealMath.isZero(darg)) {
      /*
       * -t0 / (logBase^2)
       */
      return new Divide(new Negate(t0), logBase2);
    }
    /*
     * ((darg/x)*logBase - t0) / logBase^2
     */
    Expression t1 = new Multiply(new Divide(darg, argument), logBase);
    return new Divide(new Subtract(t1, t0), logBase2);
  }

  @Override
  protected Expression chainRule(Expression arg) throws CalcException {
    throw new CalcException();
  }

  @Override
  public EqualityRelation newRelation() {
    return new EqualityRelation(argument, EmptySet.INSTANCE);
  }

  @Override
  public Expression2 replace(Variable var, Expression2 replacement) {
    return substitute(var, replacement);
  }

  @Override
  @SneakyThrows
  public Value evaluate(CalcContext ctx) {
    // A symbolic base is re-evaluated on every call and overwrites lnBase on this instance. A
    // literal base must be positive and not one.
    if (!(base instanceof Numeric)) {
      Value b = base.evaluate(ctx);
      if (!(b instanceof Numeric)) {
        throw new CalcException("Invalid base: " + base);
      }
      double bval = RealMath.toDouble(b);
      if (bval <= 0 || bval == 1) {
        throw new CalcException("Invalid base: " + base);
      }
      lnBase = Math.log(bval);
    } else if (((Numeric)base).signum() <= 0 || lnBase == 0) {
      throw new CalcException("Invalid base: " + base);
    }
    return super.evaluate(ctx);
  }

  @Override
  protected Value evaluateStrict(Value value) {
    // A complex input z gives log_b|z| + i arg(z)/ln b, where atan2 supplies arg in the range -pi
    // to pi.
    if (value instanceof ComplexNumber) {
      double real = RealMath.toDouble(((ComplexNumber)value).getReal());
      double imag = RealMath.toDouble(((ComplexNumber)value).getImag());
      double mod = Math.hypot(real, imag);
      double arg = Math.atan2(imag, real);
      double val = logValue(new DoubleValue(mod));
      // Real parts within 1e-14 of zero are set to 0, so an input of unit modulus shows a clean
      // zero real part.
      return new ComplexNumber(new DoubleValue(Math.abs(val) < 1e-14 ? 0 : val),
          new DoubleValue(arg/lnBase));
    }
    // A negative real x gives log_b(-x) + i pi/ln b; for log10(-100) that is 2 + 1.364i.
    if (value.signum() < 0) {
      double val = logValue((Numeric)value.negate());
      return new ComplexNumber(new DoubleValue(Math.abs(val) < 1e-14 ? 0 : val),
          new DoubleValue(Math.PI/lnBase));
    }
    double val = logValue((Numeric)value);
    return new DoubleValue(Math.abs(val) < 1e-14 ? 0 : val);
  }

  @Override
  public EqualityRelation newRelationWith(Expression expr) {
    // log_b(arg) = expr is rewritten as arg = base^expr.
    Expression bexp = new Power(base, expr);
    return new EqualityRelation(argument, bexp);
  }

  @Override
  public Evaluation eval(CalcContext ctx) {
    return evaluate(ctx);
  }

  @Override
  public Expression substitute(Variable var, Expression2 replacement) {
    Expression arg = argument.substitute(var, replacement);
    Expression bas = base.substitute(var, replacement);
    // A new node is built only when substitution returned a different argument or base object;
    // otherwise this instance is returned unchanged.
    if (arg != argument || bas != base) {
      return new LogFunction(arg, bas);
    }
    return this;
  }

  @Override
  protected Expression wrapOperand(Expression expr) {
    return new LogFunction(expr, base);
  }

  @Override
  protected Expression withArgument(Expression arg) {
    return new LogFunction(arg, base);
  }

  @Override
  public Expression2 normalize() {
    return simplify();
  }

  public Expression getBase() {
    return base;
  }

  @Override
  @SneakyThrows
  public Expression simplify() {
    if (argument == null) {
      throw new CalcException();
    }
    Expression arg = argument.simplify();
    Expression bas = base.simplify();
    // simplify always rebuilds the node from the simplified argument and base, and never folds it
    // to a number.
    return new LogFunction(arg, bas);
  }
}
