package com.zalrotra.weather.data;

import com.zalrotra.weather.WeatherCondition;

/**
 * Conditions at one hour, also used for the current conditions. Values are metric: °C, km/h,
 * mbar, mm. Sunrise and sunset ("HH:mm", location time) are set on the current conditions.
 */
public final class HourForecast {
    public int hour;
    public WeatherCondition condition = WeatherCondition.UNAVAILABLE;
    public String conditionText = "";
    public float temperature;
    public String feelsLike;
    public int humidity;
    public String precipitationProbability;
    public float precipitation;
    public float pressure;
    public float windSpeed;
    public int windDegree;
    public String windDirection = "";
    /** Speed and direction as one text, e.g. "14 kmph W". */
    public String wind = "";
    public String sunrise = "06:00";
    public String sunset = "18:00";
}
