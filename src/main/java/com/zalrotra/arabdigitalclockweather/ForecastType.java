/*
 * Two forecast kinds, each carrying an int value set by its constructor.
 */
package com.zalrotra.arabdigitalclockweather;

public enum ForecastType {
    forecast_default (0),
    forecast_alt_1 (1);

    private int value;

    ForecastType(int value) {
        this.value = value;
    }
}
