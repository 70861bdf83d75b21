package com.zalrotra.weather.util;

import java.util.Arrays;
import java.util.TimeZone;

public final class TimeZoneUtils {
    /**
     * The zone for an id such as "Africa/Cairo"; an empty or unknown id gives the device zone.
     */
    public static TimeZone getTimeZone(String id) {
        if (id == null || id.equals("") || !Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(id);
    }
}
