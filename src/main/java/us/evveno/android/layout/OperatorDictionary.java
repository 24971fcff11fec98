/*
 * Loads operator attributes from an XML resource in the constructor and serves them by operator
 * text and form. Each Attributes start tag is read through AttributeIds into an
 * OperatorAttributes, stored under its op text in a three-slot array at the slot of its form. A
 * parse or IO error is logged and ends loading, keeping the entries read so far. getAttributes
 * falls back across forms and then to defaults, and always returns the result of copy() rather
 * than a stored object.
 */
package us.evveno.android.layout;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides operator attributes loaded from an XML resource, looked up by
 * operator text and form
 */
public class OperatorDictionary {
    protected Map<String, OperatorAttributes[]> entries;
    protected OperatorAttributes defaults;

    public OperatorDictionary(Resources resources, XmlResourceParser parser) {
        entries = new HashMap<String, OperatorAttributes[]>();
        defaults = new OperatorAttributes();
        int count = 0;
        try {
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Attributes".equals(name)) {
                        parseAttributeEntry(resources, parser);
                        count++;
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("MDictionary", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("MDictionary", e.getMessage(), e);
        }
        Log.i("MDictionary", "Loaded " + count + " ops");
    }

    private void parseAttributeEntry(Resources resources,
            XmlResourceParser parser) {
        TypedArray entry = resources.obtainAttributes(
                Xml.asAttributeSet(parser), AttributeIds.Dictionary_Attributes);
        String op = entry.getString(AttributeIds.Dictionary_Attributes_op);
        // The form attribute is required: when it is absent, getInt returns -1 and values()[-1]
        // throws.
        OperatorForm form = OperatorForm.values()[entry.getInt(
                AttributeIds.Dictionary_Attributes_form, -1)];
        OperatorAttributes attrs = new OperatorAttributes(entry);
        OperatorAttributes[] formEntries = entries.get(op);
        if (formEntries == null) {
            formEntries = new OperatorAttributes[3];
            entries.put(op, formEntries);
        }
        // A later entry with the same op and form replaces the earlier one.
        formEntries[form.ordinal()] = attrs;
        // Returns the TypedArray for reuse, so every value must be read before this call.
        entry.recycle();
    }

    public  OperatorAttributes getAttributes(String op, OperatorForm form) {
        OperatorAttributes attrs;
        OperatorAttributes[] operatorEntries = entries.get(op);
        // Operators missing from the table get a copy of a default OperatorAttributes.
        if (operatorEntries == null) {
            attrs = (OperatorAttributes) defaults.copy();
        } else {
            attrs = operatorEntries[form.ordinal()];
            // For a missing form the lookup falls back to Infix, then Postfix, then Prefix; a
            // prefix request for an op listed only as postfix gets the postfix entry.
            if (attrs == null) {
                attrs = operatorEntries[OperatorForm.Infix.ordinal()];
                if (attrs == null) {
                    attrs = operatorEntries[OperatorForm.Postfix.ordinal()];
                    if (attrs == null) {
                        attrs = operatorEntries[OperatorForm.Prefix.ordinal()];
                    }
                }
            }
            if (attrs == null)
                attrs = defaults;
            attrs = (OperatorAttributes) attrs.copy();
        }
        return attrs;
    }
}
