package com.zalrotra.weather.util;

import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.WindSpeedUnit;

import java.util.Locale;

/**
 * Unit keys as stored in the settings, and the labels shown for them.
 */
public final class NetworkChecker {

    public static boolean isMetric() {
        return AppSettings.getInstance().useCelsius();
    }

    public static WindSpeedUnit getWindSpeedUnit(String key) {
        try {
            return WindSpeedUnit.valueOf(key.toUpperCase(Locale.US));
        } catch (Exception e) {
            return WindSpeedUnit.MPH;
        }
    }

    public static String getWindLabel(String key) {
        return getWindSpeedUnit(key).label;
    }

    public static String getTemperatureLabel(String key) {
        return key.equalsIgnoreCase("c") ? "Celsius" : "Fahrenheit";
    }

    /**
     * "mbar", "inhg", "mmhg" or "atm"; anything else reads as "mbar".
     */
    public static String getPressureUnit(String key) {
        String unit = key.toLowerCase(Locale.US);
        return unit.equals("inhg") || unit.equals("mmhg") || unit.equals("atm") ? unit : "mbar";
    }

    public static String getPressureLabel(String key) {
        String unit = getPressureUnit(key);
        return unit.equals("inhg") ? "inHg" : unit.equals("mmhg") ? "mmHg" : unit;
    }

    public static String getVisibilityLabel(String key) {
        return key.equalsIgnoreCase("km") ? "km" : "mi";
    }

    /**
     * "mm" or "in"; anything else reads as "mm".
     */
    public static String getPrecipitationUnit(String key) {
        return key.equalsIgnoreCase("in") ? "in" : "mm";
    }
}
