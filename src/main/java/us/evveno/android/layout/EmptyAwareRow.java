package us.evveno.android.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row made of an opening fence, the elements joined by separator
 * operators, and a closing fence
 */
public class EmptyAwareRow extends RowBox {

    /**
     * Children are the first fence, then an inner row for two or more elements or the element
     * itself for one, then the last fence; no elements gives just the two fences.
     */
    public EmptyAwareRow(List<LayoutBox> elements, OperatorBox firstFence,
            OperatorBox lastFence, String separators, OperatorDictionary dictionary) {
        children = new ArrayList<LayoutBox>();
        children.add(firstFence);

        if (elements.size() > 1) {
            RowBox inner = new RowBox();
            inner.setAttributes(new RowAttributes());

            if (separators == null) {
                separators = ",";
            } else {
                // Spaces are removed, so ", ;" becomes ",;" and four elements get ",", ";", ";". A
                // separator string that ends up empty gives no separators.
                separators = separators.replace(" ", "");
            }
            for (int i = 0; i < elements.size(); i++) {
                if (i > 0 && separators.length() > 0) {
                    // the last separator repeats when there are fewer separators than gaps
                    String separator;
                    if (i <= separators.length()) {
                        separator = separators.substring(i - 1, i);
                    } else {
                        separator = separators.substring(separators.length() - 1);
                    }
                    OperatorBox op = new OperatorBox(separator,
                            OperatorForm.Infix);
                    OperatorAttributes attrs = dictionary.getAttributes(
                            op.getText(), OperatorForm.Infix);
                    // getAttributes returns a copy, so marking it a separator leaves the
                    // dictionary unchanged.
                    attrs.separator = true;
                    op.setAttributes(attrs);
                    inner.children.add(op);
                }
                inner.children.add(elements.get(i));
            }
            inner.updateSimple();
            children.add(inner);
        } else if (elements.size() == 1) {
            children.add(elements.get(0));
        }
        children.add(lastFence);
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

}
