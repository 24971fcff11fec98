/*
 * Turns one MathML string into a tree of layout boxes, built bottom-up. readElement recurses over
 * the child elements and collects text, then createBox maps each finished element to a box. build
 * wraps the top box in a RowBox. namedChildren is reset on each build and collects every box whose
 * attributes carry an id, plus labelled boxes returned by convertElement. The row receives that
 * map. attach writes into the map, so build has to start it before any element is read.
 */
package us.evveno.android.layout;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the box tree of one MathML text. The reader is namespace-unaware, so the formatters'
 * undeclared m:pi (source span), m:ci and m:ct (copy text) annotations arrive as plain attributes.
 * Annotated boxes get a label and are listed in the root row's named children.
 */
public class MathMLReader extends MathTreeBuilder {
    /**
     * This counter is shared by every reader. freshLabel is synchronized, so labels stay distinct
     * across threads.
     */
    private static int labelCount;

    private final String mathml;
    private int complexity;
    private Map<String, LayoutBox> namedChildren;

    public MathMLReader(String mathml, OperatorDictionary dictionary) {
        super(dictionary);
        this.mathml = mathml;
    }

    /**
     * A fresh label, for an annotated box or a copy of a labelled one.
     */
    public static synchronized String freshLabel() {
        // Pre-increment, so the first label is "m1", then "m2", and so on.
        return "m" + (++labelCount);
    }

    @Override
    public RowBox build() throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(mathml));
        // Both the map and the count are reset on each call, so a reused reader does not keep
        // labels or counts from an earlier build.
        namedChildren = new HashMap<String, LayoutBox>();
        complexity = 0;
        // Skips everything before the first start tag. A document with no element returns null.
        int type = parser.next();
        while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            type = parser.next();
        }
        if (type == XmlPullParser.END_DOCUMENT) {
            return null;
        }
        // readElement consumes the whole root element, its children included, through recursion.
        LayoutBox box = createBox(readElement(parser));
        // A root that is not a row, such as a lone mi, becomes a one-child row, so the caller
        // always gets a RowBox that holds namedChildren.
        RowBox row = box instanceof RowBox ? (RowBox) box : newRow(listOf(box), new RowAttributes());
        // The row gets the same map object, so labels that convertElement adds later still appear
        // in it.
        row.namedChildren = namedChildren;
        processRoot(row);
        return row;
    }

    /**
     * The number of elements read by build.
     */
    public int getComplexity() {
        return complexity;
    }

    protected ElementData readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Counts each element as it is read, including elements that createBox later drops, such
        // as annotations.
        complexity++;
        ElementData element = new ElementData();
        element.name = parser.getName();
        element.attributes = new AttributeMap();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        element.children = new ArrayList<LayoutBox>();
        StringBuilder text = new StringBuilder();
        // Nested elements are consumed by the recursive call, so the only END_TAG this loop sees
        // belongs to this element.
        int type = parser.next();
        while (type != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                LayoutBox child = createBox(readElement(parser));
                // A child whose box is null is left out. child() then sees later children at lower
                // positions.
                if (child != null) {
                    element.children.add(child);
                }
            } else if (type == XmlPullParser.TEXT) {
                // Text on either side of child elements is joined: "a<mi>b</mi>c" gives this
                // element the text "ac".
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                // Stops at the end of input instead of asking the parser for more.
                break;
            }
            type = parser.next();
        }
        // Only the surrounding whitespace goes: " 12 " becomes "12".
        element.text = text.toString().trim();
        return element;
    }

    /**
     * Returns the box for one element; unknown elements are read as rows of their children.
     */
    protected LayoutBox createBox(ElementData e) {
        String name = e.name;
        AttributeMap a = e.attributes;
        List<LayoutBox> c = e.children;
        if ("mi".equals(name)) {
            TextStyle style = readText(a, new TextStyle());
            // A single-letter identifier is italic unless a variant is given.
            if (e.text.length() == 1 && a.getNonEmpty("mathvariant") == null) {
                style.variant = FontVariant.Italic;
            }
            return attach(new IdentifierBox(e.text), style);
        } else if ("mn".equals(name)) {
            return attach(new NumberBox(e.text), readText(a, new TextStyle()));
        } else if ("mo".equals(name)) {
            // An operator stays a stub holding its name, text and raw attributes. convertElement
            // turns it into a box once a form is given.
            return new StubBox(name, e.text, a);
        } else if ("mtext".equals(name) || "ms".equals(name)) {
            return attach(new TextBox(e.text), readText(a, new TextStyle()));
        } else if ("mspace".equals(name)) {
            // mspace reuses LimitsParams: width goes in upper, height in lower, depth in base, and
            // linebreak in alignment. A missing attribute leaves null.
            LimitsParams params = readText(a, new LimitsParams());
            params.upper = length(a, "width");
            params.lower = length(a, "height");
            params.base = length(a, "depth");
            params.alignment = parseBreak(a.getNonEmpty("linebreak"));
            return attach(new LimitsBox(), params);
        } else if ("none".equals(name)) {
            // This shared instance is also how column() recognises none, by identity.
            return EmptyBox.INSTANCE;
        } else if ("msub".equals(name)) {
            // child() gives EmptyBox for a missing position, so an msub with one child gets an
            // empty subscript instead of an exception.
            return attach(new PairBox(child(c, 0), child(c, 1)), readCommon(a, new PairParams()));
        } else if ("msup".equals(name)) {
            return attach(new BottomAlignedPairBox(child(c, 0), child(c, 1)), readCommon(a, new BottomAlignedParams()));
        } else if ("msubsup".equals(name)) {
            return attach(new TripleBox(child(c, 0), child(c, 1), child(c, 2)), readCommon(a, new TripleParams()));
        } else if ("munder".equals(name)) {
            UnderSettings settings = readCommon(a, new UnderSettings());
            settings.align = align(a.getNonEmpty("align"), settings.align);
            // Only the exact text "true" sets this. Absent or any other value gives false, unlike
            // flag(), which keeps the default when the attribute is absent.
            settings.compactScript = "true".equals(a.get("accentunder"));
            return attach(new UnderBox(child(c, 0), child(c, 1)), settings);
        } else if ("mover".equals(name)) {
            StackAttributes settings = readCommon(a, new StackAttributes());
            settings.align = align(a.getNonEmpty("align"), settings.align);
            settings.cramped = "true".equals(a.get("accent"));
            return attach(new StackBox(child(c, 0), child(c, 1)), settings);
        } else if ("munderover".equals(name)) {
            UnderOverSettings settings = readCommon(a, new UnderOverSettings());
            settings.align = align(a.getNonEmpty("align"), settings.align);
            settings.compactUnder = "true".equals(a.get("accentunder"));
            settings.compactOver = "true".equals(a.get("accent"));
            return attach(new UnderOverBox(child(c, 0), child(c, 1), child(c, 2)), settings);
        } else if ("mfrac".equals(name)) {
            FractionAttributes settings = readCommon(a, new FractionAttributes());
            String thickness = a.getNonEmpty("linethickness");
            if (thickness != null) {
                // The thickness replaces the default only when it is written.
                settings.thickness = parseMathSpace(thickness);
            }
            settings.numeratorAlignment = align(a.getNonEmpty("numalign"), settings.numeratorAlignment);
            settings.denominatorAlignment = align(a.getNonEmpty("denomalign"), settings.denominatorAlignment);
            return attach(new FractionBox(child(c, 0), child(c, 1)), settings);
        } else if ("msqrt".equals(name)) {
            // msqrt wraps all its children in one row, whereas mroot takes only its first two.
            return attach(new RootBox(newRow(c, new RowAttributes())), readCommon(a, new MathAttributes()));
        } else if ("mroot".equals(name)) {
            return attach(new ScriptBox(child(c, 0), child(c, 1)), readCommon(a, new MathAttributes()));
        } else if ("menclose".equals(name)) {
            EncloseAttributes settings = readCommon(a, new EncloseAttributes());
            String notation = a.getNonEmpty("notation");
            if (notation != null) {
                settings.notations = EnumSet.noneOf(Notation.class);
                // Words are split on runs of spaces, and unknown names are skipped. A written
                // notation made only of unknown names gives an empty set, not the default.
                for (String item : notation.split(" +")) {
                    Notation n = Notation.byName.get(item);
                    if (n != null) {
                        settings.notations.add(n);
                    }
                }
            }
            return attach(new EncloseElement(newRow(c, new RowAttributes())), settings);
        } else if ("merror".equals(name)) {
            return attach(new OffsetWrapper(newRow(c, new RowAttributes())), readCommon(a, new MathAttributes()));
        } else if ("mpadded".equals(name)) {
            return attach(new PaddedBox(newRow(c, new RowAttributes())), readCommon(a, new BoxStyle()));
        } else if ("mphantom".equals(name)) {
            return attach(new WrapperBox(newRow(c, new RowAttributes())), readCommon(a, new MathAttributes()));
        } else if ("mfenced".equals(name)) {
            OperatorBox open = fence(a.getNonEmptyOr("open", "("), OperatorForm.Prefix);
            // Both fences are created with fence forced true, whatever the dictionary entry says.
            OperatorBox close = fence(a.getNonEmptyOr("close", ")"), OperatorForm.Postfix);
            // separators is read with get rather than getNonEmpty, so an empty value reaches the
            // row as it is.
            return attach(new EmptyAwareRow(c, open, close, a.get("separators"), dictionary),
                    readCommon(a, new RowAttributes()));
        } else if ("mtable".equals(name)) {
            TableSettings settings = readCommon(a, new TableSettings());
            String align = a.getNonEmpty("align");
            if (align != null) {
                // Only the first word is used: "axis 2" looks up "axis". Enum.valueOf is exact,
                // case-sensitive and throws IllegalArgumentException for a word with no constant,
                // unlike the value() helper.
                settings.align = new AlignSpec(VerticalAlignment.valueOf(align.split(" ")[0]));
            }
            // A word with no constant falls back to the default at the same index.
            settings.rowAlignments = list(a.getNonEmpty("rowalign"), VerticalAlignment.class, settings.rowAlignments);
            settings.columnAlignments = list(a.getNonEmpty("columnalign"), ColumnAlignment.class, settings.columnAlignments);
            settings.rowSpacings = lengths(a.getNonEmpty("rowspacing"), settings.rowSpacings);
            settings.columnSpacings = lengths(a.getNonEmpty("columnspacing"), settings.columnSpacings);
            List<RowLayout> rows = new ArrayList<RowLayout>();
            for (LayoutBox row : c) {
                // A child that is not a row, such as a bare mtd, becomes a one-cell row with no
                // attributes.
                rows.add(row instanceof RowLayout ? (RowLayout) row : tableRow(listOf(row), new AttributeMap()));
            }
            return attach(new TableLayout(rows), settings);
        } else if ("mtr".equals(name) || "mlabeledtr".equals(name)) {
            // mlabeledtr is read like mtr, so its label is an ordinary first cell.
            return tableRow(c, a);
        } else if ("mtd".equals(name)) {
            FrameParams params = readCommon(a, new FrameParams());
            // Each written alignment that matches no constant gives null here rather than a
            // default.
            params.frameStyle = value(a.getNonEmpty("rowalign"), VerticalAlignment.class);
            params.frameBorder = value(a.getNonEmpty("columnalign"), ColumnAlignment.class);
            return attach(new FrameBox(newRow(c, new RowAttributes())), params);
        } else if ("mstack".equals(name) || "mlongdiv".equals(name)) {
            List<LayoutNode> nodes = new ArrayList<LayoutNode>();
            for (LayoutBox child : c) {
                nodes.add(stackRow(child));
            }
            // PairLayout extends AlignedRowParams, so mlongdiv gets every stack setting below plus
            // longdivstyle.
            AlignedRowParams params = readCommon(a, "mlongdiv".equals(name) ? new PairLayout() : new AlignedRowParams());
            String align = a.getNonEmpty("align");
            if (align != null) {
                params.verticalAlign = new AlignSpec(VerticalAlignment.valueOf(align.split(" ")[0]));
            }
            params.decimalAlign = value(a.getNonEmpty("stackalign"), ColumnAlign.class, params.decimalAlign);
            params.horizontalAlign = value(a.getNonEmpty("charalign"), HorizontalAlign.class, params.horizontalAlign);
            String spacing = a.getNonEmpty("charspacing");
            if (spacing != null) {
                params.spacing = parseLineSpacing(spacing);
            }
            if (params instanceof PairLayout) {
                // longdivstyle defaults to "lefttop". A key that fromKey does not know keeps the
                // params' own layout type.
                LayoutType type = LayoutType.fromKey(a.getNonEmptyOr("longdivstyle", "lefttop"));
                if (type != null) {
                    ((PairLayout) params).layoutType = type;
                }
                return attach(new PairBox2(nodes), params);
            }
            return attach(new AlignedRowBox(nodes), params);
        } else if ("msgroup".equals(name)) {
            List<LayoutNode> nodes = new ArrayList<LayoutNode>();
            for (LayoutBox child : c) {
                nodes.add(stackRow(child));
            }
            RowStyle style = readCommon(a, new RowStyle());
            // Both attributes are whole numbers and default to 0. Integer.parseInt throws
            // NumberFormatException on a value such as "1.5".
            style.offset = number(a, "position");
            style.spacing = number(a, "shift");
            return attach(new ElementRow(nodes), style);
        } else if ("msrow".equals(name)) {
            List<StrikeWrapper> columns = new ArrayList<StrikeWrapper>();
            for (LayoutBox child : c) {
                columns.add(column(child));
            }
            RowContext context = readCommon(a, new RowContext());
            context.offset = number(a, "position");
            return attach(new MathRow(columns), context);
        } else if ("msline".equals(name)) {
            RuleStyle style = readCommon(a, new RuleStyle());
            style.leadingOffset = number(a, "position");
            // The length attribute is a count of columns, parsed as an int, while the overhangs
            // are Length values.
            style.columnCount = number(a, "length");
            style.leftExtent = length(a, "leftoverhang", style.leftExtent);
            style.rightExtent = length(a, "rightoverhang", style.rightExtent);
            String thickness = a.getNonEmpty("mslinethickness");
            if (thickness != null) {
                style.lineSpec = parseMathSpace(thickness);
            }
            return attach(new FractionRule(), style);
        } else if ("mscarries".equals(name)) {
            List<CarryElement> cells = new ArrayList<CarryElement>();
            for (LayoutBox child : c) {
                // An mscarry child is already a CarryElement and is kept as it is; any other child
                // is wrapped in one.
                cells.add(child instanceof CarryElement ? (CarryElement) child : new CarryElement(child));
            }
            TableAttributes attributes = readCarry(a, new TableAttributes());
            attributes.startIndex = number(a, "position");
            String size = a.getNonEmpty("scriptsizemultiplier");
            if (size != null) {
                // The multiplier is parsed as a float and only replaces the default when written.
                attributes.axisHeight = Float.parseFloat(size);
            }
            return attach(new CarriesBox(cells), attributes);
        } else if ("mscarry".equals(name)) {
            CarryElement carry = new CarryElement(child(c, 0));
            carry.style2 = readCarry(a, new CarryStyle());
            // The carry is returned without attach, so it is not entered in namedChildren.
            return carry;
        } else if ("semantics".equals(name) || "maction".equals(name)) {
            // Only the first child is kept, and annotations have already come back null. With no
            // child the result is null, which the parent drops.
            return c.isEmpty() ? null : c.get(0);
        } else if (name.startsWith("annotation")) {
            // startsWith covers both annotation and annotation-xml.
            return null;
        }
        // mrow, math, mstyle and any element not named above become a row of their children with
        // the common attributes.
        return attach(newRow(c, new RowAttributes()), readCommon(a, new RowAttributes()));
    }

    /**
     * Written attributes override the dictionary entry for this operator and form.
     */
    @Override
    protected OperatorAttributes readAttributes(AttributeMap a, OperatorAttributes attrs) {
        // readText runs first, so id, colour, variant and size apply to operators too.
        readText(a, attrs);
        // An absent attribute keeps the dictionary value. Any written value other than exactly
        // "true" sets false: fence="yes" turns fencing off.
        attrs.fence = flag(a, "fence", attrs.fence);
        attrs.separator = flag(a, "separator", attrs.separator);
        attrs.stretchy = flag(a, "stretchy", attrs.stretchy);
        attrs.symmetric = flag(a, "symmetric", attrs.symmetric);
        attrs.largeOp = flag(a, "largeop", attrs.largeOp);
        attrs.movableLimits = flag(a, "movablelimits", attrs.movableLimits);
        attrs.accent = flag(a, "accent", attrs.accent);
        attrs.leftSpace = length(a, "lspace", attrs.leftSpace);
        attrs.rightSpace = length(a, "rspace", attrs.rightSpace);
        // The line break settings only change when they are written.
        if (a.getNonEmpty("linebreak") != null) {
            attrs.lineBreak = parseBreak(a.getNonEmpty("linebreak"));
        }
        if (a.getNonEmpty("linebreakstyle") != null) {
            attrs.lineBreakStyle = parseBreakStyle(a.getNonEmpty("linebreakstyle"));
        }
        return attrs;
    }

    @Override
    protected LayoutBox convertElement(StubBox stub, OperatorForm form) {
        // Operators do not go through attach, so this is where a labelled operator box joins
        // namedChildren.
        LayoutBox box = super.convertElement(stub, form);
        if (box.getLabel() != null) {
            namedChildren.put(box.getLabel(), box);
        }
        return box;
    }

    protected <T extends MathAttributes> T readCommon(AttributeMap a, T attrs) {
        attrs.id = a.getNonEmpty("id");
        attrs.className = a.getNonEmpty("class");
        // mathcolor takes precedence over color, and background works the same way. With both
        // absent no MathColor is made.
        String color = a.getNonEmptyOr("mathcolor", a.getNonEmpty("color"));
        if (color != null) {
            attrs.color = new MathColor(color);
        }
        String background = a.getNonEmptyOr("mathbackground", a.getNonEmpty("background"));
        if (background != null) {
            attrs.background = new MathColor(background);
        }
        // m:pi='s:<start>,e:<end>,t:e' is an editable source span; t:s makes it selectable.
        String span = a.getNonEmpty("m:pi");
        if (span != null) {
            ParseInfo info = new ParseInfo();
            // "s:3,e:7,t:es" gives start 3 and end 7, with both editable and selectable set. Each
            // value is the text after the first colon. Parts with other prefixes are ignored, and
            // a non-numeric s or e makes parseInt throw.
            for (String part : span.split(",")) {
                String value = part.substring(part.indexOf(':') + 1);
                if (part.startsWith("s:")) {
                    info.start = Integer.parseInt(value);
                } else if (part.startsWith("e:")) {
                    info.end = Integer.parseInt(value);
                } else if (part.startsWith("t:")) {
                    info.editable = value.contains("e");
                    info.selectable = value.contains("s");
                }
            }
            attrs.layout = info;
        }
        // m:ci='t:s' m:ct='<text>' is the text a tap copies.
        String copy = a.getNonEmpty("m:ci");
        if (copy != null) {
            CopyInfo info = new CopyInfo();
            // The check is a substring test, so "t:s" anywhere in the value counts.
            info.selectable = copy.contains("t:s");
            // The copy text is read with get, so an empty value is kept as it is.
            info.text = a.get("m:ct");
            attrs.copyInfo = info;
        }
        if (attrs.id == null && (attrs.layout != null || attrs.copyInfo != null)) {
            // A written id is kept as the label. Only boxes without one get a generated label.
            attrs.id = freshLabel();
        }
        return attrs;
    }

    protected <T extends TextStyle> T readText(AttributeMap a, T style) {
        readCommon(a, style);
        String variant = a.getNonEmpty("mathvariant");
        if (variant != null) {
            // The variant name goes through toCamelCase before it is matched against the
            // FontVariant constants. A name with no constant keeps the current variant.
            style.variant = value(toCamelCase(variant), FontVariant.class, style.variant);
        }
        String size = a.getNonEmpty("mathsize");
        if (size != null) {
            style.size = parseSize(size);
        }
        return style;
    }

    protected <T extends CarryStyle> T readCarry(AttributeMap a, T style) {
        readCommon(a, style);
        String location = a.getNonEmpty("location");
        if (location != null) {
            // The location is uppercased with Locale.US to match the Direction constants.
            // Direction.valueOf throws IllegalArgumentException for a name with no constant.
            style.anchor = Direction.valueOf(location.toUpperCase(Locale.US));
        }
        String crossout = a.getNonEmpty("crossout");
        if (crossout != null) {
            style.strikes = EnumSet.noneOf(StrikeType.class);
            // Split, skipping and empty-set behaviour are the same as for menclose notation.
            for (String item : crossout.split(" +")) {
                StrikeType strike = StrikeType.byName.get(item);
                if (strike != null) {
                    style.strikes.add(strike);
                }
            }
        }
        return style;
    }

    /**
     * Sets the attributes and lists a labelled box among the named children.
     */
    protected LayoutBox attach(LayoutBox box, MathAttributes attrs) {
        box.setAttributes(attrs);
        // Only boxes with an id are listed. A later box with the same id replaces the earlier
        // entry in the HashMap.
        if (attrs.id != null) {
            namedChildren.put(attrs.id, box);
        }
        return box;
    }

    protected RowBox newRow(List<LayoutBox> children, RowAttributes attrs) {
        // No namedChildren entry is made here, unlike attach.
        RowBox row = new RowBox(children);
        row.setAttributes(attrs);
        return row;
    }

    protected RowLayout tableRow(List<LayoutBox> children, AttributeMap a) {
        List<FrameBox> cells = new ArrayList<FrameBox>();
        for (LayoutBox cell : children) {
            // A cell that is not already an mtd frame is wrapped in a one-child row if needed,
            // then in a FrameBox with default FrameParams.
            if (!(cell instanceof FrameBox)) {
                RowBox row = cell instanceof RowBox ? (RowBox) cell : newRow(listOf(cell), new RowAttributes());
                cell = attach(new FrameBox(row), new FrameParams());
            }
            cells.add((FrameBox) cell);
        }
        RowSettings settings = readCommon(a, new RowSettings());
        settings.verticalAlign = value(a.getNonEmpty("rowalign"), VerticalAlignment.class);
        // columnalign has no defaults here, so an unknown word becomes null.
        settings.columnAlignments = list(a.getNonEmpty("columnalign"), ColumnAlignment.class, null);
        // The cast holds because attach returns the box it was given.
        return (RowLayout) attach(new RowLayout(cells), settings);
    }

    /**
     * A child of mstack that is not a stack row is read as a row of one column.
     */
    protected LayoutNode stackRow(LayoutBox child) {
        if (child instanceof LayoutNode) {
            return (LayoutNode) child;
        }
        // The one column is put in a MathRow with a fresh RowContext, which attach can list only
        // if it has an id.
        return (LayoutNode) attach(new MathRow(new ArrayList<StrikeWrapper>(listOf(column(child)))), new RowContext());
    }

    /**
     * Numbers take one column per character; none is an undrawn digit.
     */
    protected StrikeWrapper column(LayoutBox child) {
        StrikeWrapper wrapper;
        if (child instanceof NumberBox) {
            wrapper = new NumberElement((NumberBox) child);
        } else if (child == EmptyBox.INSTANCE) {
            // none becomes a column with no content.
            wrapper = new StrikeWrapper();
        } else {
            wrapper = new StrikeWrapper(child);
        }
        // Each column gets fresh default attributes and does not go through attach, so it is never
        // listed.
        wrapper.setAttributes(new MathAttributes());
        return wrapper;
    }

    protected OperatorBox fence(String text, OperatorForm form) {
        // The attributes come from the dictionary entry for this text and form, then fence is
        // forced on.
        OperatorAttributes attrs = dictionary.getAttributes(text, form);
        attrs.fence = true;
        OperatorBox op = createToken(text, form, attrs);
        op.setAttributes(attrs);
        return op;
    }

    private static LayoutBox child(List<LayoutBox> children, int index) {
        // A position past the end gives EmptyBox instead of an IndexOutOfBoundsException.
        return index < children.size() ? children.get(index) : EmptyBox.INSTANCE;
    }

    private static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<T>();
        list.add(item);
        return list;
    }

    private static boolean flag(AttributeMap a, String name, boolean defaultValue) {
        String value = a.getNonEmpty(name);
        // The match is exact and case-sensitive: "TRUE" reads as false.
        return value == null ? defaultValue : "true".equals(value);
    }

    private static int number(AttributeMap a, String name) {
        String value = a.getNonEmpty(name);
        // Absent gives 0. The value is trimmed, then Integer.parseInt throws NumberFormatException
        // on anything that is not a whole number.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static Length length(AttributeMap a, String name) {
        return length(a, name, null);
    }

    private static Length length(AttributeMap a, String name, Length defaultValue) {
        String value = a.getNonEmpty(name);
        // The text is trimmed before Length reads it; absent gives the default.
        return value == null ? defaultValue : new Length(value.trim());
    }

    private static HorizontalAlign2 align(String value, HorizontalAlign2 defaultValue) {
        // Only the first letter is uppercased: "left" becomes "Left" before it is matched against
        // HorizontalAlign2. An unknown name gives the default.
        return value(value == null ? null : value.substring(0, 1).toUpperCase(Locale.US) + value.substring(1),
                HorizontalAlign2.class, defaultValue);
    }

    private static <E extends Enum<E>> E value(String value, Class<E> type) {
        return value(value, type, null);
    }

    private static <E extends Enum<E>> E value(String value, Class<E> type, E defaultValue) {
        if (value != null) {
            try {
                // Enum.valueOf is exact and case-sensitive, and its IllegalArgumentException for
                // an unknown name is caught below.
                return Enum.valueOf(type, value);
            } catch (IllegalArgumentException e) {
                // unknown value: keep the default
            }
        }
        return defaultValue;
    }

    /**
     * A space-separated list; the last item answers for every later index.
     */
    private static <E extends Enum<E>> List<E> list(String value, Class<E> type, List<E> defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        List<E> list = new FallbackList<E>();
        // Trimming first stops a leading space from producing an empty first word.
        for (String item : value.trim().split(" +")) {
            // An unknown word falls back to the default at the same index: the second word uses
            // defaultValue.get(1).
            list.add(value(item, type, defaultValue == null ? null : defaultValue.get(list.size())));
        }
        return list;
    }

    private static List<Length> lengths(String value, List<Length> defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        List<Length> list = new FallbackList<Length>();
        for (String item : value.trim().split(" +")) {
            // Every word becomes a Length; there is no per-index fallback as in list().
            list.add(new Length(item));
        }
        return list;
    }
}
