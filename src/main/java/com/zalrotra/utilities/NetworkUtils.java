/*
 * Connectivity checks based on the active network that ConnectivityManager reports, plus a
 * blocking HTTP GET that returns the body as text. On Android the GET must run off the main
 * thread; the callers shown here run it on worker threads.
 */
package com.zalrotra.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * -1 without a connection, 1 on wifi, 0 on any other network.
     */
    public static int getWifiStatus(Context context) {
        // No connection is tested first, so -1 takes precedence. Otherwise the active network is
        // read again and only its type decides between 1 and 0.
        if (!isNetworkAvailable(context)) {
            return -1;
        }
        return isWifiConnected(context) ? 1 : 0;
    }

    /**
     * GETs the URL and returns the body as UTF-8 text; any status but 200 throws.
     */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connect and read give up after 10 seconds and throw SocketTimeoutException to the
        // caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream. A 0 return also ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // disconnect runs on both the success path and the exception path, including after the
            // non-200 throw.
            connection.disconnect();
        }
    }
}
