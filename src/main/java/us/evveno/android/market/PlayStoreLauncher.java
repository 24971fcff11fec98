/*
 * Builds a market details link for a package, optionally with a URL-encoded referrer, and opens it
 * with an ACTION_VIEW intent. It returns true once startActivity returns, and false with a toast
 * when no activity can handle the link.
 */
package us.evveno.android.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayStoreLauncher extends ActivityLauncher {

	@Override
	public boolean openPlayStore(final Context context, String packageName, String referrer) {
		// A null package name falls back to the caller's own package.
		if (packageName == null) {
			packageName = context.getPackageName();
		}

		final StringBuilder url = new StringBuilder("market://details?id=");
		url.append(packageName);
		
		if (referrer != null) {
			try {
				// Encoding keeps the referrer from splitting the query: "a b&c" becomes "a+b%26c";
				// if encoding throws, the link is built without a referrer.
				final String encodedReferrer = URLEncoder.encode(referrer, "UTF-8");
				url.append("&referrer=")
						.append(encodedReferrer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url.toString()));
		
		boolean result = false;

		// result becomes true only after startActivity returns without throwing;
		// ActivityNotFoundException leaves it false.
		try {
			context.startActivity(intent);
			result = true;
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(context, "Google Play Store is not installed", Toast.LENGTH_LONG).show();
		}
		
		return result;
	}

}
