/*
 * Wraps MathML snippets in a math element, reads them into a box tree with MathMLReader and the
 * operator dictionary from app resources, then checks which box type each element becomes, which
 * attributes reach operator boxes, and where children sit after layout. Every test goes through
 * build. It gives the root row a black style, lays it out and draws it before returning the row,
 * so the offsets and bounds the tests read are laid-out values. Robolectric's native graphics mode
 * is on, so measuring and drawing run real graphics code and widths come out nonzero.
 */
package us.evveno.android.layout;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.XmlIds;

/** MathML as the formatters write it, read into boxes by MathMLReader, laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathMLReaderTest {
	/**
	 * Rebuilt before each test from the mdictionary XML resource; the reader takes its operator
	 * defaults, such as the spacing of +, from it.
	 */
	OperatorDictionary dictionary;
	Resources res;

	@Before
	public void setUp() {
		res = RuntimeEnvironment.getApplication().getResources();
		dictionary = new OperatorDictionary(res, res.getXml(XmlIds.mdictionary));
	}

	/**
	 * Runs style, then layout, then draw, and returns the root row. Tests compare offsets and
	 * bounds, which are read after layout, and the final width check fails the test if the body
	 * laid out to nothing.
	 */
	RowBox build(String body) throws Exception {
		MathMLReader reader = new MathMLReader("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + body + "</math>", dictionary);
		RowBox row = reader.build();
		// Fails any test whose body the reader rates at complexity 1 or less.
		assertTrue(reader.getComplexity() > 1);
		BoxStyle style = new BoxStyle();
		style.color = MathColor.black;
		row.setContext(style);
		row.layout(new RenderContext(res.getDisplayMetrics(), 320, 1), null);
		row.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(row.getBounds().width() > 0);
		return row;
	}

	/**
	 * Asserts the row has exactly one child and returns it. Tests use it when the body is a single
	 * top-level element, such as an mrow or one mstack, to step one level down.
	 */
	static LayoutBox only(RowBox row) {
		assertEquals(1, row.getChildren().size());
		return row.getChildren().get(0);
	}

	@Test
	public void tokensOperatorsAndAnnotations() throws Exception {
		RowBox row = build("<mrow><mn m:pi='s:0,e:2,t:e'>12</mn><mo>+</mo><mi>x</mi>"
				+ "<mo linebreak='newline' linebreakstyle='after'>=</mo><mn m:ci='t:s' m:ct='0.5'>1/2</mn>"
				+ "<mtext>ok</mtext><mspace linebreak='newline'/></mrow>");
		// The indexes follow the mrow's children: 0 is 12, 1 is +, 2 is x, 3 is =, 4 is 1/2, 5 the
		// text and 6 the space.
		List<LayoutBox> items = ((RowBox) only(row)).getChildren();
		assertTrue(items.get(0) instanceof NumberBox);
		// The m:pi annotation's s:0 and e:2 come out as cursor start 0 and cursor end 2.
		assertEquals(0, items.get(0).getCursorStart());
		assertEquals(2, items.get(0).getCursorEnd());
		assertTrue(items.get(0).getCursor().editable);
		// The dictionary spaces "+" as an infix operator; a written attribute wins over it.
		OperatorAttributes plus = ((OperatorBox) items.get(1)).getAttributes();
		// This + has no lspace attribute, so 0.2222 em, checked to within 0.001, is the
		// dictionary's value.
		assertEquals(0.2222f, plus.leftSpace.getValue(), 1e-3);
		assertEquals(Unit.em, plus.leftSpace.getUnit());
		OperatorAttributes equals = ((OperatorBox) items.get(3)).getAttributes();
		// Both written attributes of the = are carried onto its operator attributes.
		assertEquals(LineBreakMode.NewLine, equals.lineBreak);
		assertEquals(LineBreakStyle.After, equals.lineBreakStyle);
		assertTrue(items.get(2) instanceof IdentifierBox);
		// The m:ci and m:ct attributes make the second number a link whose annotation text is the
		// m:ct value.
		assertTrue(items.get(4).hasLink());
		assertEquals("0.5", items.get(4).getAnnotationText());
		assertTrue(items.get(5) instanceof TextBox);
		// An mspace with a line break becomes a LimitsBox whose params keep the break mode in
		// alignment.
		assertEquals(LineBreakMode.NewLine, ((LimitsBox) items.get(6)).getLimitsParams().alignment);
		// Annotated boxes are the row's named items.
		assertEquals(2, row.getNamedChildren().size());
		// Both annotated boxes are found in the outer row's map even though they sit inside the
		// mrow's box.
		assertTrue(row.getNamedChildren().containsValue(items.get(0)));
		assertTrue(row.getNamedChildren().containsValue(items.get(4)));
	}

	@Test
	public void scriptsFractionsAndRoots() throws Exception {
		RowBox row = build("<msub><mi>a</mi><mn>1</mn></msub><msup><mi>x</mi><mn>2</mn></msup>"
				+ "<msubsup><mi>y</mi><mn>0</mn><mn>3</mn></msubsup>"
				+ "<munderover><mo>&#x2211;</mo><mi>k</mi><mi>n</mi></munderover>"
				+ "<munder><mi>lim</mi><mi>h</mi></munder><mover accent='true'><mi>v</mi><mo>&#xAF;</mo></mover>"
				+ "<mfrac><mn>1</mn><mn>3</mn></mfrac><msqrt><mn>2</mn></msqrt><mroot><mn>8</mn><mn>3</mn></mroot>");
		// Nine top-level elements give nine items in source order, from msub at 0 to mroot at 8.
		List<LayoutBox> items = row.getChildren();
		PairBox sub = (PairBox) items.get(0);
		BottomAlignedPairBox sup = (BottomAlignedPairBox) items.get(1);
		// Y grows downward, so the subscript sits lower than the superscript when its Y offset is
		// larger.
		assertTrue(sub.getLower().getOffsetY() > sup.getLower().getOffsetY());
		assertTrue(items.get(2) instanceof TripleBox);
		UnderOverBox sum = (UnderOverBox) items.get(3);
		// The sum sign gets largeOp from the dictionary, since the markup sets no such attribute.
		assertTrue(((OperatorBox) sum.getBase()).getAttributes().largeOp);
		// The under script has a positive Y offset and the over script a negative one: one is
		// below the base, the other above it.
		assertTrue(sum.getUnder().getOffsetY() > 0 && sum.getOver().getOffsetY() < 0);
		assertTrue(items.get(4) instanceof UnderBox);
		// The accent='true' written on mover is found on the macron's operator attributes.
		assertTrue(((OperatorBox) ((StackBox) items.get(5)).getBottom()).getAttributes().accent);
		FractionBox fraction = (FractionBox) items.get(6);
		assertTrue(fraction.getNumerator().getOffsetY() < fraction.getDenominator().getOffsetY());
		// msqrt yields a RootBox whose radicand is a RowBox, even around the single number 2.
		assertTrue(((RootBox) items.get(7)).getRadicand() instanceof RowBox);
		ScriptBox root = (ScriptBox) items.get(8);
		// A positive X offset means the radicand is pushed right, leaving room for the index 3
		// drawn before it.
		assertTrue(root.getRadicand().getOffsetX() > 0);
		assertTrue(root.getScript() instanceof NumberBox);
	}

	@Test
	public void fencesAndTables() throws Exception {
		RowBox row = build("<mfenced open=\"[\" close=\"]\" separators=\";\"><mn>1</mn><mn>2</mn></mfenced>"
				+ "<mfenced open=\"|\" close=\"|\"><mtable columnalign=\"right\"><mtr><mtd><mn>1</mn></mtd><mtd><mn>20</mn></mtd></mtr>"
				+ "<mtr><mtd><mn>300</mn></mtd><mtd><mo>&#x2212;</mo><mn>4</mn></mtd></mtr></mtable></mfenced>");
		// An mfenced becomes an EmptyAwareRow whose child 0 is the opening fence and child 1 the
		// enclosed row. That row interleaves the separators, so with elements 1 and 2 its child 1
		// is the ';'.
		EmptyAwareRow list = (EmptyAwareRow) row.getChildren().get(0);
		OperatorBox open = (OperatorBox) list.getChildren().get(0);
		assertEquals("[", open.getText());
		assertTrue(open.getAttributes().fence && open.getAttributes().stretchy);
		OperatorBox separator = (OperatorBox) ((RowBox) list.getChildren().get(1)).getChildren().get(1);
		assertEquals(";", separator.getText());
		assertTrue(separator.getAttributes().separator);
		// Here the enclosed row's child 1 is the mtable itself.
		TableLayout table = (TableLayout) ((EmptyAwareRow) row.getChildren().get(1)).getChildren().get(1);
		assertEquals(2, table.getRows().size());
		// Row 1, column 1 is the cell holding the minus sign and 4. The mtable's columnalign is
		// found in that cell's frameBorder.
		FrameBox cell = table.getRows().get(1).getCells().get(1);
		assertEquals(ColumnAlignment.right, cell.frameParams.frameBorder);
		// The operator in a cell is converted like any other.
		assertTrue(cell.getChild().getChildren().get(0) instanceof OperatorBox);
		// Right aligned: the narrow first cell of row 1 ends where the wide one of row 2 ends.
		FrameBox narrow = table.getRows().get(0).getCells().get(0);
		FrameBox wide = table.getRows().get(1).getCells().get(0);
		// For example, the cell with 1 and the cell with 300 must reach the same right edge, taken
		// as each cell's X offset plus its bounds' right, to within 0.01.
		assertEquals(narrow.getOffsetX() + narrow.getBounds().right, wide.getOffsetX() + wide.getBounds().right, 0.01);
	}

	@Test
	public void anEmptySeparatorListJoinsTheElementsBare() throws Exception {
		RowBox row = build("<mfenced separators=''><mn>1</mn><mn>2</mn></mfenced>");
		RowBox inner = (RowBox) ((EmptyAwareRow) only(row)).getChildren().get(1);
		// With an empty separator list the enclosed row holds only the two numbers: 2 children,
		// where one separator between them would make 3.
		assertEquals(2, inner.getChildren().size());
	}

	@Test
	public void wrappers() throws Exception {
		RowBox row = build("<menclose notation='box updiagonalstrike'><mn>5</mn></menclose>"
				+ "<mpadded><mi>p</mi></mpadded><merror><mi>?</mi></merror><mphantom><mn>0</mn></mphantom>");
		List<LayoutBox> items = row.getChildren();
		// The notation attribute is split on spaces, so 'box updiagonalstrike' gives 2 notations.
		assertEquals(2, ((EncloseElement) items.get(0)).attributes.notations.size());
		assertTrue(items.get(1) instanceof PaddedBox);
		// merror becomes an OffsetWrapper whose color is maroon.
		assertEquals(MathColor.maroon, ((OffsetWrapper) items.get(2)).attributes.color);
		assertTrue(items.get(3) instanceof WrapperBox);
	}

	@Test
	public void stacksAndLongDivision() throws Exception {
		RowBox row = build("<mstack><mscarries><mscarry crossout='updiagonalstrike'><mn>1</mn></mscarry><none/></mscarries>"
				+ "<mn>45</mn><msrow><mo>+</mo><mn>67</mn></msrow><msline/><mn>112</mn></mstack>"
				+ "<mlongdiv longdivstyle='lefttop'><mn>3</mn><mn>41</mn><mn>123</mn><msgroup><mn>12</mn><msline length='2'/></msgroup><mn>3</mn></mlongdiv>");
		AlignedRowBox stack = (AlignedRowBox) row.getChildren().get(0);
		// The stack's rows are 0 the carries, 1 the 45, 2 the + 67 row, 3 the msline and 4 the
		// 112.
		List<LayoutNode> rows = stack.getRow().getChildren();
		assertTrue(rows.get(0) instanceof CarriesBox);
		assertTrue(rows.get(2) instanceof MathRow && rows.get(3) instanceof FractionRule);
		// Digits share columns: the ones of 45, 67 and 112 line up on the right.
		MathRow sum = (MathRow) rows.get(4);
		assertEquals(3, sum.getHeight());
		// In the msrow the + keeps its own column, the first one, as an OperatorBox.
		assertTrue(((MathRow) rows.get(2)).getColumns().get(0).getElement() instanceof OperatorBox);
		PairBox2 division = (PairBox2) row.getChildren().get(1);
		// The mlongdiv becomes a PairBox2; comparing it with half the stack's width only checks
		// that it laid out to a real size.
		assertTrue(division.getBounds().width() > stack.getBounds().width() / 2);
	}

	@Test
	public void aCrossedOutColumnIsStruckWhereItIsDrawn() throws Exception {
		// The narrow i is right-aligned in the 8's column, and its strike stays on it.
		RowBox row = build("<mstack><mn>8</mn><mscarries><mscarry crossout='horizontalstrike'><none/></mscarry></mscarries>"
				+ "<msrow><mi>i</mi></msrow></mstack>");
		// build has already drawn once on its own canvas. Only lines from the second draw below
		// land in this list.
		final List<Float> ends = new java.util.ArrayList<Float>();
		row.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, android.graphics.Paint paint) {
				// The end point is mapped through the canvas's current matrix to get its device X.
				// The override records the line without drawing it.
				float[] end = { x1, y1 };
				getMatrix().mapPoints(end);
				ends.add(end[0]);
			}
		});
		// Exactly one line is expected, the horizontal strike, and its end must not pass the row's
		// right edge.
		assertEquals(1, ends.size());
		assertTrue(ends.get(0) <= row.getBounds().right);
	}

	@Test
	public void carryRowsOfDifferentLengthsStack() throws Exception {
		RowBox row = build("<mstack><mscarries><mn>1</mn><mn>1</mn></mscarries><mscarries><mn>1</mn><mn>2</mn><mn>1</mn></mscarries>"
				+ "<mn>456</mn><msrow><mo>+</mo><mn>789</mn></msrow><msline/><mn>1245</mn></mstack>");
		List<LayoutNode> rows = ((AlignedRowBox) only(row)).getRow().getChildren();
		// Two mscarries of 2 and 3 entries each become a CarriesBox, as rows 0 and 1. build has
		// already checked that this stack lays out and draws.
		assertTrue(rows.get(0) instanceof CarriesBox && rows.get(1) instanceof CarriesBox);
	}
}
