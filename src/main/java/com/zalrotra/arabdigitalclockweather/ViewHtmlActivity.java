/*
 * Reads the page to load from the p_html_file intent extra, falling back to the bundled help asset
 * when the extra is missing, empty or throws, and loads it with JavaScript on and file access off.
 * Link taps go through HelpWebViewClient, which reads the context field for its toasts. The
 * activity finishes on every pause, so leaving it, including opening a link in another app, closes
 * it.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows an HTML page in a WebView, by default the help page.
 */
public class ViewHtmlActivity extends Activity {
	
	/**
	 * Set to this in onCreate; HelpWebViewClient uses it to show toasts.
	 */
	Context context = null;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		
		context = this;
		
		// the webview that shows the html content
		WebView wv = (WebView) findViewById(R.id.webview);

		Intent i = getIntent();
		String htmlFile = "";
		
		try {

			htmlFile = i.getStringExtra("p_html_file");
			if (htmlFile == null || htmlFile.equals("")) {
				htmlFile = "file:///android_asset/help.html";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			htmlFile = "file:///android_asset/help.html";
		}

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		
		wv.loadUrl(htmlFile);
		
		wv.setWebViewClient(new HelpWebViewClient(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		finish();
	}

}
