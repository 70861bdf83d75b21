/*
 * One day's forecast: a summary condition, high and low temperatures and the day's hourly entries.
 * WeatherUtils.getFirstHourIndex scans hours on the assumption that they run from the earliest
 * hour.
 */
package com.zalrotra.weather.data;

import com.zalrotra.weather.WeatherCondition;

import java.util.ArrayList;

public final class DayForecast {
    /** Calendar.SUNDAY .. Calendar.SATURDAY. */
    public int dayOfWeek;
    /**
     * Defaults let a day without a known condition still be read without nulls.
     */
    public WeatherCondition condition = WeatherCondition.UNAVAILABLE;
    public String conditionText = "";
    public String description = "";
    public float highTemperature;
    public float lowTemperature;
    public ArrayList<HourForecast> hours = new ArrayList<HourForecast>();

    public HourForecast getHour(int i) {
        return hours.get(i);
    }
}
