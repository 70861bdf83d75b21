package com.zalrotra.weather.alerts;

import android.content.Context;

import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherCondition;

public final class AlertConditions {

    /**
     * The setting that holds whether a condition code raises an alert.
     */
    public static String getKey(int code) {
        return "weatherAlert_" + code;
    }

    /**
     * Every condition, in code order, named from R.array.weather_conditions.
     */
    public static ConditionList getConditions(Context context) {
        String[] names = context.getResources().getStringArray(R.array.weather_conditions);
        ConditionList list = new ConditionList();
        for (WeatherCondition c : WeatherCondition.values()) {
            list.add(names[c.index], String.valueOf(c.code));
        }
        return list;
    }
}
