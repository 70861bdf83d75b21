/*
 * Handles link taps in the HTML viewer. Every tapped URL is shown as a toast, mail links open an
 * email chooser with a fixed recipient and subject, and http or https links open in an outside
 * browser. Returning true keeps the WebView from navigating on any tap, so other links do nothing
 * beyond the toast.
 */
package com.zalrotra.arabdigitalclockweather;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

final class HelpWebViewClient extends WebViewClient {
    final ViewHtmlActivity activity;

    HelpWebViewClient(final ViewHtmlActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        LogUtils.showToast(activity.context, url);

        // Uses contains rather than a prefix test, so any URL with "mailto" anywhere in it takes
        // the email path, and this check runs before the http test.
        if (url.contains("mailto")) {

            LogUtils.showToast(activity.context, activity
                           .getResources()
                           .getString(R.string.msg_starting_email_application));

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,	new String[] { "support@mail.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,	"com.zalrotra.arabdigitalclockweather");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } else {
            if (url.contains("http://") || url.contains("https://")) {
                Intent openbrowser = new Intent(android.content.Intent.ACTION_VIEW);
                openbrowser.setData(Uri.parse(url));
                activity.startActivity(openbrowser);
            }
        }

        return true;
    }
}
