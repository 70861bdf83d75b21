/*
 * Handles each firing of the hourly alarm. Unless the ringer is silent or on vibrate, it plays the
 * time beep on a separate thread when the current hour falls within the configured start and end
 * hours. On API levels above 22 it then schedules the next alarm itself, so the chain continues
 * even when no beep is played.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

import java.util.Calendar;

public class HourAlarmReceiver extends BroadcastReceiver {
    public static String hourAlarmAction = "com.zalrotra.dig.HOUR_ALARM";

    /**
     * Takes the hour from an "H:M" string; for example, "23:0" gives 23. Text before the first
     * colon that is not a number, including an empty string, gives 0.
     */
    private int parseHour(String h) {
        int hour = 0;
        String[] hr = h.split(":");
        try {
            hour = Integer.parseInt(hr[0]);
        } catch (NumberFormatException ignored) {

        }
        return hour;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean silentMode = false;

        LogUtils.appendLog("*** onHandleIntent called...");

        AudioManager am = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);

        // Normal mode allows the beep and silent and vibrate suppress it. Any other mode leaves
        // silentMode false, so the beep is allowed.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                silentMode = false;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                silentMode = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                silentMode = true;
                break;
        }
        if (!silentMode) {
            // Static fields are set up first, because the hour window below is read from
            // AppState.preferences.
            WidgetScheduler.initWidgetStaticFields(context);
            int startHour = parseHour(AppState.preferences.getString(
                    "hourSoundStartTime", "7:0"));
            int endHour = parseHour(AppState.preferences.getString(
                    "hourSoundEndTime", "23:0"));
            int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            LogUtils.appendLog("Hour alarm: " + startHour + " >= " + nowHour +
                    " <= " + endHour);

            // Equal start and end hours mean every hour qualifies; otherwise both ends are
            // inclusive. With the defaults 7 and 23, the beep plays from 7:00 through 23:59.
            if (startHour == endHour || (nowHour >= startHour && nowHour <= endHour)) {
                Thread t = new HourAlarmThread(this, context);
                t.start();
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LogUtils.appendLog("[wal] Rescheduling hour alarm");
            HourAlarmScheduler.startHourAlarm(context);
        }
    }
}
