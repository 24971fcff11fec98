/*
 * Reads the constants, functions and expressions tables through the content resolver into JSON
 * arrays, then either nests the three arrays in one JSON object or writes each row as a definition
 * line under a "## Library" heading. rows builds one object per row, list unpacks an array for the
 * text walk, and describe puts a row's description before its definition as a "#" line.
 */
package us.evveno.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inverse of LibraryImporter: writes the library as the JSON document or as the line-based
 * text format that the importer reads.
 */
public class LibraryExporter {
	/**
	 * The columns are queried in this order and read back by position, so each value lands under
	 * the name at the same index.
	 */
	static final String[] CONSTANTS = {"name", "subscript", "expression", "description", "status"};
	static final String[] FUNCTIONS = {"name", "params", "expression", "description", "status"};
	static final String[] EXPRESSIONS = {"name", "expression", "description", "type"};

	public static String exportToString(Context context) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("constants", rows(context, ConstantsTable.getConstantsUri(), CONSTANTS));
		root.put("functions", rows(context, FunctionsTable.getFunctionsUri(), FUNCTIONS));
		root.put("expressions", rows(context, ExpressionsTable.getExpressionsUri(), EXPRESSIONS));
		return root.toString();
	}

	public static String exportText(Context context) throws JSONException {
		StringBuilder out = new StringBuilder("## Library\n");
		for (JSONObject c : list(rows(context, ConstantsTable.getConstantsUri(), CONSTANTS))) {
			// An absent subscript comes back from optString as "", so no underscore is written;
			// name "x" with subscript "i" gives "def x_i = …".
			String subscript = c.optString("subscript");
			describe(out, c).append("def ").append(c.getString("name"))
					.append(subscript.length() > 0 ? "_" + subscript : "").append(" = ").append(c.getString("expression")).append('\n');
		}
		for (JSONObject f : list(rows(context, FunctionsTable.getFunctionsUri(), FUNCTIONS))) {
			describe(out, f).append("def ").append(f.getString("name")).append('(').append(f.optString("params"))
					.append(") {\n").append(f.getString("expression")).append("\n}\n");
		}
		for (JSONObject e : list(rows(context, ExpressionsTable.getExpressionsUri(), EXPRESSIONS))) {
			// A row without a type is written as type "e", and the name is written as a quoted,
			// escaped JSON string.
			describe(out, e).append("exp<").append(e.optString("type", "e")).append("> ")
					.append(JSONObject.quote(e.getString("name"))).append(" {\n").append(e.getString("expression")).append("\n}\n");
		}
		return out.toString();
	}

	private static StringBuilder describe(StringBuilder out, JSONObject row) {
		String description = row.optString("description");
		return description.length() > 0 ? out.append("# ").append(description).append('\n') : out;
	}

	private static JSONObject[] list(JSONArray array) throws JSONException {
		JSONObject[] items = new JSONObject[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getJSONObject(i);
		}
		return items;
	}

	private static JSONArray rows(Context context, Uri uri, String[] columns) throws JSONException {
		ContentResolver resolver = context.getContentResolver();
		JSONArray array = new JSONArray();
		// Rows come back sorted by _id, so each section lists its rows in id order.
		Cursor cursor = resolver.query(uri, columns, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < columns.length; i++) {
					// Null columns are left out of the row, which is why the writers read optional
					// fields with optString; status is put as a number, every other column as
					// text.
					if (!cursor.isNull(i)) {
						row.put(columns[i], "status".equals(columns[i]) ? cursor.getInt(i) : cursor.getString(i));
					}
				}
				array.put(row);
			}
		} finally {
			// The finally block closes the cursor even when a put throws JSONException.
			cursor.close();
		}
		return array;
	}
}
