package com.zalrotra.weather;

public final class TemperatureUtils {
    /** Marks a missing reading; it is passed through unconverted. */
    public static final int NO_READING = -1000;

    /**
     * Rounds a Celsius value, converted to Fahrenheit unless metric.
     */
    public static int convert(float celsius, boolean metric) {
        if ((int) celsius == NO_READING || metric) {
            return Math.round(celsius);
        }
        return Math.round(celsius * 9 / 5 + 32);
    }
}
