package com.zalrotra.weather.base;

public final class HourFormatter {
    /**
     * 14 gives "14:00" in 24-hour form and "2 PM" otherwise; 0 gives "0:00" or "12 AM".
     */
    public static String format(int hour, boolean use24HourFormat) {
        if (use24HourFormat) {
            return hour + ":00";
        }
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return h + (hour < 12 ? " AM" : " PM");
    }
}
