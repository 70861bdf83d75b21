/*
 * Names of intent extras shared by the senders and receivers of weather intents, prefixed with the
 * package name.
 */
package com.zalrotra.weather;

public final class WeatherKeys {
    public static final String EXTRA_LOCATION_INDEX = "com.zalrotra.weather.EXTRA_LOCATION_INDEX";
    public static final String RESULT_EXTRA = "com.zalrotra.weather.RESULT_EXTRA";
}
