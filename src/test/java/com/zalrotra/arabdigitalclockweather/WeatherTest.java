/*
 * Exercises the weather path against the base class's local weather server. The alarm receiver
 * fetches, stores the data in location 0 of the shared Locations.list and redraws the widget. The
 * notification, alert and update-sound paths then read that stored data. riyadh() rewrites
 * location 0 in place, so each test that fetches sets coordinates and a timezone through it first.
 * Scheduled alarms are read back through ShadowAlarmManager, and notifications through the
 * NotificationManager shadow.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.receivers.WeatherAlarmScheduler;
import com.zalrotra.arabdigitalclockweather.receivers.WeatherUpdateReceiver;
import com.zalrotra.location.Locations;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.alerts.ActivityLauncher;
import com.zalrotra.weather.alerts.AlertConditions;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherTest extends AppTestBase {

    /**
     * Changes the shared first location in place rather than creating a new one; the notification
     * title later reads "Riyadh" from it.
     */
    private Locations.Place riyadh() {
        Locations.Place place = Locations.list.getLocation(0);
        place.locationName = "Riyadh";
        place.latitude = 24.7;
        place.longitude = 46.7;
        place.timezone = "Asia/Riyadh";
        return place;
    }

    private List<Notification> notifications() {
        // Returns every notification the shadow NotificationManager has recorded so far.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherAlarmFetchesStoresAndRedraws() throws Exception {
        startWeatherServer();
        AppState.preferences.putString("temperatureUnit", "c");
        riyadh();
        int id = placeWidget();
        runStartedServices();

        // A refresh period of "30" minutes puts the next alarm 30 × 60000 = 1,800,000 ms after
        // now, and the check below allows 5000 ms of slack for the time the receiver takes.
        AppState.preferences.putString("refreshPeriod", "30");
        long now = System.currentTimeMillis();
        new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
        // the firing schedules the next one
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> Math.abs(a.triggerAtTime - now - 30 * 60000) < 5000));
        // The receiver starts the fetch service without waiting for it, so the test polls until a
        // started service is queued before running it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();

        WeatherData data = Locations.list.getLocation(0).weatherData;
        assertEquals(WeatherCondition.OTHER_DUST, data.getCurrentConditions().condition);
        // lastUpdateTime holds the stored data's update time in milliseconds.
        assertEquals(data.getUpdateTime().getTimeInMillis(), AppState.lastUpdateTime);
        View view = widgetView(id);
        assertEquals("Dust", text(view, R.id.txtWeatherCondition));
        // With unit c, the current, high and low texts are whole Celsius numbers followed by a
        // degree sign.
        assertEquals("31\u00b0", text(view, R.id.txtDegrees));
        assertEquals("36\u00b0", text(view, R.id.txtHi));
        assertEquals("23\u00b0", text(view, R.id.txtLo));
        // the scheduled update opens the forecast
        assertEquals(WeatherForecastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRequestKeepsTheOldWeather() throws Exception {
        startWeatherServer();
        riyadh();
        fetchWeather();
        WeatherData old = Locations.list.getLocation(0).weatherData;
        // Stopping with a delay of 0 closes the server at once, so the next request fails.
        server.stop(0);
        server = null;

        assertFalse(fetchWeather());
        // assertSame, not assertEquals: the failed fetch must leave the very same WeatherData
        // object in place.
        assertSame(old, Locations.list.getLocation(0).weatherData);
    }

    @Test
    public void weatherAlarmFollowsTheRefreshPeriod() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AppState.preferences.putString("refreshPeriod", "30");
        long now = System.currentTimeMillis();
        // true forces scheduling; the alarm lands 30 minutes out, and its PendingIntent targets
        // WeatherUpdateReceiver.
        WeatherAlarmScheduler.startWeatherAlarm(app, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - now - 30 * 60000) < 5000);
        assertEquals(WeatherUpdateReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // a registered alarm is kept, not pushed later
        AppState.preferences.putString("refreshPeriod", "60");
        // false leaves an alarm that is already registered alone, so the new period of 60 does not
        // move the trigger time.
        WeatherAlarmScheduler.startWeatherAlarm(app, false);
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);

        AppState.preferences.putString("refreshPeriod", "0");
        // A period of "0" turns the alarm off even when scheduling is forced, so nothing is left
        // scheduled.
        WeatherAlarmScheduler.startWeatherAlarm(app, true);
        assertEquals(null, alarms.getNextScheduledAlarm());
    }

    @Test
    public void withoutNetworkTheAlarmShowsTheStoredWeather() throws Exception {
        startWeatherServer();
        riyadh();
        fetchWeather();
        AppState.preferences.putBoolean("displayWeatherForecastNotification", true);
        // A null active network makes the device look offline to the receiver.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new WeatherUpdateReceiver().onReceive(app, new Intent(app, WeatherUpdateReceiver.class));
        // Offline, the receiver still posts one notification built from the weather fetched
        // earlier.
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationIconFollowsTheTemperature() throws Exception {
        startWeatherServer();
        riyadh();
        fetchWeather();
        AppState.preferences.putBoolean("displayWeatherForecastNotification", true);

        WeatherUpdateReceiver.showWeatherNotification(app);
        // No temperature unit is set here, and the icon below is the Fahrenheit value.
        Notification n = notifications().get(0);
        // 31 °C is 88 °F
        assertEquals(R.drawable.tni_0_000 + 88, n.getSmallIcon().getResId());
        assertEquals("Riyadh", shadowOf(n).getContentTitle());
        // The date part is formatted with SimpleDateFormat in the default locale for today's date,
        // after the condition text "Dust".
        assertEquals("Dust - " + new SimpleDateFormat("MMMM d").format(Calendar.getInstance().getTime()), shadowOf(n).getContentText());
        assertEquals(WeatherForecastActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        AppState.preferences.putString("temperatureUnit", "c");
        // The stored temperature is changed in place and the notification posted again, so -5 °C
        // in Celsius must give the negative icon tni_0_n005.
        Locations.list.getLocation(0).weatherData.getCurrentConditions().temperature = -5;
        WeatherUpdateReceiver.showWeatherNotification(app);
        assertEquals(R.drawable.tni_0_n005, notifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void updateSoundPlaysAtMostOnceAMinute() throws Exception {
        final int[] played = {0};
        // Each fake media source reports a 100 ms duration and no preparation delay, and each
        // created player bumps the counter, so played counts the sounds started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0]++);
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putBoolean("notifyOnWeatherUpdates", true);
        placeWidget();
        runStartedServices();

        // Two update broadcasts in quick succession; the looper is idled before and after the
        // services, so both the receiver and any work posted back run.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("com.zalrotra.dig.WEATHER_UPDATED"));
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second update comes within the same minute, so only one player is created.
        assertEquals(1, played[0]);
    }

    @Test
    public void alertIsPostedOncePerNewTickedCondition() throws Exception {
        startWeatherServer();
        riyadh();
        fetchWeather();
        ActivityLauncher.checkAlerts(app, WeatherForecastActivity.class);
        // With weatherAlerts off, no alert is posted even though dust is the current condition.
        assertEquals(0, notifications().size());

        AppState.preferences.putBoolean("weatherAlerts", true);
        // The alert key is derived from the condition's code, so only dust is ticked.
        AppState.preferences.putBoolean(AlertConditions.getKey(WeatherCondition.OTHER_DUST.code), true);
        ActivityLauncher.checkAlerts(app, WeatherForecastActivity.class);
        // Checking twice with the same condition still gives a single notification.
        ActivityLauncher.checkAlerts(app, WeatherForecastActivity.class);
        assertEquals(1, notifications().size());
        assertEquals("Dust", shadowOf(notifications().get(0)).getContentText());
    }
}
