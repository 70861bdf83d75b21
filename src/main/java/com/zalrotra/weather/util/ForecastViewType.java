package com.zalrotra.weather.util;

/**
 * Forecast views the forecast screen can open with; code travels in the "forecast_type" extra.
 */
public enum ForecastViewType {
    CurrentForecast(0);

    public final int code;

    ForecastViewType(int code) {
        this.code = code;
    }
}
