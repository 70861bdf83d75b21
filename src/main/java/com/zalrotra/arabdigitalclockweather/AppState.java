/*
 * Static, process-wide state shared by the widget code: preferences, theme, location list,
 * selected location index, update counters and flags, and a lazily created weather provider.
 * Callers read and write the public fields directly. setDefaultLanguage and getCurrentWeather
 * assume that preferences and the location data were assigned before they run.
 */
package com.zalrotra.arabdigitalclockweather;

import android.content.Context;

import com.zalrotra.arabdigitalclockweather.skinning.themes.ThemeConfig;
import com.zalrotra.location.Locations;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weather.util.ForecastViewType;
import com.zalrotra.weatherinterface.DigWidgetInterface;

import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal", "SameReturnValue"})
public final class AppState {

    // Lazily created singleton; after the first call the caller argument is ignored.
    public static DigWidgetInterface getWeatherProvider(String caller) {
        if (weatherProvider == null) {
            weatherProvider = new DigWidgetInterface(caller);
        }
        return weatherProvider;
    }

    // Returns location 0's weather only when both locationData and Locations.list are set, and
    // null otherwise; the selected locationIndex plays no part.
    public static WeatherData getCurrentWeather() {
        if (locationData != null && Locations.list != null) {
            return Locations.list.getLocation(0).weatherData;
        }
        return null;
    }

    // Fills weatherLanguage with the device language in lowercase, for example "ar", only when the
    // stored value is empty, so an existing setting is never overwritten. Any exception, such as
    // preferences still being null, is printed and ignored.
    public static void setDefaultLanguage(Context ctx) {
        try {
            String lang = preferences.getString("weatherLanguage", "");
            if (lang.equals("")) {
                Locale localeDef =  ctx.getResources().getConfiguration().locale;
                preferences.putString("weatherLanguage", localeDef.getLanguage().toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean logActivity = false;
    private static DigWidgetInterface weatherProvider = null;

    public static int updateCounter, alertsTaskCount, refreshCount;
    public static Locations locationData;
    public static boolean manualRequest;
    public static boolean isUpdating;
    public static Prefs preferences;
    public static ThemeConfig theme;
    public static Context appContext;
    public static int locationIndex;
    public static ClockWidgetUpdater widgetUpdater;
    public static int lastWifiStatus;
    public static boolean forceWeatherUpdate;
    public static boolean screenOff;
    public static ForecastType forecastType = ForecastType.forecast_default;
    public static ForecastViewType forecastView = ForecastViewType.CurrentForecast;
    public static boolean isTablet = false;
    public static long lastUpdateTime = 0;

    static {
        updateCounter = 0;
        locationData = null;
        manualRequest = false;
        isUpdating = true;
        preferences = null;
        theme = null;
        appContext = null;
        locationIndex = 0;
        widgetUpdater = null;
        lastWifiStatus = 0;
        forceWeatherUpdate = false;
        screenOff = false;
    }
}
