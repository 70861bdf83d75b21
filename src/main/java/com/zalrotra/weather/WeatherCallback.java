package com.zalrotra.weather;

import android.content.Context;

/**
 * Told on the main thread when a weather request ends; error is 0 on success.
 */
public abstract class WeatherCallback {
    public abstract void onWeatherReceived(Context context, boolean receivedData, int weatherClientError);
}
