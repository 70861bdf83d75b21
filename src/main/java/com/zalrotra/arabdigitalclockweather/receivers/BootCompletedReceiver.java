/*
 * Restarts the clock's periodic work when the system reports boot completion, or a package being
 * replaced or restarted. Each of those three actions starts the widget ticking and then the
 * weather alarm, with its second argument set to false. Any other action is only logged.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.appendLog("---- onBootCompleted, action = " + intent.getAction());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set the alarm here.
            LogUtils.appendLog("[bcr] start ticking and weather updates");
            WidgetScheduler.startTicking(context);
            WeatherAlarmScheduler.startWeatherAlarm(context, false);

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // Set the alarm here.
            LogUtils.appendLog("[bcr] replaced - " + intent.getData().getSchemeSpecificPart()
                    + " - " + context.getPackageName());
            WidgetScheduler.startTicking(context);
            WeatherAlarmScheduler.startWeatherAlarm(context, false);

        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            // Set the alarm here.
            LogUtils.appendLog("[bcr] restarted - " + intent.getData().getSchemeSpecificPart()
                    + " - " + context.getPackageName());
            WidgetScheduler.startTicking(context);
            WeatherAlarmScheduler.startWeatherAlarm(context, false);
        }
    }
}
