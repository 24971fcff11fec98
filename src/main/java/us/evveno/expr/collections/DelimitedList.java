/*
 * Holds a brace-delimited list of terms for display and reduces it toward numeric values. The
 * constructors seed either terms or, in the Value varargs form, sortedTerms. simplify rounds or
 * evaluates each term through a MathService built from the given GraphSettings. When every term
 * resolves, they are collected and sorted with ComplexNumber.COMPARATOR unless constraints are
 * set. When only some resolve, it keeps the computed values or the partly simplified fallbacks
 * beside the original terms, and getResolvedTerms returns whichever form is furthest along. The
 * strict flag both chooses the simplify path and is rewritten by it, so repeated calls can take
 * different paths.
 */
package us.evveno.expr.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.complex.Value;
import us.evveno.complex.ComplexNumber;
import us.evveno.function.Expression;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;

/**
 * Holds terms shown between delimiters, "{" and "}" from every constructor. Terms start in terms;
 * once simplify resolves them all to Value they move to sortedTerms and terms becomes
 * null, so readers fall back to sortedTerms when terms is null.
 */
public class DelimitedList {

  /**
   * Unresolved terms; null when built from Value varargs or after simplify has resolved every
   * term.
   */
  protected List<Expression> terms;
  /**
   * Set only by simplify, on a pass that changed some term but failed to evaluate another; holds,
   * per position, the rounded value or the simplified expression.
   */
  protected List<Expression> fallbackTerms;
  /**
   * When non-null, simplify leaves sortedTerms in their existing order instead of sorting them.
   */
  protected List<Expression2> constraints;
  /**
   * Written around the joined terms by format; copy carries both delimiters over.
   */
  protected String openDelim;
  protected String closeDelim;
  protected Variable variable;
  /**
   * Set only by the four-argument constructor and by copy; getExtraTerms reports null as an empty
   * list.
   */
  protected List<Expression> extraTerms;
  /**
   * Resolved numeric terms, taken from the Value varargs constructor or produced by simplify,
   * either from fully resolved terms or from the values of a partial pass.
   */
  protected List<Value> sortedTerms;
  /**
   * Chooses the simplify path: strict evaluates each non-Value term directly, otherwise terms are
   * simplified and rounded first. simplify overwrites it.
   */
  protected boolean strict;

  public DelimitedList(Variable variable, boolean strict, List<Expression> terms) {
    this.variable = variable;
    this.strict = strict;
    this.terms = terms;
    openDelim = "{";
    closeDelim = "}";
  }

  public DelimitedList(Variable variable, boolean strict, List<Expression> terms, List<Expression> extraTerms) {
    this.variable = variable;
    this.strict = strict;
    this.terms = terms;
    this.extraTerms = extraTerms;
    openDelim = "{";
    closeDelim = "}";
  }

  /**
   * Arrays.asList is backed by the varargs array, so simplify's terms.set writes through to the
   * caller's array.
   */
  public DelimitedList(Variable variable, boolean strict, Expression...terms) {
    this.variable = variable;
    this.strict = strict;
    this.terms = Arrays.asList(terms);
    openDelim = "{";
    closeDelim = "}";
  }

  /**
   * Starts already resolved: terms stays null, so simplify only sorts these values when no
   * constraints are set.
   */
  public DelimitedList(Variable variable, boolean strict, Value...terms) {
    this.variable = variable;
    this.strict = strict;
    this.sortedTerms = Arrays.asList(terms);
    openDelim = "{";
    closeDelim = "}";
  }

  /**
   * strict keeps its default of false, so simplify takes the non-strict rounding path.
   */
  public DelimitedList(Variable variable, Expression...terms) {
    this.variable = variable;
    this.terms = Arrays.asList(terms);
    openDelim = "{";
    closeDelim = "}";
  }

  /**
   * Formats each term with the given parens flag and joins them with ", " between the delimiters;
   * two terms that format as a and b give "{a, b}".
   */
  public String format(boolean parens) {
    StringBuilder sb = new StringBuilder();

    if (openDelim != null) {
      sb.append(openDelim);
    }
    boolean isFirst = true;
    for (Expression term : terms != null ? terms : sortedTerms) {
      if (!isFirst) {
        sb.append(", ");
      }
      sb.append(term.format(parens));
      isFirst = false;
    }

    if (closeDelim != null) {
      sb.append(closeDelim);
    }

    return sb.toString();
  }

  /**
   * Returns null after a simplify that resolved every term; getTerm and getResolvedTerms read
   * whichever form is active.
   */
  public List<Expression> getTerms() {
    return terms;
  }

  /**
   * After simplify sorts sortedTerms, index i can name a different term than it did at
   * construction.
   */
  public Expression getTerm(int i) {
    return terms != null ? terms.get(i) : sortedTerms.get(i);
  }

  public void setConstraints(List<Expression2> constraints) {
    this.constraints = constraints;
  }

  /**
   * Returns true when a term's text changed on the non-strict path or a term was replaced on the
   * strict path. Example: strict, terms [2, 1] both Values, no constraints: nothing is evaluated,
   * allResolved stays true, the values move to a sorted sortedTerms, terms becomes null, and the
   * call returns false.
   */
  public boolean simplify(GraphSettings settings) {
    boolean simplified = false;
    boolean replaced = false;

    // Already resolved: only re-sort, unless constraints fix the order.
    if (terms == null) {
      if (sortedTerms != null && constraints == null) {
        Collections.sort(sortedTerms, ComplexNumber.COMPARATOR);
      }
    } else if (sortedTerms != null) {
      // both forms present; leave as is
    } else {
      // allResolved decides whether terms can move into sortedTerms; evaluationFailed decides
      // whether a partial pass keeps fallbacks instead of values.
      boolean allResolved = true;
      boolean evaluationFailed = false;
      int count = terms.size();
      Value[] values = new Value[count];
      Expression[] fallbacks = new Expression[count];

      // settings may be null here; only the single-term branch checks for it.
      MathService mathService = new MathService(settings);
      if (!strict) {
        // set when rounding or formatting changed a value; becomes the new strict flag
        boolean precisionChanged = false;
        for (int i = 0; i < count; i++) {
          Expression term = terms.get(i);
          if (term instanceof Value) {
            // The rounded copy goes only into values and fallbacks; terms keeps the original
            // entry.
            values[i] = mathService.roundResult((Value) term, strict);
            if (!values[i].matches(term)) {
              precisionChanged = true;
            }
            fallbacks[i] = values[i];
          } else {
            Expression expanded = term.simplify();

            if (expanded instanceof Value) {
              Value value = mathService.roundResult((Value) expanded, strict);
              if (!value.matches(expanded)) {
                precisionChanged = true;
              }

              // A lone term is formatted for display when settings exist, or put in exact form
              // when they do not; with several terms the rounded value is used as is.
              if (count == 1) {
                if (settings != null) {
                  values[i] = mathService.formatResult(value, false);
                  values[i] = mathService.applyDisplayFormat(values[i]);
                  if (!value.matches(values[i])) {
                    precisionChanged = true;
                  }
                } else {
                  values[i] = mathService.toExactForm(value);
                }
              } else {
                values[i] = value;
              }
              fallbacks[i] = values[i];
              // Compared by text: if the value prints differently from the source term, the list
              // stays unresolved; if it prints the same, it replaces the term in place.
              if (!values[i].toString().equals(term.toString())) {
                simplified = true;
                allResolved = false;
              } else {
                terms.set(i, values[i]);
              }
            } else {
              // The term stays symbolic after simplify. The code records any text change and keeps
              // the simplified form as its fallback, then tries a numeric evaluation with a fresh
              // CalcContext.
              simplified = simplified || !expanded.toString().equals(term.toString());
              fallbacks[i] = expanded;
              allResolved = false;

              try {
                values[i] = mathService.roundResult(expanded.evaluate(new CalcContext()), strict);
                simplified = true;
                precisionChanged = true;
                allResolved = false;
              } catch (CalcException e) {
                // values[i] stays null here, which is why a failed pass keeps fallbacks instead of
                // values.
                evaluationFailed = true;
              }
            }
          }
        }
        strict = precisionChanged;
      } else {
        // Each non-Value term is evaluated with a fresh CalcContext, rounded, and written back
        // into terms; the first failure clears strict and stops the loop, leaving later terms
        // untouched.
        for (int i = 0; i < count; i++) {
          Expression term = terms.get(i);
          if (!(term instanceof Value)) {
            try {
              terms.set(i, mathService.roundResult(term.evaluate(new CalcContext()), strict));
              replaced = true;
            } catch (CalcException e) {
              // could not evaluate this expression, drop out of strict mode
              strict = false;
              allResolved = false;
              break;
            }
          }
        }
      }

      // The cast holds because every remaining term is a Value, either originally or
      // through replacement.
      if (allResolved) {
        // A new ArrayList gives Collections.sort a mutable list; clearing terms then switches
        // every reader to sortedTerms.
        sortedTerms = new ArrayList<Value>();
        for (Expression term : terms) {
          sortedTerms.add((Value) term);
        }
        terms = null;
        if (constraints == null) {
          Collections.sort(sortedTerms, ComplexNumber.COMPARATOR);
        }
      } else if (simplified) {
        if (evaluationFailed) {
          fallbackTerms = Arrays.asList(fallbacks);
        } else {
          sortedTerms = Arrays.asList(values);
        }
      }
    }

    // replaced is only set on the strict path and simplified only on the non-strict path.
    return simplified || replaced;
  }

  public List<Expression> getFallbackTerms() {
    return fallbackTerms;
  }

  public String getOpenDelim() {
    return openDelim;
  }

  public String getCloseDelim() {
    return closeDelim;
  }

  public boolean isStrict() {
    return strict;
  }

  public int size() {
    return terms != null ? terms.size() : sortedTerms.size();
  }

  public Variable getVariable() {
    return variable;
  }

  public List<Value> getSortedTerms() {
    return sortedTerms;
  }

  /**
   * When terms is null, the instance itself is returned. Otherwise each term is simplified into a
   * new list, and strict is cleared if sortedTerms was also present. constraints, fallbackTerms
   * and sortedTerms are not carried over, and the extraTerms list is shared.
   */
  public DelimitedList copy() {
    DelimitedList copy = this;

    if (terms != null) {
      List<Expression> copyOfTerms = new ArrayList<Expression>(terms.size());
      for (Expression term : terms) {
        copyOfTerms.add(term.simplify());
      }
      boolean copyStrict = strict;
      if (strict && sortedTerms != null) {
        copyStrict = false;
      }
      copy = new DelimitedList(variable, copyStrict, copyOfTerms);
      copy.extraTerms = extraTerms;
      copy.openDelim = openDelim;
      copy.closeDelim = closeDelim;
    }

    return copy;
  }

  /**
   * Returns the equivalent list of terms as result of {@link #simplify(GraphSettings)}. If
   * {@code simplify} has not been called then the terms of this object are returned.
   *
   * @return list of values in this object once simplified
   */
  public List<Expression> getResolvedTerms() {
    List<Expression> values;

    // sortedTerms is copied into a fresh list, while fallbackTerms and terms are returned as the
    // stored lists.
    if (sortedTerms != null) {
      values = new ArrayList<Expression>();
      values.addAll(sortedTerms);
    } else if (fallbackTerms != null) {
      values = fallbackTerms;
    } else {
      values = terms;
    }

    return values;
  }

  public List<Expression> getExtraTerms() {
    return extraTerms != null ? extraTerms : Collections.<Expression>emptyList();
  }

  public List<Expression2> getConstraints() {
    return constraints;
  }

  @Override
  public String toString() {
    return format(false);
  }
}
