/*
 * Drives the library's content provider only through the ContentResolver. It inserts two constants
 * and a function, reads back the provider's computed formula and type columns, disables and then
 * deletes one row through its item URI, and checks that an unknown path throws.
 */
package us.evveno.android.lib;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the inserted row's item URI, which ends in its id; the test updates and deletes
	 * through it.
	 */
	private Uri insertConstant(String name, String subscript, String expression) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("subscript", subscript);
		v.put("expression", expression);
		return resolver.insert(ConstantsTable.getConstantsUri(), v);
	}

	@Test
	public void storesRowsAndFormatsTheirFormula() {
		Uri g = insertConstant("g", "0", "9.8");
		insertConstant("c", "", "299792458");
		ContentValues f = new ContentValues();
		f.put("name", "f");
		f.put("params", "x,y");
		f.put("expression", "x*y");
		resolver.insert(FunctionsTable.getFunctionsUri(), f);

		// Rows come sorted by name, so c comes before g.
		Cursor c = resolver.query(ConstantsTable.getConstantsUri(), new String[] { "_id", "formula", "description", "type", "status" },
				"status in (0, 1)", null, "name");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// With an empty subscript the formula is name=expression.
		assertEquals("c=299792458", c.getString(1));
		c.moveToNext();
		// A subscript is shown in brackets, and constants get type "c" and status 0 unless set
		// otherwise.
		assertEquals("g[0]=9.8", c.getString(1));
		assertEquals("c", c.getString(3));
		assertEquals(0, c.getInt(4));
		c.close();

		c = resolver.query(FunctionsTable.getFunctionsUri(), new String[] { "_id", "formula", "description", "type", "status" }, null, null, null);
		c.moveToFirst();
		// A function's formula is its name and parameters without the expression, and its type is
		// "f".
		assertEquals("f(x,y)", c.getString(1));
		assertEquals("f", c.getString(3));
		c.close();

		// a single row: disable it, then delete it
		ContentValues status = new ContentValues();
		status.put("status", 1);
		// An update through an item URI touches only that row: afterwards only c still has status
		// 0.
		assertEquals(1, resolver.update(g, status, null, null));
		c = resolver.query(ConstantsTable.getConstantsUri(), new String[] { "_id" }, "status = ?", new String[] { "0" }, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(1, resolver.delete(g, null, null));
		// Querying the deleted id again gives an empty cursor, not an error.
		c = resolver.query(ContentUris.withAppendedId(ConstantsTable.getConstantsUri(), ContentUris.parseId(g)), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsUnknownUris() {
		// The path is not one of the provider's three tables, so query throws
		// IllegalArgumentException.
		resolver.query(Uri.parse("content://us.evveno.provider.Library/graphs"), null, null, null, null);
	}
}
