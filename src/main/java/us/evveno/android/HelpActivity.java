/*
 * Shows the bundled help page full-screen in a WebView. onCreate reads the raw help HTML and the
 * raw CSS, splices the CSS in as an inline style block just before the closing head tag, and loads
 * the result. The action bar's up button closes the activity.
 */
package us.evveno.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;


/**
 * Shows the raw help page, styled by the raw help_css.
 */
public class HelpActivity extends AppCompatActivity {

    private String readRaw(int id) {
        try (InputStream in = getResources().openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so the whole resource becomes
            // one token. An empty resource has no token and gives an empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(StringResourceIds.help_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Every "</head>" gets the style block, so a page without one is shown unstyled.
        String html = readRaw(R.raw.help).replace("</head>", "<style>" + readRaw(R.raw.help_css) + "</style></head>");
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes this activity and does not navigate to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
