package com.zalrotra.weather;

import android.content.Context;

public final class WeatherTexts {

    /**
     * The condition's name from R.array.weather_conditions; a sunny night reads as clear.
     */
    public static String getConditionName(Context context, WeatherCondition condition, boolean isDay) {
        if (!isDay && condition == WeatherCondition.CLOUDS_SUNNY) {
            condition = WeatherCondition.CLOUDS_CLEAR;
        }
        return context.getResources().getStringArray(R.array.weather_conditions)[condition.index];
    }

    /**
     * A server's condition text, named the app's way when it matches a known condition.
     */
    public static String getConditionText(Context context, String conditionText, boolean isDay) {
        WeatherCondition condition = getCondition(context, conditionText);
        return condition == WeatherCondition.UNAVAILABLE ? conditionText : getConditionName(context, condition, isDay);
    }

    /**
     * The condition whose name or constant matches the text, ignoring case; UNAVAILABLE otherwise.
     */
    public static WeatherCondition getCondition(Context context, String conditionText) {
        String[] names = context.getResources().getStringArray(R.array.weather_conditions);
        for (WeatherCondition c : WeatherCondition.values()) {
            if (names[c.index].equalsIgnoreCase(conditionText.trim()) || c.name().equalsIgnoreCase(conditionText.trim())) {
                return c;
            }
        }
        return WeatherCondition.UNAVAILABLE;
    }
}
