package us.evveno.function;

import lombok.SneakyThrows;
import us.evveno.context.ChildContext;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Evaluation;
import us.evveno.expr.Expression2;
import us.evveno.complex.Value;

/**
 * Abstract base class for functions evaluated iteratively.
 */
public abstract class IterativeFunction extends UnaryFunction {
  /**
   * Constructs an iterative function.
   *
   * @param name the function name
   * @param argument the argument expression
   */
  public IterativeFunction(String name, Expression argument) {
    super(name, argument);
  }

  /**
   * Calculates the initial value of the function.
   *
   * @param ctx the evaluation context
   * @return the initial value
   */
  protected abstract Value initialValue(CalcContext ctx);

  /**
   * Tests if the iteration has more values.
   *
   * @param ctx the evaluation context
   * @return {@code true} if another iteration is required
   */
  protected abstract boolean hasNext(CalcContext ctx);

  /**
   * Calculates the next numeric value.
   *
   * @param ctx the evaluation context
   * @return the next numeric value
   */
  protected abstract Value nextValue(CalcContext ctx);

  /**
   * Calculates the next term.
   *
   * @param ctx the evaluation context
   * @return the next term
   */
  protected abstract Expression nextTerm(CalcContext ctx);

  /**
   * Advances to the next term.
   */
  protected abstract void advance(CalcContext ctx);

  /**
   * Calculates the next total as a combination of
   * the current total and the next value of the iteration.
   *
   * @param total the current total
   * @param val the next value
   * @return the new total
   */
  protected abstract Value combineValues(Value total, Value val);

  /**
   * Calculates the next total as a combination of
   * the current total and the next value of the iteration.
   *
   * @param total the current total
   * @param val the next value
   * @return the new total
   */
  protected abstract Expression combine(Expression total, Expression val);

  @Override
  @SneakyThrows
  public Value evaluate(CalcContext ctx) {
    // A child context keeps the iteration's own state out of the caller's context.
    CalcContext sctx = new ChildContext(ctx);
    Value total = initialValue(sctx);
    while (hasNext(sctx)) {
      Value val = nextValue(sctx);
      total = combineValues(total, val);
      advance(sctx);
      // The freeze flag is read from the caller's context after each step, so a long iteration can
      // be aborted with "Interrupted".
      if (ctx.isFrozen()) {
        throw new CalcException("Interrupted");
      }
    }
    return total;
  }

  @Override
  public Expression simplify() {
    // Simplification runs in a fresh, empty context, so no outer bindings apply. Unlike
    // evaluate(), it has no interrupt check.
    CalcContext sctx = new CalcContext();
    Expression total = initialValue(sctx);
    while (hasNext(sctx)) {
      // Here the terms are combined symbolically. nextValue() and combineValues() are used only by
      // evaluate().
      Expression val = nextTerm(sctx);
      total = combine(total, val);
      advance(sctx);
    }
    return total;
  }

  public abstract Expression2 getLowerBound();

  public abstract Expression2 getUpperBound();

  @Override
  public Expression2 normalize() {
    return simplify();
  }

  @Override
  public Evaluation eval(CalcContext ctx) {
    return evaluate(ctx);
  }

  /**
   * True when the text is enclosed by one outer pair of parentheses, so it needs no second pair.
   */
  protected static boolean isEnclosed(String text) {
    if (text.charAt(0) != '(') {
      return false;
    }
    int depth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '(') {
        depth++;
      } else if (c == ')' && --depth == 0) {
        return i == text.length() - 1;
      }
    }
    return false;
  }
}
