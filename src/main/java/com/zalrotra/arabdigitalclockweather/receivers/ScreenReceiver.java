/*
 * Tracks screen state for the widgets. Screen off sets AppState.screenOff and tells location data.
 * Screen on restarts ticking, clears the flag, refreshes the widgets and checks for weather.
 * Unlock refreshes the widgets and, when refreshWeatherOnUnlock is set, can force a weather update
 * at most once a minute.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

import java.util.Date;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * This starts at 0, so the first unlock measures from the epoch and always passes the
     * 60-second check.
     */
    private long lastRequestTime = 0;

    public ScreenReceiver() {

    }

    private int secondsSinceLastRequest() {
        Date d = new Date();
        // Whole seconds since the last forced request; for example, 90500 ms later gives 90.
        return (int) ((d.getTime() - lastRequestTime) / 1000);
    }

    private void setInteractive(boolean interactive) {
        AppState.screenOff = !interactive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.appendLog("---- screenReceiver.onReceive " + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            // Do something when the screen goes off
            setInteractive(false);
            // Location data may not exist yet, so its screen callbacks are skipped until it does.
            if (AppState.locationData != null) {
                AppState.locationData.onScreenOff();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            // Do something when the screen goes on
            WidgetScheduler.startTicking(context);
            setInteractive(true);
            WidgetScheduler.sendUpdateBroadcast(context);
            if (AppState.locationData != null) {
                LogUtils.appendLog("");
                AppState.locationData.onScreenOn();
            }
            WidgetScheduler.checkForWeatherUpdate(context);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            // Do something when the screen is unlocked
            setInteractive(true);
            WidgetScheduler.sendUpdateBroadcast(context);
            if (AppState.preferences.getBoolean("refreshWeatherOnUnlock", false)) {
                LogUtils.appendLog("[scn] Checking for weather update");
                // The force flag is set only when current weather exists and more than 60 seconds
                // have passed since this receiver last set it. checkForWeatherUpdate runs either
                // way.
                if (AppState.getCurrentWeather() != null) {
                    LogUtils.appendLog("[scn] lastWeatherRequestTime = " + secondsSinceLastRequest());
                    if (secondsSinceLastRequest() > 60) {
                        lastRequestTime = new Date().getTime();
                        AppState.forceWeatherUpdate = true;
                    }
                }
                WidgetScheduler.checkForWeatherUpdate(context);
            }
        }
    }
}
