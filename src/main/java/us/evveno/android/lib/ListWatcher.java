package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import us.evveno.android.StringResourceIds;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.expr.nodes.OrderedBinaryNode;
import us.evveno.parser.ExpressionParser;

/**
 * Watches a comma-separated list of parameter names. Each item must parse to a single variable,
 * and no variable may appear twice.
 */
public class ListWatcher implements TextWatcher {
	/** The EditText field to watch for list entries. */
	private final EditText editText;

	/**
	 * Creates a new ListWatcher for an EditText view.
	 * @param editText the EditText field to watch for list entries
	 */
	ListWatcher(EditText editText) {
		this.editText = editText;
		this.editText.addTextChangedListener(this);
	}

	/**
	 * Returns true if the list of parameter names contains only valid parameters 
	 * and no duplicates. The following example is valid:
	 * <pre>a,b,c</pre>
	 * @param list the list to check
	 * @return true if the list is valid
	 */
	public static boolean isValid(String list) {
		// A null or empty list counts as valid.
		if (TextUtils.isEmpty(list)) {
			// empty list is valid
			return true;
		}
		String[] names = list.split(",");
		ExpressionParser parser = new ExpressionParser();
		HashSet<String> visited = new HashSet<String>();
		for (String name : names) {
			// Empty items are skipped, so "a,,b" is checked as a and b.
			if (name.length() == 0) {
				continue;
			}
			if (!isValidItem(parser, name, visited)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether the item is a parameter name that was not seen before.
	 * @param parser the parser
	 * @param item the string to parse into an expression
	 * @param visited already parsed variables
	 * @return true if the name is a valid "Variable"
	 */
	public static boolean isValidItem(ExpressionParser parser, String item, Set<String> visited) {
		try {
			// Duplicates are judged by the parsed form from toString, not by the raw text.
			Expression2 expr = parser.parse(item);
			if (expr instanceof Variable) {
				final String s = expr.toString();
				if (!visited.contains(s)) {
					visited.add(s);
					return true;
				}
			}
		} catch (CalcException e) {
			// An item that fails to parse makes the list invalid.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs validate, which may rewrite the field's text.
	 */
	public boolean isValid() {
		return validate(editText.getText());
	}

	/**
	 * Checks whether the Editable contains a valid list of parameters.
	 * A list is valid if it only contains single variables. As a bonus, the check
	 * inconspicuously replaces the list of items with a normalized version of the list.
	 * @return true if the list is valid
	 */
	protected boolean validate(Editable editable) {
		// An empty field is valid and has its error cleared.
		if (editable.length() > 0) {
			String s = editable.toString();
			StringBuilder sb = new StringBuilder();
			String[] names = s.split(",");
			ExpressionParser parser = new ExpressionParser();
			HashSet<String> visited = new HashSet<String>();
			for (String name : names) {
				if (name.length() == 0) {
					continue;
				}
				if (!appendItem(parser, name, sb, visited)) {
					// Returns before any rewrite or error clearing, so the error set by appendItem
					// stays on the field.
					return false;
				}
			}
			String s2 = sb.toString();
			// Replacing the Editable here fires afterTextChanged again. The second pass yields the
			// same text, so this check ends the cycle. For example, "a,,b" becomes "a,b" once.
			if (!s2.equals(s)) {
				editable.replace(0, editable.length(), sb);
			}
		}
		if (editText.getError() != null) {
			editText.setError(null);
		}
		return true;
	}

	/**
	 * Checks whether the parameter name is in fact a parameter name and appends it.
	 * @param parser the parser
	 * @param item the string to parse into an expression
	 * @param sb the output StringBuilder
	 * @param visited already parsed variables
	 * @return true if the name is a valid "Variable"
	 */
	protected boolean appendItem(ExpressionParser parser, String item, StringBuilder sb, Set<String> visited) {
		boolean appended = true;
		try {
			Expression2 expr = parser.parse(item);
			// The item is split into left and right sides by their string forms, and each side is
			// appended recursively.
			if (expr instanceof OrderedBinaryNode) {
				final OrderedBinaryNode node = (OrderedBinaryNode) expr;
				// && short-circuits, so the right side is not appended when the left side fails.
				appended = appendItem(parser, node.getLeft().toString(), sb, visited)
						&& appendItem(parser, node.getRight().toString(), sb, visited);
			} else if (expr instanceof Variable) {
				final String s = expr.toString();
				if (visited.contains(s)) {
					appended = false;
					// The message shows the raw item, not its normalized form.
					editText.setError(editText.getContext().getString(StringResourceIds.duplicate_parameter_text, item));
				} else {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(s);
					visited.add(s);
				}
			} else {
				appended = false;
				editText.setError(editText.getContext().getString(StringResourceIds.invalid_parameter_text, item));
			}
		} catch (CalcException e) {
			// A parse failure marks the item as invalid.
			e.printStackTrace();
			appended = false;
			editText.setError(editText.getContext().getString(StringResourceIds.invalid_parameter_text, item));
		}
		return appended;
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
