/*
 * Static app-level lookups: which ad network and ad unit ids to use, whether network policy allows
 * a weather update, which weather server is selected and its display name, and the app's external
 * storage directory. Both isUpdateAllowed and getWeatherServer read AppState.preferences. Of the
 * two, only getWeatherServer has a fallback for when the preferences are null.
 */
package com.zalrotra.arabdigitalclockweather.utilities;

import android.content.Context;
import android.os.Environment;

import com.zalrotra.ads.AdNetwork;
import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.weather.WeatherData;

import java.io.File;

public final class AppSettings {
    private static int counter = 0;

    /**
     * Fixed to AdMob, so getAdUnitId returns adUnitId and getAltAdUnitId returns InMobiAppId.
     */
    public static int getAdProvider() {
        return AdNetwork.ADMOB;
    }

    public static String getAdUnitId(Context context) {
        if (getAdProvider() == AdNetwork.INMOBI) {
            return context.getResources().getString(R.string.InMobiAppId);
        }
        return context.getResources().getString(R.string.adUnitId);
    }

    // Returns the id that getAdUnitId does not return
    public static String getAltAdUnitId(Context context) {
        if (getAdProvider() == AdNetwork.INMOBI) {
            return context.getResources().getString(R.string.adUnitId);
        }
        return context.getResources().getString(R.string.InMobiAppId);
    }

    /**
     * Allowed only when a network is available and, if update_only_on_wifi_available is set, Wi-Fi
     * is also connected.
     */
    public static  boolean isUpdateAllowed(Context context) {
        boolean allowed = true;
        if(AppState.preferences.getBoolean("update_only_on_wifi_available",false)){
            if (!NetworkUtils.isWifiConnected(context))
                allowed = false;
        }

        return allowed && NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Maps the stored weatherServer code to a server: 1 is OWM, 4 is WUN, 5 is YR, and 6 or any
     * other value is FORECA. A non-numeric value leaves server at 0, which also gives FORECA.
     */
    public static WeatherData getWeatherServer() {
        if (AppState.preferences == null) {
            return WeatherData.FORECA;
        }

        int server = 0;
        try {
            server = Integer.parseInt(AppState.preferences.getString("weatherServer", getDefaultServerCode()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        switch (server) {
            case 1:
                return WeatherData.OWM;
            case 4:
                return WeatherData.WUN;
            case 5:
                return WeatherData.YR;
            case 6:
                return WeatherData.FORECA;
            default:
                return WeatherData.FORECA;
        }
    }

    /**
     * Finds the index of value in weatherServerValues and returns the name at the same index in
     * weatherServerNames, so the two arrays must line up. A value that matches nothing keeps index
     * 0 and gets the first name.
     */
    public static String getServerName(String value) {
        int pos = 0;
        for (int i= 0; i < AppState.appContext.getResources().getStringArray(R.array.weatherServerValues).length; i++) {
            if (AppState.appContext.getResources().getStringArray(R.array.weatherServerValues)[i].equals(value)) {
                pos = i;
                break;
            }
        }

        return AppState.appContext.getResources().getStringArray(R.array.weatherServerNames)[pos];
    }

    public static WeatherData getDefaultServer() {
        return WeatherData.FORECA;
    }

    public static String getDefaultServerCode() {
        return "6";
    }


    /**
     * Creates the directory under external storage if it is missing. A mkdirs that fails without
     * throwing still returns the subdirectory path; only a thrown exception falls back to the
     * storage root.
     */
    public static String getAppDir() {
        String path = Environment.getExternalStorageDirectory().toString() + "/arabdigitalclockweather";
        try {
            File weatherDir = new File(path);
            if (!weatherDir.exists()) {
                weatherDir.mkdirs();
            }
        } catch (Exception e) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }
}
