/*
 * Receives finished weather requests that the weather alarm starts. It acts only on a successful
 * result, meaning data was received and the error code is 0. In that case it notifies widgets
 * through the WEATHER_UPDATED broadcast, refreshes the forecast notification when that is enabled,
 * and hands the forecast activity to ActivityLauncher. Any other result is ignored here.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.Context;
import android.content.Intent;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.weather.WeatherCallback;
import com.zalrotra.weather.WeatherKeys;
import com.zalrotra.weather.alerts.ActivityLauncher;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

final class WeatherUpdateCallback extends WeatherCallback {

    @Override
    public void onWeatherReceived(Context context, boolean receivedData,
                                  int weatherClientError) {

        LogUtils.appendLog("[upd] WeatherForecastActivity, got weather, receivedData = "
                + receivedData);

        if (receivedData && weatherClientError == 0) {

            try {
                AppState.getWeatherProvider("weatherResult");
                // broadcast this new weather to widgets
                Intent broadcastIntent = new Intent("com.zalrotra.dig.WEATHER_UPDATED");
                // This extra always carries 0, because the branch runs only when the error code is
                // 0.
                broadcastIntent.putExtra(WeatherKeys.RESULT_EXTRA, weatherClientError);
                context.sendBroadcast(broadcastIntent);

                if (AppState.preferences.getBoolean("displayWeatherForecastNotification", false)) {
                    WeatherUpdateReceiver.showWeatherNotification(context);
                }

                // launch weather forecast view
                ActivityLauncher.launch(context, WeatherForecastActivity.class);

            } catch (Exception e) {
                // An exception in any step is logged, and the steps after it are skipped.
                LogUtils.logException(e);
            }
        }
    }
}
