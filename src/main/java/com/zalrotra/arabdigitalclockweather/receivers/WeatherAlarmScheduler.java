/*
 * Schedules and cancels an alarm that wakes WeatherUpdateReceiver once the user's refresh period
 * has passed. cancelWeatherAlarm and startWeatherAlarm build matching PendingIntents (request code
 * 100 for WeatherUpdateReceiver), so a cancel removes what a start set. startWeatherAlarm returns
 * early when that PendingIntent already exists, unless forceRestart is set. Above API level 22 it
 * schedules a single exact alarm, so each refresh needs a new start; older levels get a repeating
 * alarm. After scheduling it also shows the forecast notification when that preference is on.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class WeatherAlarmScheduler {

    public static void cancelWeatherAlarm(Context context) {
        LogUtils.appendLog("[wal] Stopping weather update alarm...");
        try {
            Intent intentAlarmReceiver = new Intent(context, WeatherUpdateReceiver.class);
            intentAlarmReceiver.putExtra(WeatherUpdateReceiver.updateAlarmAction, WeatherUpdateReceiver.updateAlarmAction);
            int requestCode = 100;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void startWeatherAlarm(Context context, boolean forceRestart) {
        // check if alarm is already set
        Intent alarmIntent = new Intent(context,WeatherUpdateReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only tests
        // whether one exists. Extras take no part in PendingIntent matching, so this intent
        // without the extra still matches the one built below.
        boolean alarmRunning = (PendingIntent.getBroadcast(context, 100, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmRunning) {
            LogUtils.appendLog("[wal] Alarm is running...");
            if (!forceRestart) return;

            LogUtils.appendLog("[wal] Cancelling current alarm...");
            cancelWeatherAlarm(context);
        }

        LogUtils.appendLog("[wal] Starting weather update alarm...");
        try {
            // init static fields
            WidgetScheduler.initWidgetStaticFields(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarmReceiver = new Intent(context, WeatherUpdateReceiver.class);
            intentAlarmReceiver.putExtra(WeatherUpdateReceiver.updateAlarmAction, WeatherUpdateReceiver.updateAlarmAction);
            int requestCode = 100;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // refreshPeriod holds minutes as a string and defaults to 180. A non-numeric value
            // throws NumberFormatException, which the catch below logs, and no alarm is set. Zero
            // turns scheduled updates off; after a forced restart the old alarm is already
            // cancelled, so none remains.
            int interval = Integer.parseInt(AppState.preferences.getString("refreshPeriod", "180"));
            if (interval == 0) return;

            // The delay counts from now and is not aligned to the clock: with the default 180, a
            // call at 09:10 targets 12:10.
            calendar.add(Calendar.MINUTE, interval);
            LogUtils.appendLog("[wal] Next alarm at " + new SimpleDateFormat("HH:mm").format(calendar.getTime()));

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                LogUtils.appendLog("[wal] scheduling one-time alarm");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                LogUtils.appendLog("[wal] scheduling repeating alarm");
                // The period is the same interval in milliseconds: 180 minutes gives 10,800,000.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval * 60 * 1000, pendingIntent);
            }

            boolean weatherNotification = AppState.preferences.getBoolean("displayWeatherForecastNotification", false);
            if (weatherNotification) {
                WeatherUpdateReceiver.showWeatherNotification(context);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
