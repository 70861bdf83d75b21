/*
 * Starts screens from outside an activity and raises the weather alert notification. checkAlerts
 * reaches the host through AppSettings, so AppSettings.setInstance must have run first, and it
 * looks only at location 0. The host-stored last condition stops repeats: a ticked condition is
 * notified once, and not again until a different ticked condition has been alerted. Day or night
 * for the icon and text comes from the location's current time against the current conditions'
 * sunrise and sunset.
 */
package com.zalrotra.weather.alerts;

import android.content.Context;
import android.content.Intent;

import com.zalrotra.location.Locations;
import com.zalrotra.time.TimeHelper;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.utilities.NotificationUtils;
import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherTexts;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.WeatherInterface;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.icons.WeatherIcons;

public final class ActivityLauncher {
    /**
     * One id is shared by every alert notification this class shows.
     */
    private static final int ALERT_NOTIFICATION_ID = 2;

    public static void launch(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // activity, such as a receiver or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Notifies when alerts are on, location 0's current condition has its alert ticked and it
     * differs from the condition alerted last; that condition is then remembered.
     */
    public static void checkAlerts(Context context, Class activity) {
        WeatherInterface host = AppSettings.getInstance().getHost();
        Locations.Place place = Locations.list.getLocation(0);
        if (!host.isWeatherAlertsEnabled() || place.weatherData == null) {
            return;
        }
        HourForecast current = place.weatherData.getCurrentConditions();
        WeatherCondition condition = current.condition;
        // The tick is read from a key built from the condition's code, e.g. code 5 reads
        // "weatherAlert_5"; an unticked condition leaves the remembered one unchanged.
        if (!host.getBooleanSetting(AlertConditions.getKey(condition.code))
                || condition == host.getLastWeatherCondition()) {
            return;
        }
        // Stored before notifying, so the next call with the same condition returns early.
        host.setLastWeatherCondition(condition);
        boolean day = TimeHelper.isDayTime(CalendarUtils.getCalendar(place.timezone), current.sunrise, current.sunset);
        NotificationUtils.showNotification(context, ALERT_NOTIFICATION_ID, activity, WeatherIcons.getIconResource(condition, day),
                context.getString(R.string.weather_alert_title) + ": " + place.locationName,
                WeatherTexts.getConditionName(context, condition, day));
    }
}
