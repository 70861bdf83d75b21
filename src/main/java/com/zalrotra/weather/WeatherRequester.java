/*
 * Downloads and parses the weather for the location the widget shows. requestWeather copies
 * location 0's coordinates and marks the host as updating. A worker thread then builds the server
 * URL, fetches JSON through NetworkUtils.get and turns it into WeatherData with parse, parseHour
 * and parseCondition. The updating flag is cleared on every path, and the outcome is reported on
 * the main thread.
 */
package com.zalrotra.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.location.Locations;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.data.DayForecast;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.data.WeatherData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fetches location 0's weather from the server named by the "weatherServerUrl" setting.
 */
public final class WeatherRequester {

    /**
     * Runs the request on a background thread and stores the result on location 0, unless location 0
     * has moved meanwhile (its own request follows then). Then, on the main thread, the callback is
     * told, or without one a successful update is broadcast.
     */
    public static void requestWeather(final WeatherCallback callback, int locationIndex, String caller, boolean manual) {
        final AppSettings settings = AppSettings.getInstance();
        final Context context = settings.getContext();
        final Locations.Place place = Locations.list.getLocation(0);
        // Copied before the thread starts so the check after the download can tell whether
        // setLocation has moved location 0. For example, a request made for (30, 31) whose place
        // now holds (25, 55) discards its data.
        final double latitude = place.latitude;
        final double longitude = place.longitude;
        settings.log("[req] requestWeather from " + caller + ", index " + locationIndex + ", manual = " + manual);
        // Cleared on the worker after both success and failure, before the main-thread report.
        settings.getHost().setUpdating(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean received = false;
                try {
                    String url = Locations.getServerUrl(context)
                            + "/weather?lat=" + latitude + "&lon=" + longitude
                            + "&lang=" + URLEncoder.encode(settings.getHost().getWeatherLanguage(), "UTF-8");
                    // The place's timezone decides which weekday the first forecast day falls on.
                    WeatherData data = parse(new JSONObject(NetworkUtils.get(url)), place.timezone);
                    // If setLocation has replaced the coordinates, the data is dropped, received
                    // stays false and a callback gets error 1.
                    if (place.latitude == latitude && place.longitude == longitude) {
                        place.weatherData = data;
                        // The update time is the moment parse ran on this device, in milliseconds.
                        AppState.lastUpdateTime = data.getUpdateTime().getTimeInMillis();
                        received = true;
                    }
                } catch (Exception e) {
                    // Network, HTTP status and JSON errors all end here, leaving received false.
                    settings.log("[req] weather request failed: " + e);
                }
                settings.getHost().setUpdating(false);
                // A final copy is needed because the anonymous Runnable can capture only final
                // locals.
                final boolean receivedData = received;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onWeatherReceived(context, receivedData, receivedData ? 0 : 1);
                        } else if (receivedData) {
                            Intent intent = new Intent(settings.getHost().getWeatherUpdatedAction());
                            intent.putExtra(WeatherKeys.EXTRA_LOCATION_INDEX, 0);
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the server's document. The first day is today at the location, so day i falls on the
     * weekday i days on.
     */
    static WeatherData parse(JSONObject json, String timezone) throws Exception {
        HourForecast current = parseHour(json.getJSONObject("current"));
        ArrayList<DayForecast> days = new ArrayList<DayForecast>();
        JSONArray jsonDays = json.getJSONArray("days");
        // Starts at the current date in the location's zone, which getCalendar resolves.
        Calendar day = CalendarUtils.getCalendar(timezone);
        for (int i = 0; i < jsonDays.length(); i++) {
            JSONObject d = jsonDays.getJSONObject(i);
            DayForecast forecast = new DayForecast();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Parsing on a Friday gives 6,
            // 7, 1 for three days.
            forecast.dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
            forecast.condition = parseCondition(d.optString("condition"));
            forecast.conditionText = d.optString("conditionText");
            forecast.description = d.optString("description");
            // high, low and hours are required: getDouble or getJSONArray throws when one is
            // missing, which fails the whole request. Hour fields fall back to defaults instead.
            forecast.highTemperature = (float) d.getDouble("high");
            forecast.lowTemperature = (float) d.getDouble("low");
            JSONArray hours = d.getJSONArray("hours");
            for (int h = 0; h < hours.length(); h++) {
                forecast.hours.add(parseHour(hours.getJSONObject(h)));
            }
            days.add(forecast);
            // DAY_OF_YEAR rolls across the year end, so 31 December plus one gives 1 January.
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The update time uses the device's default zone, not the location's.
        return new WeatherData(current, days, Calendar.getInstance());
    }

    private static HourForecast parseHour(JSONObject j) {
        HourForecast h = new HourForecast();
        h.hour = j.optInt("hour");
        h.condition = parseCondition(j.optString("condition"));
        h.conditionText = j.optString("conditionText");
        // A missing temperature becomes NO_READING (-1000), which TemperatureUtils.convert passes
        // through unconverted.
        h.temperature = (float) j.optDouble("temperature", TemperatureUtils.NO_READING);
        // optString with a null fallback returns null for a missing key, so absent values stay
        // null rather than empty.
        h.feelsLike = j.optString("feelsLike", null);
        h.humidity = j.optInt("humidity");
        h.precipitationProbability = j.optString("precipitationProbability", null);
        h.precipitation = (float) j.optDouble("precipitation", 0);
        h.pressure = (float) j.optDouble("pressure", 0);
        h.windSpeed = (float) j.optDouble("windSpeed", 0);
        h.windDegree = j.optInt("windDegree");
        h.windDirection = j.optString("windDirection");
        // For example, windSpeed 12.6 and direction "NE" give "13 kmph NE". An absent direction
        // leaves a trailing space.
        h.wind = Math.round(h.windSpeed) + " kmph " + h.windDirection;
        // A missing sunrise or sunset keeps the value the new HourForecast already held.
        h.sunrise = j.optString("sunrise", h.sunrise);
        h.sunset = j.optString("sunset", h.sunset);
        return h;
    }

    private static WeatherCondition parseCondition(String name) {
        try {
            // valueOf needs the exact, case-sensitive constant name. An empty, unknown or
            // differently cased name becomes UNAVAILABLE.
            return WeatherCondition.valueOf(name);
        } catch (Exception e) {
            return WeatherCondition.UNAVAILABLE;
        }
    }
}
