package com.zalrotra.weather.base;

/**
 * Wind speed units with their label and the factor that converts km/h into them.
 */
public enum WindSpeedUnit {
    KMPH("km/h", 1f), MPH("mph", 0.621371f), MPS("m/s", 0.277778f), KNOTS("knots", 0.539957f);

    public final String label;
    public final float factor;

    WindSpeedUnit(String label, float factor) {
        this.label = label;
        this.factor = factor;
    }
}
