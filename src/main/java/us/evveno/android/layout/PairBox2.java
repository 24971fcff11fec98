/*
 * Lays out and paints a row of content paired with up to two extra nodes, taken from the head of
 * the constructor's list, in one of several arrangements chosen by the attached PairLayout's
 * layoutType. setAttributes must supply that PairLayout before layout runs, and layout must run
 * before draw, because draw reads the connector, operator boxes, child offsets and the leftBounds,
 * frameBounds and space values that layout stores. Both passes switch on the same layout type, so
 * a new arrangement needs matching cases in each. Offsets are relative to this box, and layout
 * finally shifts the bounds so their left edge sits at zero.
 */
package us.evveno.android.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class PairBox2 extends AlignedRowBox {
    /**
     * Set by the cast in setAttributes; its layoutType picks the branch in both layout and draw.
     */
    protected PairLayout pairLayout;
    protected LayoutNode leftChild;
    protected LayoutNode rightChild;
    /**
     * Rule built during layout for most arrangements; draw strokes its lines and arcs with this
     * rule's paint even where the rule itself is not drawn.
     */
    private FractionRule connector;
    private OperatorBox colonBox;
    private OperatorBox equalsBox;
    /**
     * Left child's bounds captured in layout; draw uses them while translated into the left
     * child's coordinates.
     */
    private RectF leftBounds;
    /**
     * Row's bounds measured right after the superclass layout, before row.offsetX is assigned.
     */
    private RectF frameBounds;
    /** The row's cell spacing, kept from layout for draw. */
    private float space;

    public PairBox2() {
    }

    /**
     * Changes the given list: after the superclass receives it, its first two entries, if present,
     * are removed and become leftChild and rightChild; with one entry rightChild stays null, with
     * none both do.
     */
    public PairBox2(List<LayoutNode> content) {
        super(content);
        if (content.size() > 0) {
            leftChild = content.remove(0);
        }
        if (content.size() > 0) {
            rightChild = content.remove(0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Creates the inherited debug paint lazily, only once, while debugging is on.
        if (debugEnabled && debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(0);
            debugPaint.setColor(0xffff8080);
        }
        // The single save pairs with the restore at either exit, so translations that some cases
        // leave in place, such as leftTop and leftRight2, are discarded there.
        canvas.save();
        canvas.translate(row.offsetX, row.offsetY);
        row.draw(canvas);
        canvas.translate(-row.offsetX, -row.offsetY);
        // Without a left child only the row is painted.
        if (leftChild == null) {
            canvas.restore();
            return;
        }

        // The left child's translation stays active into the switch, so the lines drawn by
        // stackedLeftLeft, mediumStackedRightRight and rightTop are in its coordinates.
        canvas.translate(leftChild.offsetX, leftChild.offsetY);
        leftChild.draw(canvas);
        switch (pairLayout.layoutType) {
            case stackedLeftLeft: {
                // Vertical line half a space right of the left child, from its top down to this
                // box's bottom, converted into the child's coordinates by subtracting its offsetY.
                float x = leftBounds.right + space / 2;
                canvas.drawLine(x, leftBounds.top, x, bounds.bottom - leftChild.offsetY, connector.paint);
                canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
                canvas.translate(connector.offsetX, connector.offsetY);
                connector.draw(canvas);
                canvas.translate(-connector.offsetX, -connector.offsetY);
                canvas.translate(rightChild.offsetX, rightChild.offsetY);
                rightChild.draw(canvas);
                canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
                break;
            }
            case stackedLeftLineTop: {
                break;
            }
            case mediumStackedRightRight: {
                // Vertical line half a space left of the left child, down to the right child's
                // bottom expressed relative to the left child.
                float x = leftBounds.left - space / 2;
                canvas.drawLine(x, leftBounds.top, x, rightChild.offsetY - leftChild.offsetY + rightChild.getBounds().bottom, connector.paint);
                canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
                canvas.translate(connector.offsetX, connector.offsetY);
                connector.draw(canvas);
                canvas.translate(-connector.offsetX, -connector.offsetY);
                canvas.translate(rightChild.offsetX, rightChild.offsetY);
                rightChild.draw(canvas);
                canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
                break;
            }
            case shortStackedRightRight: {
                break;
            }
            case leftTop: {
                canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
                // Back to the row's horizontal origin at the left child's height, so leftBounds
                // give the arc's vertical extent; the right child needs no drawing here because
                // layout moved it into the row.
                canvas.translate(0, leftChild.offsetY);
                float x = row.offsetX + frameBounds.left;
                // Start 270 with sweep 180 paints the right half of the oval, a ')' shape; with
                // space 8 the oval runs from x - 16 to x - 4, just left of the row's frame.
                canvas.drawArc(new RectF(x - space * 8f / 4, leftBounds.top - row.gap, x - space * 2f / 4, leftBounds.bottom + row.gap), 270, 180, false, connector.paint);
                break;
            }
            case rightTop: {
                // An L-shaped mark: a line half a space left of the left child from a row gap
                // above its top to a row gap below its bottom, then along that bottom to its right
                // edge.
                float x = leftBounds.left - space / 2;
                float y = leftBounds.bottom + row.gap;
                canvas.drawLine(x, leftBounds.top - row.gap, x, y, connector.paint);
                canvas.drawLine(x, y, leftBounds.right, y, connector.paint);
                break;
            }
            case rightRight: {
                // The left child is already drawn; the colon, equals sign and right child are
                // drawn from box coordinates.
                canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
                canvas.translate(colonBox.offsetX, colonBox.offsetY);
                colonBox.draw(canvas);
                canvas.translate(-colonBox.offsetX, -colonBox.offsetY);
                canvas.translate(equalsBox.offsetX, equalsBox.offsetY);
                equalsBox.draw(canvas);
                canvas.translate(-equalsBox.offsetX, -equalsBox.offsetY);
                canvas.translate(rightChild.offsetX, rightChild.offsetY);
                rightChild.draw(canvas);
                canvas.translate(-rightChild.offsetX, -rightChild.offsetY);
                break;
            }
            case leftRight: {
                break;
            }
            case leftRight2: {
                canvas.translate(-leftChild.offsetX, -leftChild.offsetY);
                canvas.translate(0, leftChild.offsetY);
                float x = row.offsetX + frameBounds.left;
                canvas.drawArc(new RectF(x - space * 8f / 4, leftBounds.top, x - space * 2f / 4, leftBounds.bottom), 270, 180, false, connector.paint);
                // The current translation is (0, leftChild.offsetY), so subtracting that offset
                // lands on the right child's own position.
                canvas.translate(rightChild.offsetX, rightChild.offsetY - leftChild.offsetY);
                rightChild.draw(canvas);
                // Start 90 with sweep 180 paints the left half of the oval, a '(' shape, spanning
                // from -space to space/2 around the right child's origin over the left child's
                // height range.
                canvas.drawArc(new RectF(-space * 4f / 4, leftBounds.top, space * 2f / 4, leftBounds.bottom), 90, 180, false, connector.paint);
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Children removed from the content are not reached by the superclass, so the style is passed
     * to them here.
     */
    @Override
    public void setContext(BoxStyle style) {
        super.setContext(style);
        if (leftChild != null) {
            leftChild.setContext(style);
        }
        if (rightChild != null) {
            rightChild.setContext(style);
        }
    }

    @Override
    public void setAttributes(MathAttributes attributes) {
        // The cast below throws ClassCastException for any attributes other than a PairLayout.
        super.setAttributes(attributes);
        pairLayout = (PairLayout) attributes;
    }

    @Override
    public void layout(RenderContext context, LayoutBox parent) {
        this.parent = parent;
        // Horizontal shift accumulated by the cases below and applied to the row at the end.
        float offsetX = 0;
        // Top layouts move the right child and a rule into the row, ahead of its content.
        if ((pairLayout.layoutType == LayoutType.leftTop || pairLayout.layoutType == LayoutType.rightTop) && rightChild != null) {
            // Two inserts at index 0 leave the order right child, rule, original content, which is
            // why the top cases read row.children.get(2); nulling rightChild makes a repeated
            // layout skip this block and keeps the later code from positioning the child
            // separately.
            RuleStyle ruleStyle = new RuleStyle();
            connector = new FractionRule();
            connector.setAttributes(ruleStyle);
            connector.setContext(style);
            row.children.add(0, connector);
            row.children.add(0, rightChild);
            rightChild = null;
        }
        // Lays out the row, now including any moved nodes, and sets the gap and bounds used below.
        super.layout(context, parent);
        space = gap;
        // Unshifted row extent that every case below measures against.
        frameBounds = row.getBounds();
        if (leftChild != null) {
            leftChild.layout(context, this);
            // Second pass arranges the child's columns with the row's spacing, centred.
            leftChild.layout(leftChild.getColumnWidths(), space, HorizontalAlign.center);
        }
        if (rightChild != null) {
            rightChild.layout(context, this);
            rightChild.layout(rightChild.getColumnWidths(), space, HorizontalAlign.center);
        }

        if (leftChild != null) {
            leftBounds = leftChild.getBounds();
            switch (pairLayout.layoutType) {
                case stackedLeftLeft: {
                    // Puts the left child's left edge at space/2 and its top in line with the
                    // row's first entry.
                    float dx2 = -leftBounds.left + space / 2;
                    float dy2 = row.children.get(0).offsetY;
                    float y = dy2 + row.offsetY;
                    leftChild.offsetX = dx2;
                    leftChild.offsetY = y;
                    RuleStyle ruleStyle = new RuleStyle();
                    connector = new FractionRule();
                    connector.setAttributes(ruleStyle);
                    connector.setContext(style);
                    // The rule is aligned over as many rows as the left child has.
                    connector.alignTo(pairLayout.decimalAlign, leftChild.getHeight(), 0);
                    connector.layout(context, this);
                    rightChild.layout(rightChild.getColumnWidths(), space, HorizontalAlign.center);
                    RectF rightBounds = rightChild.getBounds();
                    rightChild.offsetX = dx2;
                    // The right child lines up with the row's second entry when there is one;
                    // otherwise it sits a row gap below the left child.
                    if (row.children.size() > 1) {
                        rightChild.offsetY = row.children.get(1).offsetY + row.offsetY;
                    } else {
                        rightChild.offsetY = leftBounds.bottom + y + row.gap - rightBounds.top;
                    }
                    RectF connectorBounds = connector.getBounds();
                    // The rule spans the left child plus one space and sits a row gap under it.
                    connectorBounds.left = leftBounds.left;
                    connectorBounds.right = leftBounds.right + space;
                    connector.offsetX = dx2 - space / 2;
                    connector.offsetY = leftBounds.bottom + y + row.gap;
                    float frameWidth = leftBounds.width();
                    // Pad the shorter of the two children so their columns line up.
                    int dh = leftChild.getHeight() - rightChild.getHeight();
                    // Heights count rows here, and each missing row costs one first-column width
                    // plus a space: left 3 rows, right 2, first column 20 and space 8 move the
                    // right child 28 to the right. A taller right child instead shifts the left
                    // child, frame and rule.
                    if (dh > 0) {
                        rightChild.offsetX += dh * (leftChild.getColumnWidths().get(0) + space);
                    } else if (dh < 0) {
                        float dw = -dh * (leftChild.getColumnWidths().get(0) + space);
                        leftChild.offsetX += dw;
                        frameWidth += dw;
                        connectorBounds.right += dw;
                    }
                    // The row starts 1.5 spaces after the stacked children with its own left edge
                    // cancelled: frameWidth 40, space 8 and frameBounds.left -2 give 54.
                    offsetX += frameWidth + space * 3 / 2 - frameBounds.left;
                    bounds.right += frameWidth + space * 3 / 2;
                    // The height grows to contain the right child.
                    bounds.bottom = Math.max(bounds.bottom, rightBounds.bottom + rightChild.offsetY);
                    break;
                }
                case stackedLeftLineTop: {
                    break;
                }
                case mediumStackedRightRight: {
                    // The row's left edge moves to zero, and the stacked children go one space
                    // past the row's right end.
                    offsetX += -frameBounds.left;
                    float dx2 = frameBounds.width() + space - leftBounds.left;
                    float dy2 = row.children.get(0).offsetY;
                    float y = dy2 + row.offsetY;
                    leftChild.offsetX = dx2;
                    leftChild.offsetY = y;
                    RuleStyle ruleStyle = new RuleStyle();
                    connector = new FractionRule();
                    connector.setAttributes(ruleStyle);
                    connector.setContext(style);
                    connector.alignTo(pairLayout.decimalAlign, leftChild.getHeight(), 0);
                    connector.layout(context, this);
                    rightChild.layout(rightChild.getColumnWidths(), space, HorizontalAlign.center);
                    RectF rightBounds = rightChild.getBounds();
                    rightChild.offsetX = dx2;
                    if (row.children.size() > 1) {
                        rightChild.offsetY = row.children.get(1).offsetY + row.offsetY;
                    } else {
                        rightChild.offsetY = leftBounds.bottom + y + row.gap - rightBounds.top;
                    }
                    RectF connectorBounds = connector.getBounds();
                    connectorBounds.left = leftBounds.left;
                    // The rule covers the wider of the two children.
                    connectorBounds.right = Math.max(leftBounds.right, rightBounds.right) + space;
                    connector.offsetX = dx2 - space / 2;
                    connector.offsetY = leftBounds.bottom + y + row.gap;
                    bounds.right += Math.max(leftBounds.width(), rightBounds.width()) + space * 3 / 2;
                    bounds.bottom = Math.max(bounds.bottom, rightBounds.bottom + rightChild.offsetY);
                    break;
                }
                case shortStackedRightRight: {
                    break;
                }
                case leftTop: {
                    RectF connectorBounds = connector.getBounds();
                    // The rule inserted before super.layout is widened leftward by 1.25 spaces and
                    // stretched to the row's right edge.
                    connectorBounds.left -= space * 5 / 4;
                    connectorBounds.right = frameBounds.right;
                    // The row moves right by the left child's width plus 1.5 spaces; the left
                    // child takes x zero and the height of row entry 2, the first original entry,
                    // which must exist.
                    offsetX += leftBounds.width() + space * 3 / 2 - frameBounds.left;
                    bounds.right += leftBounds.width() + space * 3 / 2;
                    float dy = row.children.get(2).offsetY;
                    leftChild.offsetX = -leftBounds.left;
                    leftChild.offsetY = dy + row.offsetY;
                    break;
                }
                case rightTop: {
                    RectF connectorBounds = connector.getBounds();
                    // The row's left edge goes to zero, the left child follows one space after the
                    // row, and the rule spans both.
                    connectorBounds.left = frameBounds.left;
                    connectorBounds.right = frameBounds.right + leftBounds.width() + space;
                    offsetX += -frameBounds.left;
                    bounds.right += leftBounds.width() + space;
                    float dy = row.children.get(2).offsetY;
                    // offsetX here equals -frameBounds.left, turning the row-relative position
                    // into box coordinates.
                    leftChild.offsetX = frameBounds.right + space - leftBounds.left + offsetX;
                    leftChild.offsetY = dy + row.offsetY;
                    break;
                }
                case rightRight: {
                    // row : left = right
                    colonBox = new OperatorBox(":", OperatorForm.Infix);
                    colonBox.setAttributes(new OperatorAttributes());
                    colonBox.setContext(style);
                    colonBox.layout(context, this);
                    offsetX += -frameBounds.left;
                    // Each gap is a quarter space. With space 8, frame width 50, frameBounds.left
                    // 0, colon width 6, left width 30 and equals width 10, the colon sits at 52,
                    // the left child at 60, equals at 92 and the right child at 104.
                    float dx2 = frameBounds.width() + space / 4f;
                    float y = row.children.get(0).offsetY + row.offsetY;
                    RectF colonBounds = colonBox.getBounds();
                    colonBox.offsetX = dx2;
                    colonBox.offsetY = y;
                    // offsetX is added for the left child and taken back in the next step, so the
                    // equals sign and right child stay in unshifted terms.
                    dx2 += colonBounds.width() + offsetX + (space / 4);
                    leftChild.offsetX = dx2;
                    leftChild.offsetY = y;
                    equalsBox = new OperatorBox("=", OperatorForm.Infix);
                    equalsBox.setAttributes(new OperatorAttributes());
                    equalsBox.setContext(style);
                    equalsBox.layout(context, this);
                    RectF equalsBounds = equalsBox.getBounds();
                    dx2 += leftBounds.width() - offsetX + (space / 4);
                    equalsBox.offsetX = dx2;
                    equalsBox.offsetY = y;
                    dx2 += equalsBounds.width() + (space / 4);
                    rightChild.layout(rightChild.getColumnWidths(), space, HorizontalAlign.center);
                    RectF rightBounds = rightChild.getBounds();
                    rightChild.offsetX = dx2;
                    rightChild.offsetY = y;
                    // The width ends at the right child's far edge.
                    bounds.right = rightChild.offsetX + rightBounds.width();
                    break;
                }
                case leftRight: {
                    break;
                }
                case leftRight2: {
                    // This rule serves only for its paint when draw strokes the two arcs.
                    connector = new FractionRule();
                    connector.setAttributes(new RuleStyle());
                    connector.setContext(style);
                    connector.layout(context, this);
                    // The row shifts right as in leftTop, leaving room for the left child at x
                    // zero and the arc before the row.
                    offsetX += leftBounds.width() + space * 3 / 2 - frameBounds.left;
                    bounds.right += leftBounds.width() + space * 3 / 2;
                    float dy = row.children.get(0).offsetY;
                    leftChild.offsetX = -leftBounds.left;
                    leftChild.offsetY = dy + row.offsetY;
                    rightChild.layout(rightChild.getColumnWidths(), space, HorizontalAlign.center);
                    RectF rightBounds = rightChild.getBounds();
                    // The right child starts 1.5 spaces past the row's first entry in box
                    // coordinates, leaving room for the '(' arc that draw paints around its
                    // origin.
                    rightChild.offsetX = row.children.get(0).getBounds().width() + offsetX + space * 3 / 2 + frameBounds.left;
                    rightChild.offsetY = dy + row.offsetY;
                    bounds.right = rightChild.offsetX + rightBounds.width();
                    break;
                }
            }
        }

        // Applies the accumulated shift; cases with no branch leave it at zero.
        row.offsetX = offsetX;

        // Moves the bounds horizontally so the left edge is zero; the vertical extent is
        // unchanged.
        bounds.offset(-bounds.left, 0);
    }
}
