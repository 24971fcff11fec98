/*
 * Shares the library as plain text named after the activity's title. writeTo writes the text
 * produced by LibraryExporter.exportText and reports its JSONException as an IOException. No size
 * is reported, and closing the writer also closes the given stream.
 */
package us.evveno.android.lib;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;

import us.evveno.android.util.ContentItem;

public class TextExporter implements ContentItem {
	private Activity activity;

	public TextExporter(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public String getMimeType() {
		return "text/plain";
	}

	@Override
	public String getName() {
		return this.activity.getTitle() + ".txt";
	}

	@Override
	public Long getSize() {
		return null;
	}

	@Override
	public void writeTo(FileOutputStream stream) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(stream);
		try {
			writer.write(LibraryExporter.exportText(this.activity));
		}
		catch(JSONException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
		finally {
			writer.close();
		}
	}
}
