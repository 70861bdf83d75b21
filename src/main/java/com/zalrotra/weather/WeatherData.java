package com.zalrotra.weather;

/**
 * The weather servers; AppSettings maps the "weatherServer" codes 1, 4, 5 and 6 to them.
 */
public enum WeatherData {
    OWM, WUN, YR, FORECA
}
