package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import us.evveno.android.StringResourceIds;
import us.evveno.expr.CalcContext;
import us.evveno.expr.Expression2;
import us.evveno.function.Variable;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;
import us.evveno.parser.ExpressionParser;

/**
 * Accepts an expression only if it evaluates to a number.
 */
final class ExpressionWatcher implements TextWatcher {
	/** The EditText field to watch for expression entries. */
	private final EditText expressionField;
	/** The owner constant screen. */
	final ConstantFragment owner;

	private final MathService evaluator;

	/**
	 * Creates a new ExpressionWatcher for an EditText view.
	 * @param owner the owner constant screen
	 * @param editText the EditText field to watch for expression entries
	 */
	public ExpressionWatcher(ConstantFragment owner, EditText editText) {
		this.owner = owner;
		this.expressionField = editText;
		// Uses its own MathService with default GraphSettings, apart from the fragment's settings.
		evaluator = new MathService(new GraphSettings());
	}

	public boolean isValid() {
		return validate(expressionField.getText());
	}

	/**
	 * Checks whether an Editable contains a constant value expression, i.e.
	 * contains no references to free variables.
	 * @return true if the expression is a constant
	 */
	protected boolean validate(Editable editable) {
		final String expr = editable.toString();
		// A new child context over the preview loader's data source is built on every call, so the
		// assignment below goes into it.
		CalcContext newSource = new NoFunctionsContext(this, owner.editor.getMathLoader().getResource());
		String name = owner.nameField.getText().toString();
		if (name.length() > 0) {
			String sub = owner.subscriptField.getText().toString();
			// An empty subscript becomes null, which stands for a plain name.
			Expression2 subscript = sub.length() == 0 ? null : evaluator.parseSafely(sub, new ExpressionParser());
			// Binds the constant's own name, with its subscript when given, to null in that child
			// context.
			newSource.assign(new Variable(name, subscript), null);
		}
		// Valid only when parseToNumber returns non-null.
		final boolean isValid = evaluator.parseToNumber(expr, newSource) != null;
		if (!isValid) {
			expressionField.setError(owner.getActivity().getString(StringResourceIds.not_a_constant_expression_text));
			expressionField.requestFocus();
		} else if (expressionField.getError() != null) {
			expressionField.setError(null);
		}
		return isValid;
	}

	/* This method is called to notify you that, within s, the count characters beginning at start are about to be
	 * replaced by new text with length after. */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// no implementation
	}

	/* This method is called to notify you that, within s, the count characters beginning at start have just replaced
	 * old text that had length before. */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// no implementation
	}

	/**
	 * @see TextWatcher#afterTextChanged(Editable)
	 */
	public void afterTextChanged(Editable editable) {
		validate(editable);
	}
}
