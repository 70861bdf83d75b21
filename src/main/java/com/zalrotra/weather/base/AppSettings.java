/*
 * Holds the host's WeatherInterface for the whole process. getInstance returns null until
 * setInstance has run, and each setInstance replaces the previous holder. Every method forwards to
 * the host. Two of them interpret the host's strings rather than pass them on: useCelsius tests
 * the temperature unit, and getPrecipitationUnitKey derives the rain unit from the visibility
 * unit.
 */
package com.zalrotra.weather.base;

import android.content.Context;

import com.zalrotra.weather.WeatherData;

/**
 * The weather code's settings. Every answer comes from the WeatherInterface the host app hands in
 * with setInstance.
 */
public final class AppSettings {
    private static AppSettings instance = null;
    private final WeatherInterface host;

    private AppSettings(WeatherInterface host) {
        this.host = host;
    }

    public static void setInstance(WeatherInterface host) {
        instance = new AppSettings(host);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public WeatherInterface getHost() {
        return host;
    }

    public void log(String message) {
        host.logMessage(message);
    }

    public Context getContext() {
        return host.getContext();
    }

    public WeatherData getWeatherServer() {
        return host.getWeatherData();
    }

    public void setScrollAtTop(boolean atTop) {
        host.broadcastPtrState(atTop);
    }

    public boolean useIconDrawables() {
        return host.isNewIconsTheme();
    }

    public boolean useCelsius() {
        // "C" or "c" counts as Celsius; any other text, including "F", means Fahrenheit.
        return host.getTemperatureUnit().equalsIgnoreCase("c");
    }

    public boolean use24HourFormat() {
        return host.isDisplay24HourTime();
    }

    public String getWindSpeedUnitKey() {
        return host.getWindSpeedUnit();
    }

    public String getPressureUnitKey() {
        return host.getPressureUnit();
    }

    /**
     * Rain follows the visibility unit: millimetres with kilometres, inches with miles.
     */
    public String getPrecipitationUnitKey() {
        // Only exactly "km" gives "mm"; "mi", "KM" or any other value gives "in".
        return host.getVisibilityUnit().equals("km") ? "mm" : "in";
    }
}
