package us.evveno.android.math;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.evveno.android.keypad.EntryListModel;

/**
 * The worksheet: one cell per input line and the selected cell, which MathView lays out and the
 * calculator saves as JSON.
 */
public class MathRequest extends EntryListModel<Cell> {

    public MathRequest() {
    }

    public MathRequest(String text) {
        setText(text);
    }

    @Override
    public Cell createEntry(String text) {
        return new Cell(text);
    }

    /**
     * Replaces the selected cell, or adds one when none is selected. An unchanged text keeps the
     * cell and its results unless override is set.
     */
    @Override
    public void setCurrentEntry(String text, boolean override) {
        Cell current = getCurrent();
        if (current == null) {
            addExpression(text);
        } else if (override || !current.getText().equals(text)) {
            items.set(selected, createEntry(text));
        }
    }

    /**
     * Appends a cell and selects it.
     */
    public void addExpression(String text) {
        items.add(createEntry(text));
        selected = items.size() - 1;
    }

    public int getFocusedItem() {
        return selected;
    }

    /**
     * Makes the next load evaluate every cell again, e.g. after the settings changed.
     */
    public void invalidateResults() {
        for (Cell cell : items) {
            cell.invalidate();
        }
    }

    @Override
    public String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Cell cell : items) {
            JSONObject o = new JSONObject();
            o.put("text", cell.getText());
            o.put("cursor", cell.getCursor());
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
            Cell cell = createEntry(o.getString("text"));
            cell.setCursor(o.optInt("cursor", -1));
            items.add(cell);
        }
        selected = root.optInt("selected", items.size() - 1);
    }
}
