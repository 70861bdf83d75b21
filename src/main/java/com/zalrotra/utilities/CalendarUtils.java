package com.zalrotra.utilities;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarUtils {
    /**
     * The current time in the given zone; an unknown id gives GMT, as TimeZone does.
     */
    public static Calendar getCalendar(String timezone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone));
    }
}
