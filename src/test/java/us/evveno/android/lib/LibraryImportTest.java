/*
 * Sends library text or JSON through LibraryImporter and checks the rows it writes, read back by
 * name through the content provider. importText returns the importer's entry count and column
 * reads one field of the row with a given name. Further tests export in both formats and import
 * the output again, and reset Environment2's static library state so that initLibrary runs as in a
 * new process.
 */
package us.evveno.android.lib;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.StringReader;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.util.Environment2;
import us.evveno.expr.CalcContext;
import us.evveno.graph.MathService;
import us.evveno.graph2.GraphSettings;

@RunWith(RobolectricTestRunner.class)
public class LibraryImportTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The importer is built with two nulls. setOverwrite decides whether an entry whose name
	 * already exists replaces it; the returned count includes only entries written.
	 */
	private int importText(String text, boolean overwrite) throws Exception {
		LibraryImporter importer = new LibraryImporter(null, null);
		importer.setOverwrite(overwrite);
		return importer.importFrom(context, new BufferedReader(new StringReader(text)));
	}

	/**
	 * Returns the column from the first row with that name, or null when none matches. The cursor
	 * is closed in every case.
	 */
	private String column(android.net.Uri uri, String column, String name) {
		Cursor c = context.getContentResolver().query(uri, new String[] { column }, "name = ?", new String[] { name }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void importsTheTextFormat() throws Exception {
		String text = "## a library\n# Speed of light\ndef c = 299792458\ndef f(x, y) {\nx*y\n}\n"
				+ "def Pair {\n1+1\n}\nexp<2d> \"Sine_wave\"\ny=sin(x)\n}\ndef 1bad(x) {\nx\n}\n";
		// Five definitions and 4 counted: c, f, Pair and Sine_wave. The one named 1bad is not
		// imported.
		assertEquals(4, importText(text, false));
		// The value keeps the space that followed the '=' in "def c = 299792458".
		assertEquals(" 299792458", column(ConstantsTable.getConstantsUri(), "expression", "c"));
		assertEquals("x, y", column(FunctionsTable.getFunctionsUri(), "params", "f"));
		assertEquals("x*y", column(FunctionsTable.getFunctionsUri(), "expression", "f"));
		// A def with braces and no parameter list is stored as an expression of type e. exp<2d>
		// takes its type from the angle brackets and its name from the quotes.
		assertEquals("e", column(ExpressionsTable.getExpressionsUri(), "type", "Pair"));
		assertEquals("2d", column(ExpressionsTable.getExpressionsUri(), "type", "Sine_wave"));
		// an existing name is kept unless overwrite is set
		assertEquals(0, importText("def f(x) {\nx+1\n}\n", false));
		assertEquals(1, importText("def f(x) {\nx+1\n}\n", true));
		assertEquals("x+1", column(FunctionsTable.getFunctionsUri(), "expression", "f"));
	}

	@Test
	public void exportRoundTripsThroughTheImporter() throws Exception {
		importText("{\"constants\":[{\"name\":\"g\",\"subscript\":\"\",\"expression\":\"9.8\",\"description\":\"gravity\"}],"
				+ "\"functions\":[{\"name\":\"sq\",\"params\":\"x\",\"expression\":\"x^2\",\"status\":1}],"
				+ "\"expressions\":[{\"name\":\"E\",\"expression\":\"2+2\",\"type\":\"e\"}]}", false);
		// Both exports are taken before the tables are emptied, so each holds the same three
		// entries.
		String json = LibraryExporter.exportToString(context);
		String text = LibraryExporter.exportText(context);
		ContentResolver r = context.getContentResolver();
		r.delete(ConstantsTable.getConstantsUri(), null, null);
		r.delete(FunctionsTable.getFunctionsUri(), null, null);
		r.delete(ExpressionsTable.getExpressionsUri(), null, null);
		// The JSON export brings back status and description, not just names and expressions.
		assertEquals(3, importText(json, false));
		assertEquals("1", column(FunctionsTable.getFunctionsUri(), "status", "sq"));
		assertEquals("gravity", column(ConstantsTable.getConstantsUri(), "description", "g"));
		// Overwrite is on because the JSON import has already restored these three names. Without
		// it the count would be 0, as in the previous test.
		assertEquals(3, importText(text, true));
		assertEquals("x^2", column(FunctionsTable.getFunctionsUri(), "expression", "sq"));
	}

	@Test
	public void theBundledExampleSurvivesATextExportAndImport() throws Exception {
		// Clearing both static fields makes initLibrary act as on first start, importing the
		// bundled example.
		Environment2.libraryManager = null;
		LibraryHolder.upgraded = false;
		Environment2.initLibrary(context);
		Environment2.getDataSource();
		String text = LibraryExporter.exportText(context);
		context.getContentResolver().delete(ExpressionsTable.getExpressionsUri(), null, null);
		importText(text, false);
		// After export, delete and import, the expressions table holds exactly one row again.
		assertEquals(1, LibraryScreensTest.count(ExpressionsTable.getExpressionsUri(), null));
	}

	@Test
	public void importsAConstantWithoutSubscriptAndSkipsAHeaderWithoutName() throws Exception {
		// A constant with no subscript in the JSON is stored with an empty subscript.
		assertEquals(1, importText("{\"constants\":[{\"name\":\"k\",\"expression\":\"3\"}]}", false));
		assertEquals("", column(ConstantsTable.getConstantsUri(), "subscript", "k"));
		// The exp<e> header has no quoted name, so that entry is skipped and only Pair is counted:
		// 1.
		assertEquals(1, importText("exp<e>\n1+1\n}\ndef Pair {\n2+2\n}\n", false));
	}

	@Test(expected = JSONException.class)
	public void aJsonEntryWithoutExpressionStopsTheImport() throws Exception {
		// A function without an expression aborts the import with a JSONException instead of being
		// skipped.
		importText("{\"functions\":[{\"name\":\"f\"}]}", false);
	}

	@Test
	public void enabledLibraryFunctionsAndConstantsAreUsableInCalculations() throws Exception {
		// k is 3 and sq is enabled; off has status 1, which marks an entry as disabled.
		importText("{\"constants\":[{\"name\":\"k\",\"subscript\":\"\",\"expression\":\"3\"}],"
				+ "\"functions\":[{\"name\":\"sq\",\"params\":\"x\",\"expression\":\"x^2\"},"
				+ "{\"name\":\"off\",\"params\":\"x\",\"expression\":\"x\",\"status\":1}]}", false);
		// A fresh process: no library loaded yet, defaults not yet imported.
		Environment2.libraryManager = null;
		LibraryHolder.upgraded = false;
		Environment2.initLibrary(context);
		CalcContext library = Environment2.getDataSource();
		MathService service = new MathService(new GraphSettings());
		// sq(2)*k is 4*3, formatted as "12".
		assertEquals("12", service.format(service.evaluateLine("sq(2)*k", library)));
		// The fresh init also imported the bundled example.
		assertEquals("Powersoftwo", column(ExpressionsTable.getExpressionsUri(), "name", "Powersoftwo"));
		// The disabled function is not loaded into the calculation context.
		assertNull(((us.evveno.context.ExecutorContext) library).findFunction("off"));
	}
}
