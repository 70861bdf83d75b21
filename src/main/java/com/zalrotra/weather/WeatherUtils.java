package com.zalrotra.weather;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalrotra.location.Locations;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.WindSpeedUnit;
import com.zalrotra.weather.data.DayForecast;
import com.zalrotra.weather.data.HourForecast;

import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting and lookups for the forecast pages. Input values are metric.
 */
public final class WeatherUtils {
    // Upper km/h bounds of Beaufort forces 0..11; anything faster is 12.
    private static final float[] BEAUFORT_LIMITS = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};
    private static final int[] WIND_DIRECTION_ICONS = {R.drawable.wind_dir_0, R.drawable.wind_dir_1,
            R.drawable.wind_dir_2, R.drawable.wind_dir_3, R.drawable.wind_dir_4, R.drawable.wind_dir_5,
            R.drawable.wind_dir_6, R.drawable.wind_dir_7};

    public static String formatTemperature(float celsius, boolean isCelsius, boolean withUnit) {
        return TemperatureUtils.convert(celsius, isCelsius) + "\u00b0" + (withUnit ? (isCelsius ? "C" : "F") : "");
    }

    /**
     * The hour's temperature in the chosen unit.
     */
    public static String getHourTemperature(HourForecast hour, boolean daylight) {
        return formatTemperature(hour.temperature, AppSettings.getInstance().useCelsius(), false);
    }

    /**
     * Takes "<speed> kmph <direction>", e.g. "20 kmph NW", and gives "12 mph NW" for MPH.
     */
    public static String formatWindSpeed(String wind, WindSpeedUnit unit) {
        String[] parts = wind.trim().split("\\s+");
        String speed = Math.round(Float.parseFloat(parts[0]) * unit.factor) + " " + unit.label;
        return parts.length > 2 ? speed + " " + parts[2] : speed;
    }

    public static int getBeaufortScale(float kmph) {
        int scale = 0;
        while (scale < BEAUFORT_LIMITS.length && kmph >= BEAUFORT_LIMITS[scale]) {
            scale++;
        }
        return scale;
    }

    /**
     * Icon of the compass point (N, NE, ... NW) nearest the direction in degrees.
     */
    public static int getWindDirectionIcon(int degree) {
        return WIND_DIRECTION_ICONS[((degree % 360 + 360 + 22) / 45) % 8];
    }

    public static String formatPrecipitation(float mm, String unit) {
        if (unit.equals("in")) {
            return String.format(Locale.US, "%.2f in", mm / 25.4f);
        }
        return String.format(Locale.US, "%.1f mm", mm);
    }

    /**
     * unit is a key from NetworkChecker.getPressureUnit.
     */
    public static String formatPressure(float mbar, String unit) {
        if (unit.equals("inhg")) {
            return String.format(Locale.US, "%.2f inHg", mbar * 0.02953f);
        } else if (unit.equals("mmhg")) {
            return Math.round(mbar * 0.750062f) + " mmHg";
        } else if (unit.equals("atm")) {
            return String.format(Locale.US, "%.3f atm", mbar / 1013.25f);
        }
        return Math.round(mbar) + " mbar";
    }

    public static String getConditionText(com.zalrotra.weather.data.WeatherData data, boolean daylight) {
        HourForecast current = data.getCurrentConditions();
        if (current.condition == WeatherCondition.UNAVAILABLE) {
            return current.conditionText;
        }
        return WeatherTexts.getConditionName(AppSettings.getInstance().getContext(), current.condition, daylight);
    }

    public static String getDayName(Context context, int dayOfWeek) {
        return DateUtils.getDayOfWeekString(dayOfWeek, DateUtils.LENGTH_LONG);
    }

    /**
     * Index of the first-day hour that covers the current hour at the location: the last entry
     * not later than now (0 when all are later).
     */
    public static int getFirstHourIndex(com.zalrotra.weather.data.WeatherData data, int locationIndex) {
        int now = CalendarUtils.getCalendar(Locations.list.getLocation(locationIndex).timezone).get(Calendar.HOUR_OF_DAY);
        DayForecast today = data.getForecastDay(0);
        int i = 0;
        while (i + 1 < today.hours.size() && today.getHour(i + 1).hour <= now) {
            i++;
        }
        return i;
    }
}
