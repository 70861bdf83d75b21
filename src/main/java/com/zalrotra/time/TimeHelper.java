package com.zalrotra.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeHelper {

    /**
     * The same instant as a calendar in the given zone, so its fields read the local time there.
     */
    public static Calendar convertToTimeZone(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * True from sunrise up to (not including) sunset, both "HH:mm" in the calendar's own time.
     */
    public static boolean isDayTime(Calendar calendar, String sunrise, String sunset) {
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return now >= toMinutes(sunrise) && now < toMinutes(sunset);
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
