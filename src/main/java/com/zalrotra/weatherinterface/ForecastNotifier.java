package com.zalrotra.weatherinterface;

import android.content.Context;

import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.utilities.NotificationUtils;

/**
 * Forecast notifications, and screen and event tracking written to the log.
 */
public final class ForecastNotifier {

    /**
     * Posts notification 10 + id, apart from the weather (1) and alert (2) notifications.
     */
    public void show(Context context, String title, String subTitle, String text, int id) {
        NotificationUtils.showNotification(context, 10 + id, WeatherForecastActivity.class, R.drawable.tni_0_na,
                title, subTitle + ": " + text);
    }

    public void trackScreen(Context context, String screen) {
        LogUtils.appendLog("[trk] screen " + screen);
    }

    public void trackEvent(Context context, String category, String action, String label, long value) {
        LogUtils.appendLog("[trk] event " + category + " / " + action + " / " + label + " = " + value);
    }
}
