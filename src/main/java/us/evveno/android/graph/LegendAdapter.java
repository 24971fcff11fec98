/*
 * Adapts LegendItems to list rows, binding each row's LegendItemView to its item and to the
 * legend's controller; a click forwards to the controller's onLegendName with a null name.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import us.evveno.android.ViewIds;

class LegendAdapter extends ArrayAdapter<LegendItem> implements View.OnClickListener {
    final LegendView legend;
    private LayoutInflater inflater;
    private int layoutId;

    public LegendAdapter(LegendView legend, Context context, int resource) {
        super(context, resource);
        this.legend = legend;
        layoutId = resource;
        inflater = LayoutInflater.from(getContext());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LegendItem item = getItem(position);
        int id = item.layoutId;
        // An item layout id of 0 falls back to the adapter's resource layout.
        if (id == 0)
            id = layoutId;

        // A recycled view is reused only if it is tagged with this layout id, so rows with
        // different layouts are never bound into each other's views.
        if (view == null || view.getTag(id) == null) {
            view = inflater.inflate(id, parent, false);
            view.setTag(id, Boolean.TRUE);
        }
        LegendItemView itemView = (LegendItemView)view.findViewById(ViewIds.item);
        itemView.setItem(item);
        itemView.setController(legend.controller);

        return view;
    }
    
    public void onClick(View view) {
        LegendItemView itemView = (LegendItemView)view;
        if (legend.controller != null)
            legend.controller.onLegendName(itemView.getItem(), null);
    }

}
