/*
 * Keeps a graph's input lines as GraphFunction entries and saves or restores them as JSON together
 * with the selected index. New entries take ids from a per-instance counter that is not saved, so
 * restoring renumbers them.
 */
package us.evveno.android.graph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.evveno.android.keypad.EntryListModel;

/**
 * The functions of a graph, one per input line. Each keeps its id and range settings while its
 * text is edited, so its loader and legend entry can be reused.
 */
public class ExpressionList extends EntryListModel<GraphFunction> {
	/**
	 * Grows by one on each createEntry, including the calls in loadJson.
	 */
	private int nextId;

	@Override
	public GraphFunction createEntry(String text) {
		return new GraphFunction(text, nextId++);
	}

	@Override
	public GraphFunction recreateEntry(String text, GraphFunction entry) {
		return new GraphFunction(text, entry);
	}

	@Override
	public void setCurrentEntry(String text, boolean override) {
		// With no current entry, the text is appended and selected. Otherwise override swaps in a
		// fresh id, while recreateEntry keeps the old entry's settings.
		GraphFunction current = getCurrent();
		if (current == null) {
			items.add(createEntry(text));
			selected = items.size() - 1;
		} else {
			items.set(selected, override ? createEntry(text) : recreateEntry(text, current));
		}
	}

	@Override
	public String toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (GraphFunction f : items) {
			JSONObject o = new JSONObject();
			o.put("text", f.getText());
			// putOpt skips nulls, so unset fields are absent and come back as null through
			// optString. The keys start, end and step hold expression, domain and range, and
			// loadJson reads them back the same way.
			o.putOpt("start", f.getExpression());
			o.putOpt("end", f.getDomain());
			o.putOpt("step", f.getRange());
			o.putOpt("color", f.getColor());
			o.putOpt("style", f.getStyle());
			o.putOpt("note", f.getNote());
			o.put("width", f.getWidth());
			array.put(o);
		}
		JSONObject root = new JSONObject();
		root.put("selected", selected);
		root.put("expressions", array);
		return root.toString();
	}

	@Override
	public void loadJson(String str) throws JSONException {
		JSONObject root = new JSONObject(str);
		JSONArray array = root.getJSONArray("expressions");
		items.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			GraphFunction f = createEntry(o.getString("text"));
			f.setExpression(o.optString("start", null));
			f.setDomain(o.optString("end", null));
			f.setRange(o.optString("step", null));
			f.setColor(o.optString("color", null));
			f.setStyle(o.optString("style", null));
			f.setNote(o.optString("note", null));
			// A missing width reads as 0.
			f.setWidth(o.optInt("width"));
			items.add(f);
		}
		// Without a saved index, the last entry is selected. An empty array gives -1.
		selected = root.optInt("selected", items.size() - 1);
	}
}
