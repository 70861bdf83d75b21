/*
 * Schedules and cancels an alarm that broadcasts to HourAlarmReceiver at the top of the next hour.
 * Both methods build a matching PendingIntent: request code 100, the same component and the same
 * extra. That lets stopHourAlarm cancel whatever startHourAlarm registered, and startHourAlarm
 * calls stopHourAlarm first so an earlier alarm is removed before the new one is set. Above API
 * level 22 the alarm fires once, exactly, even in idle mode, so startHourAlarm has to be called
 * again for each following hour; older levels get an hourly repeating alarm.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class HourAlarmScheduler {

    public static void startHourAlarm(Context context) {
        stopHourAlarm(context);
        LogUtils.appendLog("*** Starting hour alarm...");
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarmReceiver = new Intent(context, HourAlarmReceiver.class);
            intentAlarmReceiver.putExtra(HourAlarmReceiver.hourAlarmAction, HourAlarmReceiver.hourAlarmAction);
            int requestCode = 100;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Minutes, seconds and milliseconds are zeroed first, so the target is always a full
            // hour. For example, 14:37:12.500 becomes 14:00:00.000 before the hour step below.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Calendar.HOUR is the 12-hour field, but the default calendar is lenient, so going
            // past 11 rolls over: 11:00 PM plus one gives midnight of the next date, and 14:00
            // gives 15:00.
            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);
            LogUtils.appendLog("*** Next alarm at " + new SimpleDateFormat("HH:mm").format(calendar.getTime()));

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                LogUtils.appendLog("[wal] scheduling one-time hour alarm");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                LogUtils.appendLog("[wal] scheduling one time (< v22) hour alarm");
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void stopHourAlarm(Context context) {
        LogUtils.appendLog("*** Stopping hour alarm...");
        try {
            Intent intentAlarmReceiver = new Intent(context, HourAlarmReceiver.class);
            intentAlarmReceiver.putExtra(HourAlarmReceiver.hourAlarmAction, HourAlarmReceiver.hourAlarmAction);
            int requestCode = 100;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentAlarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
