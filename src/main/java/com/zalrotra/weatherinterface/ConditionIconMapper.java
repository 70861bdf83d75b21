/*
 * Turns a weather condition into a drawable resource id, looked up by name at run time. getGroup
 * folds the conditions into a small set of icon groups. getResourceId builds the resource name
 * from the group, day or night, and a two-digit set number, then resolves it with
 * Resources.getIdentifier.
 */
package com.zalrotra.weatherinterface;

import android.content.res.Resources;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.weather.WeatherCondition;

/**
 * Maps a condition to its icon drawable "wi_<group>_<d|n>_<set number>", e.g. wi_rain_n_01.
 */
final class ConditionIconMapper {

    /**
     * Several conditions share each group. Any condition not named in a case falls to the default
     * "fog" group.
     */
    private static String getGroup(WeatherCondition condition) {
        switch (condition) {
            case UNAVAILABLE: return "na";
            case CLOUDS_CLEAR: case CLOUDS_FAIR: case OTHER_BEAUTIFUL: return "clear";
            case CLOUDS_SUNNY: case OTHER_COOL: case OTHER_MILD: case OTHER_WARM: case OTHER_HUMID:
            case OTHER_DRY: return "sunny";
            case CLOUDS_MOSTLY_SUNNY: case CLOUDS_PARTLY_SUNNY: return "mostly_sunny";
            case CLOUDS_PARTLY_CLOUDY: case RAIN_SHOWERS_CLEAR: return "partly_cloudy";
            case CLOUDS_MOSTLY_CLOUDY: case CLOUDS_CLOUDY: case CLOUDS_VERY_CLOUDY: case CLOUDS_OVERCAST: return "cloudy";
            case RAIN_DRIZZLE: case RAIN_LIGHT_RAIN: return "drizzle";
            case RAIN_CHANCE_OF_RAIN: case RAIN_RAIN: case RAIN_SCATTERED_SHOWERS: case RAIN_SHOWERS:
            case RAIN_HEAVY_SHOWERS: return "rain";
            case STORM_CHANCE_OF_STORM: case STORM_STORM: case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
            case THUNDERSTORM_THUNDERSTORM: case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
            case EXTREME_TROPICAL_STORM: return "storm";
            case SNOW_CHANCE_OF_SNOW: case SNOW_LIGHT_SNOW: case SNOW_SNOW: case SNOW_SNOW_SHOWERS:
            case SNOW_HEAVY_SNOW: case OTHER_FLURRIES: return "snow";
            case SNOW_RAIN_AND_SNOW: case SNOW_FREEZING_DRIZZLE: case ICE_SLEET: case ICE_ICY: case ICE_HAIL: return "sleet";
            case OTHER_DUST: case OTHER_SANDSTORM: case OTHER_SMOKE: return "dust";
            case OTHER_WINDY: case OTHER_BREEZY: return "windy";
            default: return "fog";
        }
    }

    /**
     * set is zero-based; a set without the icon falls back to set 0.
     */
    static int getResourceId(int set, WeatherCondition condition, boolean daylight) {
        // Reads resources from AppState.appContext, so that context must be set before this is
        // called.
        Resources res = AppState.appContext.getResources();
        String base = "wi_" + getGroup(condition) + (daylight ? "_d_" : "_n_");
        String pkg = AppState.appContext.getPackageName();
        // Drawable numbers are one-based, so set 0 looks for _01 and set 2 for _03. For example,
        // RAIN_SHOWERS at night in set 1 gives wi_rain_n_02. getIdentifier returns 0 when no
        // drawable has that name.
        int id = res.getIdentifier(base + LogUtils.formatTwoDigits(set + 1), "drawable", pkg);
        // If the set lacks the icon, the group's _01 drawable is used, e.g. wi_rain_n_01. If that
        // is missing too, the result is 0.
        return id != 0 ? id : res.getIdentifier(base + "01", "drawable", pkg);
    }
}
