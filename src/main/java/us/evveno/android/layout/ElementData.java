/*
 * Plain holder for one element's name, attributes, text and child boxes.
 */
package us.evveno.android.layout;

import java.util.List;

class ElementData {
    String name;
    AttributeMap attributes;
    String text;
    List<LayoutBox> children;
}
