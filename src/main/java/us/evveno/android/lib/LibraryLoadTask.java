/*
 * Builds a fresh calculation context in the background from the constants and functions tables,
 * then hands it to its LibraryHolder. On the first load in a process it may import the bundled
 * default library into the tables. The result is published under the holder's lock only if this
 * task's generation is still current, and waiting getLibrary callers are woken. A cancelled task
 * freezes its partial context and publishes a timeout error instead of the context.
 */
package us.evveno.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

import us.evveno.android.R;
import us.evveno.android.util.AppLog;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.SettingsStore;
import us.evveno.context.ExecutorContext;
import us.evveno.context.UserFunction;
import us.evveno.expr.CalcContext;
import us.evveno.expr.CalcException;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.matrix.MatrixExpr;
import us.evveno.function.Expression;
import us.evveno.graph2.GraphSettings;
import us.evveno.parser.ExpressionParser;
import us.evveno.graph.MathService;

final class LibraryLoadTask extends AsyncTask {
	final LibraryHolder owner;
	/**
	 * Copied from the holder when the task is created, and compared with the holder's value before
	 * publishing.
	 */
	int generation;
	ErrorInfo loadError;
	CalcContext library;
	Context context;

	public LibraryLoadTask(LibraryHolder owner, int generation, Context context) {
		super();
		this.owner = owner;
		this.generation = generation;
		this.context = context;
		this.library = new ExecutorContext();
	}

	protected CalcContext loadLibrary(Void... params) {
		long start = System.currentTimeMillis();
		try {
			// If importDefaults throws, neither the preference nor the flag is set, so a later
			// load tries the import again.
			if(!LibraryHolder.upgraded) {
				SharedPreferences prefs = SettingsStore.getPrefs(this.context);
				if(prefs.getInt("libraryVersion", 0) < 1) {
					// The defaults are written with overwrite on, so bundled entries replace
					// stored rows that have the same key.
					this.importDefaults();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("libraryVersion", 1);
					editor.apply();
				}

				LibraryHolder.upgraded = true;
			}

			ContentResolver resolver = this.context.getContentResolver();
			this.loadConstants(resolver);
			this.loadFunctions(resolver);
		}
		catch(Exception e) {
			e.printStackTrace();
			this.loadError = new ErrorInfo(null, e);
		}
		catch(StackOverflowError e) {
			e.printStackTrace();
			this.loadError = new ErrorInfo(null, e);
		}
		catch(NoSuchMethodError e) {
			e.printStackTrace();
			this.loadError = new ErrorInfo(null, e);
		}

		AppLog.logInfo("Library", "Loaded in " + (System.currentTimeMillis() - start) + " ms");
		// Publishing under the holder's lock pairs with the wait in getLibrary. notifyAll wakes
		// every waiting caller.
		if(!this.isCancelled()) {
			synchronized(this.owner) {
				if(this.generation == this.owner.generation) {
					this.owner.library = this.library;
					this.owner.loadError = this.loadError;
					this.owner.notifyAll();
				}
			}
		}
		else {
			this.library.freeze();
			synchronized(this.owner) {
				if(this.generation == this.owner.generation) {
					this.owner.library = null;
					// A null library with an error makes getLibrary stop waiting and return an
					// empty context.
					this.owner.loadError = new ErrorInfo("Library load timeout");
					this.owner.notifyAll();
				}
			}
		}

		return this.library;
	}

	protected void importDefaults() throws IOException, JSONException {
		LibraryImporter importer = new LibraryImporter(null, null);
		InputStream stream = this.context.getResources().openRawResource(R.raw.library);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try {
			importer.setOverwrite(true);
			AppLog.logInfo("Library", "Imported " + importer.importFrom(this.context, reader) + " entries");
		}
		finally {
			reader.close();
		}
	}

	protected void loadConstants(ContentResolver resolver) throws CalcException {
		// Only rows with status 0 are loaded.
		String[] args = new String[]{Integer.toString(0)};
		Cursor cursor = resolver.query(ConstantsTable.getConstantsUri(), LibraryHolder.constantColumns, "status = ?", args, null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			int subscriptIndex = cursor.getColumnIndex("subscript");
			int expressionIndex = cursor.getColumnIndex("expression");
			// Checking isCancelled on every row lets a cancelled load stop early.
			while(cursor.moveToNext() && !this.isCancelled()) {
				String name = cursor.getString(nameIndex);
				String subscriptText = cursor.getString(subscriptIndex);
				String expression = cursor.getString(expressionIndex);
				// Rows with an empty name or expression are skipped.
				if(name.length() != 0 && expression.length() != 0) {
					ExpressionParser parser = new ExpressionParser(this.library);
					Expression2 subscript;
					if(subscriptText.length() > 0) {
						subscript = parser.parse(subscriptText);
					}
					else {
						subscript = null;
					}

					Expression2 value = parser.parse(expression);
					// The kind of variable follows the parsed value's type: a
					// us.evveno.function.Expression gives a function Variable, a matrix expression
					// gives a MatrixExpr, and anything else gives a plain Variable.
					Variable variable = value instanceof Expression ? new us.evveno.function.Variable(name, subscript)
							: value instanceof us.evveno.matrix.Expression ? new MatrixExpr(name, subscript)
							: new Variable(name, subscript);
					this.library.assign(variable, value);
				}
			}
		}
		finally {
			cursor.close();
		}
	}

	protected void loadFunctions(ContentResolver resolver) {
		String[] args = new String[]{Integer.toString(0)};
		Cursor cursor = resolver.query(FunctionsTable.getFunctionsUri(), LibraryHolder.functionColumns, "status = ?", args, null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			int paramsIndex = cursor.getColumnIndex("params");
			int expressionIndex = cursor.getColumnIndex("expression");
			MathService service = new MathService(new GraphSettings());
			while(cursor.moveToNext() && !this.isCancelled()) {
				String name = cursor.getString(nameIndex);
				String params = cursor.getString(paramsIndex);
				String expression = cursor.getString(expressionIndex);
				if(name.length() != 0 && expression.length() != 0) {
					StringBuilder source = new StringBuilder();
					// Rebuilds the definition text, so name "sq", params "x" and expression "x^2"
					// become "sq(x){\nx^2\n}" before being parsed into a UserFunction.
					source.append(name).append('(').append(params).append("){\n").append(expression).append("\n}");
					UserFunction function = service.parseFunctionSignature(source.toString());
					this.library.register(function);
				}
			}
		}
		finally {
			cursor.close();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.loadLibrary((Void[]) params);
	}
}
