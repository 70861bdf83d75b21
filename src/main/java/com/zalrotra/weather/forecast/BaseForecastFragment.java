package com.zalrotra.weather.forecast;

import android.support.v4.app.Fragment;

import com.zalrotra.location.Locations;
import com.zalrotra.time.TimeHelper;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.data.WeatherData;

import java.util.Calendar;

/**
 * A forecast page for the location given in the "location_index" argument.
 */
public abstract class BaseForecastFragment extends Fragment {

    public abstract void refreshDisplay();

    public abstract void refreshPage();

    /**
     * The background for the page's current conditions, 0 when there is none.
     */
    public abstract int getConditionImageResource();

    public int getImageResource() {
        return 0;
    }

    public int getAlternateImageResource() {
        return 0;
    }

    protected int getLocationIndex() {
        return getArguments() == null ? 0 : getArguments().getInt("location_index", 0);
    }

    protected Locations.Place getLocation() {
        return Locations.list.getLocation(getLocationIndex());
    }

    /**
     * Null until the location has weather.
     */
    protected WeatherData getWeatherData() {
        return Locations.list == null ? null : getLocation().weatherData;
    }

    /**
     * The hour of an "HH:mm" time.
     */
    protected int getSunriseHour(String sunrise) {
        return Integer.parseInt(sunrise.trim().split(":")[0]);
    }

    protected int getSunsetHour(String sunset) {
        return getSunriseHour(sunset);
    }

    protected int getHourOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Whether it is now between sunrise and sunset at the location.
     */
    protected boolean isDaylight(int locationIndex) {
        Locations.Place place = Locations.list.getLocation(locationIndex);
        HourForecast current = place.weatherData.getCurrentConditions();
        return TimeHelper.isDayTime(CalendarUtils.getCalendar(place.timezone), current.sunrise, current.sunset);
    }
}
