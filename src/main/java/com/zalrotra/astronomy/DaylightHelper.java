package com.zalrotra.astronomy;

import java.util.Calendar;

public final class DaylightHelper {

    /**
     * True for hours from sunriseHour up to, not including, sunsetHour.
     */
    public static boolean isDaylight(int hour, int sunriseHour, int sunsetHour) {
        return hour >= sunriseHour && hour < sunsetHour;
    }

    /**
     * True when the sun stands above the horizon at the given place and instant (approximate
     * solar declination and hour angle, good to a few minutes).
     */
    public static boolean isSunUp(Calendar time, double latitude, double longitude) {
        double days = time.getTimeInMillis() / 86400000.0 - 10957.5;
        double meanLongitude = Math.toRadians((280.46 + 0.9856474 * days) % 360);
        double anomaly = Math.toRadians((357.528 + 0.9856003 * days) % 360);
        double eclipticLongitude = meanLongitude + Math.toRadians(1.915) * Math.sin(anomaly)
                + Math.toRadians(0.02) * Math.sin(2 * anomaly);
        double declination = Math.asin(Math.sin(Math.toRadians(23.439)) * Math.sin(eclipticLongitude));
        double rightAscension = Math.atan2(Math.cos(Math.toRadians(23.439)) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude));
        double siderealTime = Math.toRadians((280.46061837 + 360.98564736629 * days) % 360) + Math.toRadians(longitude);
        double hourAngle = siderealTime - rightAscension;
        double lat = Math.toRadians(latitude);
        double altitude = Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle));
        return Math.toDegrees(altitude) > -0.833;
    }
}
