/*
 * Built once through the constructor and has no setters. The getters return the stored objects
 * themselves, so a change made through getDays or through a returned forecast shows in this
 * instance.
 */
package com.zalrotra.weather.data;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A location's weather: current conditions and the daily forecasts, the first day being today.
 */
public final class WeatherData {
    private final HourForecast currentConditions;
    private final ArrayList<DayForecast> days;
    private final Calendar updateTime;

    public WeatherData(HourForecast currentConditions, ArrayList<DayForecast> days, Calendar updateTime) {
        this.currentConditions = currentConditions;
        this.days = days;
        this.updateTime = updateTime;
    }

    public HourForecast getCurrentConditions() {
        return currentConditions;
    }

    public ArrayList<DayForecast> getDays() {
        return days;
    }

    /**
     * Index 0 is today; an index at or beyond the number of days throws from ArrayList.
     */
    public DayForecast getForecastDay(int i) {
        return days.get(i);
    }

    /**
     * BaseFragmentActivity turns this into the "time ago" text in its header.
     */
    public Calendar getUpdateTime() {
        return updateTime;
    }
}
