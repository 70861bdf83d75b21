package com.zalrotra.utilities;

import com.zalrotra.weather.util.TimeZoneUtils;

import java.util.Calendar;

public final class CalendarUtils {
    /**
     * The current time in the given zone; an empty or unknown id gives the device zone.
     */
    public static Calendar getCalendar(String timezone) {
        return Calendar.getInstance(TimeZoneUtils.getTimeZone(timezone));
    }
}
