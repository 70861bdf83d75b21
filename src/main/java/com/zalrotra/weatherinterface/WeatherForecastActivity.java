package com.zalrotra.weatherinterface;

import android.os.Bundle;

import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.weather.forecast.BaseFragmentActivity;

/**
 * The app's forecast screen; the app's state is set up first, as it may open from a notification.
 */
public class WeatherForecastActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WidgetScheduler.initWidgetStaticFields(this);
        super.onCreate(savedInstanceState);
    }
}
