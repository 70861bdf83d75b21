/*
 * Places the clock widget through the base class and checks what it draws and how it reacts: the
 * time and date images, AM/PM, the weather and battery texts, the minute tick, taps, a locale
 * change, and the screen and boot broadcasts. Widget actions arrive as broadcasts, so most checks
 * send an intent, idle the main looper and run the started services before reading widgetView.
 * giveWeather fills location 0 of the shared Locations.list directly, without the network, so
 * drawing can be checked against known numbers. Alarms are read through ShadowAlarmManager, where
 * the minute tick is the one repeating every 60000 ms.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.preferences.PreferencesActivity;
import com.zalrotra.arabdigitalclockweather.receivers.BootCompletedReceiver;
import com.zalrotra.arabdigitalclockweather.receivers.WidgetBroadcastReceiver;
import com.zalrotra.location.Locations;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.alerts.AlertConditions;
import com.zalrotra.weather.data.DayForecast;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestBase {

    /** A tap: the widget's click PendingIntent broadcasts its action to WidgetBroadcastReceiver. */
    private void tap(String action) {
        // The explicit component sends the broadcast straight to the receiver, and the action
        // carries the package prefix, so tap("HOURS_CLICKED") sends
        // com.zalrotra.arabdigitalclockweather.HOURS_CLICKED.
        app.sendBroadcast(new Intent(app, WidgetBroadcastReceiver.class)
                .setAction("com.zalrotra.arabdigitalclockweather." + action));
        // Broadcasts are delivered on the main looper, so idling it runs onReceive before the
        // caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Location 0 gets weather: current 30 °C sunny, today forecast 25/13 °C. */
    private void giveWeather() {
        HourForecast current = new HourForecast();
        current.condition = WeatherCondition.CLOUDS_SUNNY;
        current.temperature = 30;
        // Sunrise at 00:00 and sunset at 23:59 cover almost the whole day, so any test time falls
        // between them.
        current.sunrise = "00:00";
        current.sunset = "23:59";
        DayForecast today = new DayForecast();
        // The high of 25 is below the current 30, which weatherAndBatteryAreShown relies on to see
        // the shown high widen.
        today.highTemperature = 25;
        today.lowTemperature = 13;
        ArrayList<DayForecast> days = new ArrayList<DayForecast>();
        days.add(today);
        // The update time is now, and the days list holds today only.
        Locations.list.getLocation(0).weatherData = new WeatherData(current, days, Calendar.getInstance());
    }

    @Test
    public void placingTheWidgetDrawsTimeAndDate() throws Exception {
        int id = placeWidget();
        runStartedServices();

        View view = widgetView(id);
        // Hours and minutes are drawn as images, so the check unwraps each BitmapDrawable and
        // expects a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgHours)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgMinutes)).getDrawable()).getBitmap());
        String weekday = DateUtils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
        // The weekday shows the medium-length name of today in upper case.
        assertEquals(weekday.toUpperCase(), text(view, R.id.txtWeekday));
        // placing also starts the minute tick and the weather alarm
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void amPmShowsOnlyWhenEnabledIn12HourMode() throws Exception {
        // 15:30 reads as 3:30 PM in 12-hour mode.
        setLocalTime(15, 30);
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putBoolean("displayAmPm", true);
        int id = placeWidget();
        runStartedServices();
        assertEquals(View.VISIBLE, widgetView(id).findViewById(R.id.txtAmPm).getVisibility());
        assertEquals("PM", text(widgetView(id), R.id.txtAmPm));

        AppState.preferences.putBoolean("display24HourTime", true);
        // sendUpdateBroadcast followed by runStartedServices redraws the widget without placing it
        // again.
        WidgetScheduler.sendUpdateBroadcast(app);
        runStartedServices();
        assertEquals(View.GONE, widgetView(id).findViewById(R.id.txtAmPm).getVisibility());
    }

    @Test
    public void weatherAndBatteryAreShown() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putString("temperatureUnit", "c");
        AppState.preferences.putBoolean("displayBatteryLevel", true);
        // A sticky battery broadcast with level 20 of scale 100 gives 20 %, shown in the
        // low-battery colour.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        giveWeather();
        int id = placeWidget();
        runStartedServices();

        View view = widgetView(id);
        assertEquals("Sunny", text(view, R.id.txtWeatherCondition));
        assertEquals("30\u00b0", text(view, R.id.txtDegrees));
        // the high widens to take in the current temperature
        assertEquals("30\u00b0", text(view, R.id.txtHi));
        // The low of 13 stays, since the current 30 is above it.
        assertEquals("13\u00b0", text(view, R.id.txtLo));
        assertNotNull(((ImageView) view.findViewById(R.id.imgCurrentWeather)).getDrawable());
        assertEquals("20", text(view, R.id.txtBatteryLevel));
        assertEquals(app.getResources().getColor(R.color.ColorBatteryLow),
                ((TextView) view.findViewById(R.id.txtBatteryLevel)).getCurrentTextColor());

        // without current conditions the forecast's condition, range and icon show
        WeatherData weather = Locations.list.getLocation(0).weatherData;
        weather.getForecastDay(0).conditionText = "Rain";
        // Rebuilding with null current conditions keeps the same days list, whose first day now
        // says "Rain".
        Locations.list.getLocation(0).weatherData = new WeatherData(null, weather.getDays(), Calendar.getInstance());
        WidgetScheduler.sendUpdateBroadcast(app);
        runStartedServices();
        view = widgetView(id);
        assertEquals("Rain", text(view, R.id.txtWeatherCondition));
        // With no current temperature the degrees text is empty, and the high falls back to the
        // forecast's 25 because there is no current value to widen it.
        assertEquals("", text(view, R.id.txtDegrees));
        assertEquals("25\u00b0", text(view, R.id.txtHi));
        assertEquals("13\u00b0", text(view, R.id.txtLo));
        assertNotNull(((ImageView) view.findViewById(R.id.imgCurrentWeather)).getDrawable());
    }

    @Test
    public void minuteTickRedrawsAndChecksAlertsOnTheHour() throws Exception {
        // 9:00 is on the hour, when the tick also checks alerts.
        setLocalTime(9, 0);
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putBoolean("weatherAlerts", true);
        // Alerts are on and sunny is ticked, which matches the condition giveWeather sets.
        AppState.preferences.putBoolean(AlertConditions.getKey(WeatherCondition.CLOUDS_SUNNY.code), true);
        giveWeather();
        int id = placeWidget();
        runStartedServices();

        // This is turned off after placing, so a hidden weekday can only come from the redraw the
        // tick makes.
        AppState.preferences.putBoolean("displayDateInfo", false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The minute tick is the alarm with a 60000 ms interval; sending its PendingIntent
            // fires it by hand.
            if (alarm.interval == 60000L) {
                alarm.operation.send();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();

        assertEquals(View.GONE, widgetView(id).findViewById(R.id.txtWeekday).getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the sunny alert raised by the tick.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void tapsOpenTheirTargets() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        tap("HOURS_CLICKED");
        // By default, a tap on the hours opens the system alarm list.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        tap("MINUTES_CLICKED");
        assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap("WEATHER_FORECAST");
        Intent forecast = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherForecastActivity.class.getName(), forecast.getComponent().getClassName());
        // The forecast opens for location index 0; the fallback of -1 would show the extra was
        // missing.
        assertEquals(0, forecast.getIntExtra("location_index", -1));

        AppState.preferences.putBoolean("useDefaultAlarmApplication", false);
        AppState.preferences.putString("hourClickPackageName", app.getPackageName());
        AppState.preferences.putString("hourClickClassName", PreferencesActivity.class.getName());
        tap("HOURS_CLICKED");
        // With the default alarm app turned off, the saved package and class are opened instead.
        assertEquals(new ComponentName(app, PreferencesActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedTapsShowAToast() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putString("weekdayClickPackageName", "com.example.gone");
        AppState.preferences.putString("weekdayClickClassName", "com.example.gone.Main");
        // Starting an activity that cannot be resolved now throws, so the receiver's failure path
        // runs.
        shadowOf(app).checkActivities(true);
        tap("WEEKDAY_CLICKED");
        // The toast names the class that could not be started.
        assertEquals("Unable to start com.example.gone.Main", ShadowToast.getTextOfLatestToast());

        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the temperature tap cannot refresh the weather and shows this
        // message instead.
        tap("TEMPERATURE_CLICKED");
        assertEquals(app.getString(R.string.msg_unable_to_update_weather), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localeChangeSetsTheLanguageAndRedraws() throws Exception {
        int id = placeWidget();
        runStartedServices();
        // No weather language is stored before a locale change.
        assertEquals("", AppState.preferences.getString("weatherLanguage", ""));

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        // The locale change stores "en", the language of the test run's default locale.
        assertEquals("en", AppState.preferences.getString("weatherLanguage", ""));
        // The widget is still drawn after the locale redraw.
        assertNotNull(widgetView(id));
    }

    @Test
    public void screenAndBootBroadcasts() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppState.screenOff);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!AppState.screenOff);
        // removing the last widget stops the screen monitor
        new Widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the disable event, screen-off no longer sets the flag, so it stays false.
        assertTrue(!AppState.screenOff);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clears the alarms recorded so far, so the count below holds only those set by the boot
        // receiver.
        ShadowAlarmManager.reset();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot sets two alarms again, the same count that placing the widget schedules.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
