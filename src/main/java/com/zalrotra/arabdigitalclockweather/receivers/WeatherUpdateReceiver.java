/*
 * Runs the periodic weather update. When updates are not allowed, it shows the forecast
 * notification from stored data and sets AppState.forceWeatherUpdate. Otherwise it requests fresh
 * weather through the shared WeatherUpdateCallback, which calls showWeatherNotification again once
 * data arrives. showWeatherNotification builds a one-line notification for location 0 with a
 * numbered temperature icon, and getLocalTimeForLocation decides whether day or night is judged in
 * device time or in the location's time zone. On API levels above 22 the receiver reschedules its
 * alarm after each run.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.location.Locations;
import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.AppSettings;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.time.TimeHelper;
import com.zalrotra.utilities.NotificationUtils;
import com.zalrotra.weather.WeatherCallback;
import com.zalrotra.weather.TemperatureUtils;
import com.zalrotra.weather.WeatherRequester;
import com.zalrotra.weather.WeatherTexts;
import com.zalrotra.weather.util.NetworkChecker;
import com.zalrotra.weather.util.TimeZoneUtils;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    public static String updateAlarmAction = "com.zalrotra.dig.UPDATE_WEATHER_ALARM";

    /**
     * One callback instance is shared by every request made from this receiver.
     */
    static WeatherCallback weatherCallback = new WeatherUpdateCallback();

    /**
     * For location 0, the location's own zone is used only when my-location is off and
     * displayLocationTime is on. Every other id always uses its own zone, and any failure returns
     * device time.
     */
    private static Calendar getLocalTimeForLocation(int id) {
        Calendar c = Calendar.getInstance();
        boolean useLocationTime = true;
        try {
            if (id == 0) {
                useLocationTime = !Locations.useMyLocation &&
                        AppState.preferences.getBoolean("displayLocationTime", false);
            }

            if (useLocationTime) {
                try {
                    // A failed zone lookup or conversion is logged, and c keeps the device time.
                    c = TimeHelper.convertToTimeZone(c.getTime(), TimeZoneUtils.getTimeZone(Locations.list.getLocation(id).timezone));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            c = Calendar.getInstance();
        }
        return c;
    }

    /**
     * Returns without showing anything when location 0 or its weather data is missing, or when any
     * of the conversions below throws.
     */
    public static void showWeatherNotification(Context context) {
        WeatherData currentWeather;

        try {
            currentWeather = Locations.list.getLocation(0).weatherData;
            if (currentWeather == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // find out if the chosen weather units are metric or US
        boolean useMetric = NetworkChecker.isMetric();

        int temperature;
        String weatherCondition;
        boolean isNight;

        // Day or night is judged against location 0's sunrise and sunset at the time
        // getLocalTimeForLocation picks. The condition name then uses the matching day or night
        // wording.
        try
        {
            // temperature
            temperature = TemperatureUtils.convert(currentWeather.getCurrentConditions().temperature, useMetric);

            // icons
            isNight = !TimeHelper.isDayTime(getLocalTimeForLocation(0),
                    currentWeather.getCurrentConditions().sunrise,
                    currentWeather.getCurrentConditions().sunset);

            // weather description
            weatherCondition = WeatherTexts.getConditionName(context, currentWeather.getCurrentConditions().condition, !isNight);

        } catch (Exception e) {
            return;
        }

        String locationName = Locations.list.getLocation(0).locationName;

        // add notification
        if (AppState.preferences.getBoolean("displayWeatherForecastNotification", false)) {
            try {
                // icons for -20..-1 and 0..120 degrees are addressed by raw resource id offsets
                int icon;
                // NO_READING has its own icon. The range checks keep the computed icons within
                // -20..120, so values outside that range get the fixed end icons.
                if (temperature == TemperatureUtils.NO_READING) {
                    icon = R.drawable.tni_0_na;
                } else if (temperature < 0) {
                    if (temperature < -20) {
                        icon = R.drawable.tni_0_n021;
                    } else {
                        // Example: -1 gives tni_0_n001 - (-1) - 1 = tni_0_n001, and -5 gives
                        // tni_0_n001 + 4. This arithmetic needs the negative icons to have
                        // consecutive ids.
                        icon = R.drawable.tni_0_n001 - temperature - 1;
                    }
                } else if (temperature > 120) {
                    icon = R.drawable.tni_0_121;
                } else {
                    // Example: 72 degrees gives tni_0_000 + 72, and 0 gives tni_0_000 itself.
                    icon = temperature + R.drawable.tni_0_000;
                }

                // The notification text is the condition name, a dash, and today's date formatted
                // with the pattern MMMM d (full month name and day number) in the default locale.
                NotificationUtils.showNotification(context, WeatherForecastActivity.class, icon,
                        locationName, weatherCondition + " - " + (new SimpleDateFormat("MMMM d")).format(Calendar.getInstance().getTime()));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.appendLog("[wal] onHandleIntent called...");

        // Static fields are set up first, because AppState.preferences is read right after.
        WidgetScheduler.initWidgetStaticFields(context);

        LogUtils.appendLog("[wal] Checking for weather update");

        if (!AppSettings.isUpdateAllowed(context)) {
            LogUtils.appendLog("[wal] No internet access...");
            if (AppState.preferences.getBoolean("displayWeatherForecastNotification", false)) {
                showWeatherNotification(context);
            }
            // Without permission to update, the flag is raised so that a later update check
            // fetches weather. Meanwhile the notification shows the last stored data.
            AppState.forceWeatherUpdate = true;
        } else {
            // The result arrives later in WeatherUpdateCallback; this method does not wait for it.
            WeatherRequester.requestWeather(weatherCallback, -1, "checkForWeatherUpdate", false);
        }

        // On API levels above 22 the alarm is set again on every run; on older levels it is not
        // rescheduled here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LogUtils.appendLog("[wal] Rescheduling weather alarm");
            WeatherAlarmScheduler.startWeatherAlarm(context, true);
        }
    }
}
