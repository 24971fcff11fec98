/*
 * Imports library entries into the expressions, functions and constants tables, either from JSON
 * or from a plain-text definition format. importFrom picks the format from the first line and
 * stores the resolver, which every insert method then uses, so it must run before them. Each entry
 * goes through upsert: an existing row with the same key is skipped or updated, depending on the
 * overwrite flag, and a missing row is inserted. process runs importFrom on an opened file,
 * dismisses the optional dialog and shows the imported count or the failure message.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import us.evveno.android.io.UriReadTask;
import us.evveno.android.util.ToastTask;
import us.evveno.expr.EqualityRelation;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.function.Expression;
import us.evveno.graph2.GraphSettings;
import us.evveno.parser.ExpressionParser;
import us.evveno.graph.MathService;

public class LibraryImporter extends UriReadTask {
	private Dialog dialog;
	private ContentResolver resolver;
	/**
	 * When true, entries whose key already exists replace the stored row. When false, they are
	 * left alone and not counted.
	 */
	private boolean overwrite;

	public LibraryImporter(Activity activity, Uri uri) {
		super(activity, uri);
	}

	/**
	 * A missing name or expression, or a missing type for an expression, throws JSONException and
	 * stops the import, but rows written before that point stay. The count includes inserts and
	 * updates only.
	 */
	private int importJson(String json) throws JSONException {
		int count = 0;
		JSONObject root = ((JSONObject) new JSONTokener(json).nextValue());
		JSONArray constants = root.optJSONArray("constants");
		if(constants != null) {
			for(int i = 0; i < constants.length(); ++i) {
				JSONObject item = constants.getJSONObject(i);
				// subscript defaults to an empty string so it can serve as part of the constant's
				// lookup key. description and owner default to null, and status defaults to 0.
				if(this.insertConstant(item.getString("name"), item.optString("subscript", ""),
						item.getString("expression"), item.optString("description", null),
						item.optString("owner", null), item.optInt("status", 0))) {
					++count;
				}
			}
		}

		JSONArray functions = root.optJSONArray("functions");
		if(functions != null) {
			for(int i = 0; i < functions.length(); ++i) {
				JSONObject item = functions.getJSONObject(i);
				if(this.insertFunction(item.getString("name"), item.optString("params", null),
						item.getString("expression"), item.optString("description", null),
						item.optInt("status", 0))) {
					++count;
				}
			}
		}

		JSONArray expressions = root.optJSONArray("expressions");
		if(expressions != null) {
			for(int i = 0; i < expressions.length(); ++i) {
				JSONObject item = expressions.getJSONObject(i);
				String name = item.getString("name");
				String expression = item.getString("expression");
				if(this.insertExpression(name, item.optString("description", null), expression, item.getString("type"))) {
					++count;
				}
			}
		}

		return count;
	}

	private boolean addFunction(String name, String params, List<String> body) {
		// Body lines are joined with newlines. Functions get no description and status 0, so a
		// preceding '#' comment is not used for them.
		return this.insertFunction(name, params, TextUtils.join("\n", body), null, 0);
	}

	private boolean addExpression(String name, String description, List<String> body, String type) {
		String text;
		// A pending '#' comment becomes the expression's description, and an empty string is
		// stored when there is none.
		if(description == null) {
			text = "";
		}
		else {
			text = description;
		}

		return this.insertExpression(name, text, TextUtils.join("\n", body), type);
	}

	private boolean addConstant(Variable variable, String expression) {
		String subscript;
		String name = variable.getName();
		// The subscript is the variable's value formatted as text, or an empty string when it has
		// none, matching the key used by insertConstant.
		if(variable.getValue() == null) {
			subscript = "";
		}
		else {
			subscript = variable.getValue().format(true);
		}

		return this.insertConstant(name, subscript, expression, null, null, 0);
	}

	public int importFrom(Context context, BufferedReader reader) throws IOException, JSONException {
		this.resolver = context.getContentResolver();
		String line = reader.readLine();
		// JSON is read by joining all the remaining lines without separators and parsing the
		// result as one object.
		if(line != null && line.startsWith("{")) {
			StringBuilder builder = new StringBuilder();
			String next = line;
			while(next != null) {
				builder.append(next);
				next = reader.readLine();
			}

			return this.importJson(builder.toString());
		}

		// Plain-text format: '#' comments, 'def' definitions and 'exp<type>' blocks
		MathService service = new MathService(new GraphSettings());
		String comment = null;
		int count = 0;
		for(; line != null; line = reader.readLine()) {
			String text = line.trim();
			// Lines starting with "##" are skipped without touching the pending comment, while
			// blank lines are ignored.
			if(text.length() > 0 && !text.startsWith("##")) {
				if(text.startsWith("#")) {
					// Only the latest '#' line is kept. It is cleared after the next def or exp
					// entry, whether or not that entry was added.
					comment = text.substring(1).trim();
				}
				else if(text.startsWith("def ")) {
					String definition = text.substring(4).trim();
					boolean added;
					if(definition.endsWith("{")) {
						// The body is read before the name is validated, so the reader always
						// moves past the block even when the entry is rejected.
						List<String> body = this.readBlock(reader);
						int open = definition.indexOf(40);
						// No '(' means a named expression. For example, "def area {" yields the
						// name "area" with type "e".
						if(open == -1) {
							String name = definition.substring(0, definition.length() - 1).trim();
							if(NameWatcher.isValid(name, 20, true)) {
								added = this.addExpression(name, comment, body, "e");
							}
							else {
								added = false;
							}
						}
						else {
							String params;
							String name = definition.substring(0, open).trim();
							// Uses the first ')'. For example, "f(x, y) {" gives the name "f" and
							// the params "x, y"; if ')' is missing or comes before '(', params is
							// empty.
							int close = definition.indexOf(41);
							if(close <= open) {
								params = "";
							}
							else {
								params = definition.substring(open + 1, close).trim();
							}

							if(NameWatcher.isValid(name, 10, false) && ListWatcher.isValid(params)) {
								added = this.addFunction(name, params, body);
							}
							else {
								added = false;
							}
						}
					}
					else {
						// A one-line def must parse as an equality with a plain variable on the
						// left. The stored expression is the raw text after the first '=', so "g =
						// 9.81" stores " 9.81".
						Expression2 parsed = service.parseSafely(definition, new ExpressionParser());
						if(parsed instanceof EqualityRelation) {
							Expression left = ((EqualityRelation) parsed).getLeft();
							if(left instanceof Variable) {
								added = this.addConstant(((Variable) left), definition.substring(definition.indexOf(61) + 1));
							}
							else {
								added = false;
							}
						}
						else {
							added = false;
						}
					}

					if(added) {
						++count;
					}

					comment = null;
				}
				else if(text.startsWith("exp<")) {
					// For example, for 'exp<g> "My plot" {', end is 5, the type is "g", and quoted
					// runs from the first '"' after '>' to the last '"' on the line.
					int end = text.indexOf(62, 4);
					int start = end == -1 ? -1 : text.indexOf(34, end);
					String type = end == -1 ? "" : text.substring(4, end);
					String quoted = start == -1 ? "" : text.substring(start, text.lastIndexOf(34) + 1);
					// Decoding the quoted part as a JSON string lets names contain escapes. When
					// there is no '>' the text is empty, parsing throws, and name becomes null.
					JSONTokener tokener = new JSONTokener(quoted);
					String name;
					try {
						Object value = tokener.nextValue();
						if(value instanceof String) {
							name = ((String) value);
						}
						else {
							name = null;
						}
					}
					catch(JSONException e) {
						e.printStackTrace();
						name = null;
					}

					List<String> body = this.readBlock(reader);
					// As with def blocks, the body has already been consumed before the name
					// check, which keeps the reader aligned for the following lines.
					boolean added = NameWatcher.isValid(name, 20, true) ? this.addExpression(name, comment, body, type) : false;
					if(added) {
						++count;
					}

					comment = null;
				}
			}
		}

		return count;
	}

	// Reads the lines of a definition body up to its closing brace
	protected List<String> readBlock(BufferedReader reader) throws IOException {
		List<String> lines = new ArrayList<>();
		while(true) {
			String line = reader.readLine();
			if(line == null) {
				break;
			}

			line = line.trim();
			// A line containing '{' is kept whole and never ends the block, even if it also
			// contains '}'.
			if(line.indexOf(123) != -1) {
				lines.add(line);
				continue;
			}

			int close = line.indexOf(125);
			if(close == -1) {
				lines.add(line);
			}
			else {
				// A '}' at the start of a line ends the block without adding that line. Text
				// before a later '}' is kept, as in "x+1 }", which gives "x+1".
				if(close <= 0) {
					break;
				}

				lines.add(line.substring(0, close).trim());
				break;
			}
		}

		return lines;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void process(FileDescriptor descriptor) {
		String message;
		try {
			// Any IOException or JSONException from reading or importing becomes the "Failed"
			// message, so the dialog is still dismissed and a toast is still shown.
			FileReader reader = new FileReader(descriptor);
			try {
				message = "Imported " + this.importFrom(this.activity, new BufferedReader(reader)) + " entries";
			}
			finally {
				reader.close();
			}
		}
		catch(IOException e) {
			message = "Failed " + e.getMessage();
			e.printStackTrace();
		}
		catch(JSONException e) {
			message = "Failed " + e.getMessage();
			e.printStackTrace();
		}

		if(this.dialog != null) {
			this.dialog.dismiss();
		}

		new ToastTask(this.activity, message, 1).post();
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	protected boolean upsert(Cursor cursor, ContentValues values, Uri uri) {
		boolean saved = true;
		// Only the first matching row is updated. A failed update or insert returns false, so the
		// entry is not counted.
		if(cursor.moveToFirst()) {
			if(!this.overwrite) {
				saved = false;
			}
			else {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				if(this.resolver.update(ContentUris.withAppendedId(uri, id), values, null, null) <= 0) {
					saved = false;
				}
			}
		}
		else if(this.resolver.insert(uri, values) == null) {
			saved = false;
		}

		// The cursor is closed here, so callers hand over ownership of the cursor they queried.
		cursor.close();
		return saved;
	}

	protected boolean insertExpression(String name, String description, String expression, String type) {
		String[] args = new String[]{name};
		// Expressions are keyed by name alone.
		Cursor cursor = this.resolver.query(ExpressionsTable.getExpressionsUri(), new String[]{"_id"}, "name = ?", args, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);
		values.put("expression", expression);
		values.put("type", type);
		return this.upsert(cursor, values, ExpressionsTable.getExpressionsUri());
	}

	protected boolean insertFunction(String name, String params, String expression, String description, int status) {
		String[] args = new String[]{name};
		// Functions are also keyed by name alone, so functions with different parameter lists
		// still replace or block each other.
		Cursor cursor = this.resolver.query(FunctionsTable.getFunctionsUri(), new String[]{"_id"}, "name = ?", args, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("params", params);
		values.put("expression", expression);
		values.put("description", description);
		values.put("status", Integer.valueOf(status));
		return this.upsert(cursor, values, FunctionsTable.getFunctionsUri());
	}

	protected boolean insertConstant(String name, String subscript, String expression, String description, String owner, int status) {
		String[] args = new String[]{name, subscript};
		// Constants are keyed by both name and subscript, so the same name with different
		// subscripts gives separate rows.
		Cursor cursor = this.resolver.query(ConstantsTable.getConstantsUri(), new String[]{"_id"}, "name = ? and subscript = ?", args, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("subscript", subscript);
		values.put("expression", expression);
		values.put("description", description);
		values.put("owner", owner);
		values.put("status", Integer.valueOf(status));
		return this.upsert(cursor, values, ConstantsTable.getConstantsUri());
	}
}
