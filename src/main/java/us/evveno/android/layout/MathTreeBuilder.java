/*
 * Replaces "mo" StubBox placeholders in a box tree with OperatorBoxes and gives each operator a
 * form based on where it sits. Subclasses supply build and readAttributes. processRoot starts a
 * breadth-first walk from the root row with the Infix form, using a queue of box and form pairs.
 * processChildren picks a form for each child of the box being visited and passes it to
 * convertChild, which converts a stub at once and queues any other box for a later visit. The
 * parse helpers map attribute keywords to shared constants and fall back to a Length or a default.
 */
package us.evveno.android.layout;

import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract builder that converts a parsed element tree into a box tree,
 * resolving operator forms through the operator dictionary.
 */
public abstract class MathTreeBuilder {
    protected OperatorDictionary dictionary;

    public MathTreeBuilder(OperatorDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public abstract RowBox build() throws IOException, XmlPullParserException;

    /**
     * Receives the dictionary's attributes for the operator's text and form as defaults and
     * returns the attributes to use; createToken may still change lineBreak or leftSpace on the
     * result before it is set on the box.
     */
    protected abstract OperatorAttributes readAttributes(AttributeMap attrMap, OperatorAttributes defaultAttributes);

    /**
     * Three keywords map to shared FontSize constants; any other value, null included, is handed
     * to Length.
     */
    protected FontSize parseSize(String value) {
        if ("small".equals(value))
            return FontSize.SMALL;
        else if ("normal".equals(value))
            return FontSize.NORMAL;
        else if ("big".equals(value))
            return FontSize.BIG;
        else
            return new FontSize(new Length(value));
    }

    /**
     * Unknown or null values fall back to Auto, the same as "auto".
     */
    protected LineBreakMode parseBreak(String lineBreak) {
        if ("auto".equals(lineBreak))
            return LineBreakMode.Auto;
        else if ("newline".equals(lineBreak))
            return LineBreakMode.NewLine;
        else if ("nobreak".equals(lineBreak))
            return LineBreakMode.NoBreak;
        else if ("goodbreak".equals(lineBreak))
            return LineBreakMode.GoogBreak;
        else if ("badbreak".equals(lineBreak))
            return LineBreakMode.BadBreak;
        return LineBreakMode.Auto;
    }

    /**
     * Unknown or null values fall back to Before.
     */
    protected LineBreakStyle parseBreakStyle(String breakStyle) {
        if ("before".equals(breakStyle))
            return LineBreakStyle.Before;
        else if ("after".equals(breakStyle))
            return LineBreakStyle.After;
        else if ("duplicate".equals(breakStyle))
            return LineBreakStyle.Duplicate;
        else if ("infixlinebreakstyle".equals(breakStyle))
            return LineBreakStyle.InfixLineBreakStyle;
        return LineBreakStyle.Before;
    }

    /**
     * Keywords give the shared MathSpace instances; anything else is parsed as a Length.
     */
    protected MathSpace parseMathSpace(String mathSpace) {
        if ("thin".equals(mathSpace))
            return MathSpace.thin;
        else if ("medium".equals(mathSpace))
            return MathSpace.medium;
        else if ("thick".equals(mathSpace))
            return MathSpace.thick;
        else
            return new MathSpace(new Length(mathSpace));
    }

    /**
     * As with sizes, keywords give shared constants and any other text becomes a Length.
     */
    protected MathSpacing parseLineSpacing(String lineSpacing) {
        if ("loose".equals(lineSpacing))
            return MathSpacing.LOOSE;
        else if ("medium".equals(lineSpacing))
            return MathSpacing.MEDIUM;
        else if ("tight".equals(lineSpacing))
            return MathSpacing.TIGHT;
        else
            return new MathSpacing(new Length(lineSpacing));
    }

    /**
     * Null returns null quietly; an unrecognized value is logged and also returns null, so callers
     * must handle a null form.
     */
    protected OperatorForm parseForm(String value) {
        OperatorForm form = null;
        if (value != null) {
            if ("prefix".equals(value))
                form = OperatorForm.Prefix;
            else if ("infix".equals(value))
                form = OperatorForm.Infix;
            else if ("postfix".equals(value))
                form = OperatorForm.Postfix;
            else
                Log.w("MathParser", "Unexpected form: " + value);
        }
        return form;
    }

    protected void processRoot(RowBox mrow) {
        Queue<Pair<LayoutBox, OperatorForm>> queue = new LinkedList<Pair<LayoutBox, OperatorForm>>();
        // The root is treated as infix, which is the form a lone non-stretchy child of it
        // inherits.
        queue.add(Pair.create((LayoutBox) mrow, OperatorForm.Infix));
        processQueue(queue);
    }

    /**
     * First in, first out, so boxes are visited level by level; a box queued during a visit is
     * processed only after everything queued before it.
     */
    protected void processQueue(Queue<Pair<LayoutBox, OperatorForm>> queue) {
        while (!queue.isEmpty()) {
            Pair<LayoutBox, OperatorForm> entry = queue.poll();
            processChildren(entry.first, entry.second, queue);
        }
    }

    /**
     * Visits one box: picks a form for each child by box type and position, sends the child to
     * convertChild, and stores the returned box back wherever the type has a setter.
     */
    protected void processChildren(LayoutBox node, OperatorForm form, Queue<Pair<LayoutBox, OperatorForm>> queue) {
        // Only non-stretchy children take part. With two or more of them, the first is Prefix, the
        // last is Postfix and the rest are Infix, and a lone one takes the row's form. Stretchy
        // children are neither converted nor queued. For [x, s, y, z] with s stretchy, count is 3,
        // so x is Prefix, y is Infix and z is Postfix.
        if (node instanceof RowBox) {
            RowBox row = (RowBox) node;
            List<LayoutBox> elements = row.getChildren();
            int count = 0;
            for (LayoutBox element : elements) {
                if (!element.isStretchy())
                    count++;
            }
            // counter indexes the full list and steps past stretchy children too, so set replaces
            // the right slot, while i counts only the non-stretchy ones.
            int counter = 0;
            int i = 1;
            for (LayoutBox element : elements) {
                if (!element.isStretchy()) {
                    LayoutBox c;
                    if (i == 1 && count > 1)
                        c = convertChild(element, OperatorForm.Prefix, queue);
                    else if (i == count && count > 1)
                        c = convertChild(element, OperatorForm.Postfix, queue);
                    else if (count == 1)
                        c = convertChild(element, form, queue);
                    else
                        c = convertChild(element, OperatorForm.Infix, queue);
                    // convertChild returns a different box only for a converted "mo" stub, so only
                    // those are written back.
                    if (c != element)
                        elements.set(counter, c);
                    i++;
                }
                counter++;
            }
        } else if (node instanceof PairBox) {
            // Two- and three-part boxes: the base keeps the parent's form and each script, under
            // or lower part is treated as Postfix.
            PairBox pair = (PairBox) node;
            pair.setUpper(convertChild(pair.getUpper(), form, queue));
            pair.setLower(convertChild(pair.getLower(), OperatorForm.Postfix, queue));
        } else if (node instanceof TripleBox) {
            TripleBox triple = (TripleBox) node;
            triple.setFirst(convertChild(triple.getFirst(), form, queue));
            triple.setSecond(convertChild(triple.getSecond(), OperatorForm.Postfix, queue));
            triple.setThird(convertChild(triple.getThird(), OperatorForm.Postfix, queue));
        } else if (node instanceof BottomAlignedPairBox) {
            BottomAlignedPairBox pair = (BottomAlignedPairBox) node;
            pair.setUpper(convertChild(pair.getUpper(), form, queue));
            pair.setLower(convertChild(pair.getLower(), OperatorForm.Postfix, queue));
        } else if (node instanceof UnderOverBox) {
            UnderOverBox box = (UnderOverBox) node;
            box.setBase(convertChild(box.getBase(), form, queue));
            box.setUnder(convertChild(box.getUnder(), OperatorForm.Postfix, queue));
            box.setOver(convertChild(box.getOver(), OperatorForm.Postfix, queue));
        } else if (node instanceof StackBox) {
            StackBox stack = (StackBox) node;
            stack.setTop(convertChild(stack.getTop(), form, queue));
            stack.setBottom(convertChild(stack.getBottom(), OperatorForm.Postfix, queue));
        } else if (node instanceof UnderBox) {
            UnderBox stack = (UnderBox) node;
            stack.setBase(convertChild(stack.getBase(), form, queue));
            stack.setUnder(convertChild(stack.getUnder(), OperatorForm.Postfix, queue));
        } else if (node instanceof FractionBox) {
            // Fraction parts, script contents and root radicands are set to Infix whatever form
            // the parent received.
            FractionBox fraction = (FractionBox) node;
            fraction.setNumerator(convertChild(fraction.getNumerator(), OperatorForm.Infix, queue));
            fraction.setDenominator(convertChild(fraction.getDenominator(), OperatorForm.Infix, queue));
        } else if (node instanceof ScriptBox) {
            ScriptBox script = (ScriptBox) node;
            script.setRadicand(convertChild(script.getRadicand(), OperatorForm.Infix, queue));
            script.setScript(convertChild(script.getScript(), OperatorForm.Infix, queue));
        } else if (node instanceof RootBox) {
            RootBox root = (RootBox) node;
            root.setRadicand(convertChild(root.getRadicand(), OperatorForm.Infix, queue));
        } else if (node instanceof EncloseElement) {
            // Enclose, wrapper and padded boxes pass their form straight through to their single
            // child.
            EncloseElement enclose = (EncloseElement) node;
            enclose.setChild(convertChild(enclose.getChild(), form, queue));
        } else if (node instanceof WrapperBox) {
            WrapperBox wrapper = (WrapperBox) node;
            wrapper.setBox(convertChild(wrapper.getBox(), form, queue));
        } else if (node instanceof TableLayout) {
            // For table rows, cells, frame children, aligned rows and element-row children the
            // return value is not stored, so a box that is not a StubBox is only queued for its
            // own visit.
            TableLayout table = (TableLayout) node;
            List<RowLayout> rows = table.getRows();
            for (RowLayout row : rows) {
                convertChild(row, OperatorForm.Infix, queue);
            }
        } else if (node instanceof RowLayout) {
            RowLayout row = (RowLayout) node;
            List<FrameBox> cells = row.getCells();
            for (FrameBox cell : cells) {
                convertChild(cell, OperatorForm.Infix, queue);
            }
        } else if (node instanceof FrameBox) {
            FrameBox frame = (FrameBox) node;
            convertChild(frame.getChild(), OperatorForm.Infix, queue);
        } else if (node instanceof AlignedRowBox) {
            AlignedRowBox row = (AlignedRowBox) node;
            convertChild(row.getRow(), OperatorForm.Infix, queue);
        } else if (node instanceof ElementRow) {
            ElementRow row = (ElementRow) node;
            List<LayoutNode> elements = row.getChildren();
            for (LayoutNode child : elements) {
                convertChild(child, OperatorForm.Infix, queue);
            }
        } else if (node instanceof MathRow) {
            MathRow row = (MathRow) node;
            List<StrikeWrapper> elements = row.getColumns();
            // The column position, counting columns that have no element, picks the form: first is
            // Prefix, last is Postfix, others are Infix. With three columns and the first empty,
            // the second is Infix and the third Postfix; a single column is Prefix because index 0
            // is checked first.
            int i = 0;
            for (StrikeWrapper wrapper : elements) {
                LayoutBox element = wrapper.getElement();
                if (element != null) {
                    OperatorForm elementForm;
                    if (i == 0)
                        elementForm = OperatorForm.Prefix;
                    else if (i == elements.size() - 1)
                        elementForm = OperatorForm.Postfix;
                    else
                        elementForm = OperatorForm.Infix;
                    wrapper.setElement(convertChild(element, elementForm, queue));
                }
                i++;
            }
        } else if (node instanceof CarriesBox) {
            CarriesBox carries = (CarriesBox) node;
            List<CarryElement> elements = carries.getCells();
            for (CarryElement child : elements) {
                StrikeWrapper wrapper = child.getWrapper();
                // Cells without a wrapper are skipped; each wrapper is queued as Infix.
                if (wrapper != null) {
                    convertChild(wrapper, OperatorForm.Infix, queue);
                }
            }
        } else if (node instanceof PaddedBox) {
            PaddedBox padded = (PaddedBox) node;
            padded.setChild(convertChild(padded.getChild(), form, queue));
        }
    }

    protected LayoutBox convertChild(LayoutBox child, OperatorForm form,
            Queue<Pair<LayoutBox, OperatorForm>> queue) {
        // Stubs are converted here and not queued, so the result is not visited further; every
        // other box is queued with the chosen form and returned unchanged.
        if (child instanceof StubBox) {
            child = convertElement((StubBox) child, form);
        } else {
            queue.add(Pair.create(child, form));
        }
        return child;
    }

    protected LayoutBox convertElement(StubBox stub, OperatorForm form) {
        LayoutBox result = stub;
        // Only "mo" stubs become operators; any other stub is returned as is.
        if ("mo".equals(stub.getTag())) {
            String opText = stub.getText();
            OperatorAttributes defaultAttributes = dictionary.getAttributes(opText, form);
            // The stub's own attributes go through readAttributes on top of the dictionary
            // defaults for this text and form.
            OperatorAttributes attrs = readAttributes(stub.getAttrs(), defaultAttributes);
            OperatorBox op = createToken(opText, form, attrs);
            // Set after createToken, so the box receives any values createToken wrote into attrs.
            op.setAttributes(attrs);
            result = op;
        }
        return result;
    }

    protected OperatorBox createToken(String opText, OperatorForm form,
            OperatorAttributes attrs) {
        // These invisible operators get empty text, and the values written below come after
        // readAttributes, so they override what the stub specified for those fields.
        OperatorBox result;
        if ("\u2061".equals(opText)) { // apply function operator
            result = new OperatorBox("", form);
            attrs.lineBreak = LineBreakMode.NoBreak;
            attrs.leftSpace = new Length("mediummathspace");
        } else if ("\u2062".equals(opText)) { // invisible times
            result = new OperatorBox("", form);
            attrs.lineBreak = LineBreakMode.NoBreak;
        } else if ("\u2063".equals(opText)) { // invisible separator
            result = new OperatorBox("", form);
        } else {
            result = new OperatorBox(opText, form);
        }
        return result;
    }

    /**
     * Upper-cases the first character, drops each '-' and upper-cases the character after it, so
     * "line-break-style" gives "LineBreakStyle" and "ab-" gives "Ab". A character right after a
     * '-' is always kept, so "a--b" gives "A-b".
     */
    protected String toCamelCase(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        boolean capitalize = true;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (capitalize) {
                sb.append(Character.toUpperCase(ch));
                capitalize = false;
            } else {
                if (ch == '-')
                    capitalize = true;
                else
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
