/*
 * Every lookup goes to the host through AppSettings, so setInstance must have run first. The
 * methods chain from text down to a resource: getIconForText maps the text to a condition with
 * WeatherTexts.getCondition, which gives UNAVAILABLE for unknown text. getIconForCondition then
 * decides day or night with DaylightHelper from the place's current time and coordinates, and
 * getIconResource asks the host for the art.
 */
package com.zalrotra.weather.icons;

import android.graphics.drawable.Drawable;

import com.zalrotra.astronomy.DaylightHelper;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherTexts;
import com.zalrotra.weather.base.AppSettings;

/**
 * Condition icons and backgrounds, as the host app's WeatherInterface resolves them.
 */
public final class WeatherIcons {

    public static int getIconResource(WeatherCondition condition, boolean daylight) {
        return AppSettings.getInstance().getHost().getConditionResource(condition, daylight);
    }

    public static Drawable getIconDrawable(WeatherCondition condition, boolean daylight) {
        return AppSettings.getInstance().getHost().getConditionDrawable(condition, daylight);
    }

    public static int getConditionImage(WeatherCondition condition, boolean daylight) {
        return AppSettings.getInstance().getHost().getConditionBackgroundIcon(condition, daylight);
    }

    /**
     * The icon for the condition, day or night by the sun's position at the place now.
     */
    public static int getIconForCondition(WeatherCondition condition, double latitude, double longitude, String timezone) {
        // Day or night here comes from the sun's computed position, not from the forecast's
        // sunrise and sunset strings that ActivityLauncher and BaseForecastFragment use.
        return getIconResource(condition, DaylightHelper.isSunUp(CalendarUtils.getCalendar(timezone), latitude, longitude));
    }

    public static int getIconForText(String conditionText, double latitude, double longitude, String timezone) {
        // Unmatched text yields UNAVAILABLE's icon; the text must not be null, since getCondition
        // trims it.
        return getIconForCondition(WeatherTexts.getCondition(AppSettings.getInstance().getContext(), conditionText),
                latitude, longitude, timezone);
    }
}
