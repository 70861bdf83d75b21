/*
 * Builds and pushes the home-screen clock widget: time digits drawn into bitmaps, the theme
 * background, the date, the location name, weather from the first saved location, the battery
 * level and tap actions. updateWidget drives all of it, reading settings from AppState.preferences
 * and colors and layouts from AppState.theme, so both must be set before it runs. The digit and
 * background bitmaps are static and shared by every instance, and each update runs inside the
 * static lock, so two updates never use them at the same time. Helper methods pick the calendar
 * for the shown location, the configured text colors and a contrasting shadow color.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrotra.arabdigitalclockweather.receivers.WidgetBroadcastReceiver;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.arabdigitalclockweather.utilities.VersionInfo;
import com.zalrotra.astronomy.DaylightHelper;
import com.zalrotra.location.Locations;
import com.zalrotra.time.TimeHelper;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.utilities.DrawableLoader;
import com.zalrotra.utilities.LocaleUtils;
import com.zalrotra.utilities.MathUtils;
import com.zalrotra.weather.TemperatureUtils;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherTexts;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weather.icons.WeatherIcons;
import com.zalrotra.weather.util.NetworkChecker;
import com.zalrotra.weather.util.TimeZoneUtils;

import java.util.Calendar;

public final class ClockWidgetUpdater {
    private static int updateCount = 0;
    /**
     * Scratch bitmaps for the hour, minute and separator digits. updateWidget recycles them and
     * sets them to null after each push, so every update draws into new ones.
     */
    private static Bitmap
            hoursBitmap = null,
            minutesBitmap = null,
            separatorBitmap = null;
    /**
     * One Intent is reused for every click target; setClickAction changes only its action before
     * wrapping it, and each PendingIntent captures the intent when it is created.
     */
    private static Intent clickIntent = null;
    @SuppressWarnings("FieldCanBeLocal")
    Context context;
    /**
     * Created on first use by getBatteryInfo and overwritten with fresh readings on each update
     * that shows the battery.
     */
    private BatteryInfo batteryInfo = null;
    /**
     * Loaded from a PNG for themes with an id of 100 or more; the previous bitmap is recycled
     * before the next one is loaded.
     */
    private static Bitmap backgroundBitmap = null;
    private static Bitmap spareBitmap = null;

    /**
     * Static, so updates from any ClockWidgetUpdater instance wait on the same lock that guards
     * the shared static bitmaps.
     */
    protected static Object lock = new Object();

    public ClockWidgetUpdater(Context context) {
        this.context = context;
    }

	/**
	 * Returns theme.knobColor while useDefaultTextColors is on, which is its default. Otherwise it
	 * returns the color stored under hexKey, or -1 when none is stored; as an ARGB int, -1 is
	 * opaque white.
	 */
	private int getTextColor(String hexKey){
		return (AppState.preferences.getBoolean("useDefaultTextColors", true)?
				AppState.theme.knobColor : AppState.preferences.getInt(hexKey, -1));
	}

    /**
     * Creates the holder once; later calls return the same object, so its fields keep the last
     * reading until they are overwritten.
     */
    private BatteryInfo getBatteryInfo() {
        if (batteryInfo == null) {
            batteryInfo = new BatteryInfo(this);
        }
        return batteryInfo;
    }

    /**
     * Uses the location's own time zone for any location other than index 0. For index 0 it does
     * so only when the device location is off and displayLocationTime is set. If the location or
     * zone lookup throws, the exception is logged and the device-time calendar is returned.
     */
    private Calendar getLocalCalendar(int locationIndex) {
        Calendar now = Calendar.getInstance();
        boolean useLocalTime = false;
        if (locationIndex != 0) {
            useLocalTime = true;
        } else {
            if (!Locations.useMyLocation && AppState.preferences.getBoolean("displayLocationTime", false)) {
                useLocalTime = true;
            }
        }

        if (useLocalTime) {
            try {
                now = TimeHelper.convertToTimeZone(now.getTime(),
                        TimeZoneUtils.getTimeZone(Locations.list.getLocation(locationIndex).timezone));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return now;
    }

	/**
	 * Points the view id at a broadcast to WidgetBroadcastReceiver that carries the given action.
	 * All calls use request code 0 with FLAG_UPDATE_CURRENT, and PendingIntents are matched by
	 * their intent's action, so each distinct action gets its own broadcast.
	 */
	private static void setClickAction(Context context, RemoteViews views, int id, String action) {
        if (clickIntent == null) {
            clickIntent = new Intent(context, WidgetBroadcastReceiver.class);
        }
        clickIntent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * Get a contrasting color, used as the shadow color of the time digits
     * @param originalColor the text color
     * @return A black color for light colors and a white color otherwise
     */
    private int getContrastColor(int originalColor) {
        int textColor = Color.red(originalColor)
                + Color.green(originalColor)
                + Color.blue(originalColor);

        // The sum of red, green and blue runs from 0 to 765, and anything above 250 counts as
        // light: pure red (255,0,0) sums to 255 and gets black, while grey (80,80,80) sums to 240
        // and gets white.
        if (textColor > 250) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }

        return textColor;
    }

    /**
     * Builds a new RemoteViews from the theme layout and fills it in this order: time, background,
     * date, location, weather, battery, click actions. It then pushes the views with
     * updateAppWidget and frees the digit bitmaps. Several sections have their own try/catch, so a
     * failure there leaves only that part unfilled, while an exception anywhere else ends the
     * whole update in the outer catch.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        synchronized (lock) {
            try {
                int resLayout = 1;
                if (AppState.theme != null) {
                    resLayout = AppState.theme.getLayoutResId();
                }

                int timeColor;

                // The locale from the weatherLanguage setting is applied before any text below is
                // produced.
                LocaleUtils.setLocale(context,
                        AppState.preferences.getString("weatherLanguage", ""));

                RemoteViews views = new RemoteViews(context.getPackageName(), resLayout);

                // get calendar for the selected location. This will be used to display the time
                // and date values

                Calendar calendar = Calendar.getInstance();
                // Makes the same choice as getLocalCalendar, but builds the time calendar through
                // CalendarUtils; if that throws, the device calendar stays in use.
                boolean useLocalTime = false;
                if (AppState.locationIndex != 0) {
                    useLocalTime = true;
                } else {
                    if (!Locations.useMyLocation && AppState.preferences.getBoolean("displayLocationTime", false)) {
                        useLocalTime = true;
                    }
                }

                if (useLocalTime) {
                    try {
                        calendar = CalendarUtils.getCalendar(Locations.list.getLocation(AppState.locationIndex).timezone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                boolean use24HourFormat = AppState.preferences.getBoolean("display24HourTime", false);
                boolean displayAmPm = AppState.preferences.getBoolean("displayAmPm", false);

                // Calendar.HOUR runs from 0 to 11, so both display formats are derived from it
                // together with AM_PM.
                int hours = calendar.get(Calendar.HOUR);
                int minutes = calendar.get(Calendar.MINUTE);

                // In 24-hour mode, PM adds 12: 3 PM gives HOUR 3 and shows 15, noon gives HOUR 0
                // and shows 12, and midnight stays at 0.
                if (use24HourFormat) {
                    if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                        hours += 12;
                        if (hours == 24) {
                            hours = 12;
                        }
                    }
                } else {
                    // In 12-hour mode, HOUR 0 shows as 12 for both midnight and noon. The AM/PM
                    // text is filled and colored here even when it is hidden below.
                    if (hours == 0) {
                        hours = 12;
                    }
                    String amPm = "AM";
                    if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                        amPm = "PM";
                    }
                    int amPmColor;
                    amPmColor = AppState.theme.dateColor;
                    // With custom colors, the stored amPmColor is used and the theme's dateColor
                    // is the fallback.
                    if (!AppState.preferences.getBoolean("useDefaultTextColors", true)) {
                        amPmColor = AppState.preferences.getInt("amPmColor", amPmColor);
                    }

                    views.setTextColor(R.id.txtAmPm, amPmColor);
                    views.setTextViewText(R.id.txtAmPm, amPm);
                }

                // The AM/PM label is visible only in 12-hour mode with displayAmPm on.
                if (displayAmPm && !use24HourFormat) {
                    views.setViewVisibility(R.id.txtAmPm, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.txtAmPm, View.GONE);
                }

                boolean zeroPadHour = AppState.preferences.getBoolean("zeroPadHour", false);

                // If reading the theme color throws, timeColor stays 0, which is fully
                // transparent, unless a custom timeColor is stored.
                timeColor = 0;
                try {
                    timeColor = AppState.theme.textColor;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!AppState.preferences.getBoolean("useDefaultTextColors", true)) {
                    timeColor = AppState.preferences.getInt("timeColor", timeColor);
                }

                String dHours;
                // Minutes always get two digits, hours only with zeroPadHour, so 9:05 shows as "9"
                // and "05", or as "09" and "05".
                if (zeroPadHour) {
                    dHours = LogUtils.formatTwoDigits(hours);
                } else {
                    dHours = String.valueOf(hours);
                }
                String dMinutes = LogUtils.formatTwoDigits(minutes);

                // Sizes scale with screen density. At density 2 the bitmaps are 180 px square, a
                // textSize of 40 becomes 80 px, and the baseline y is 90 + 40 = 130. A
                // single-digit hour on the clock_galaxy_s2 layout halves the hour bitmap to 90 px
                // wide.
                float density = this.context.getResources().getDisplayMetrics().density;
                int fontSizeInPx = (int) (AppState.theme.textSize * density);
                int bmpWidth = (int) (90 * density);
                if (dHours.length() == 1 && (AppState.theme.getLayoutResId() == R.layout.clock_galaxy_s2)) {
                    bmpWidth = bmpWidth / 2;
                }
                int minutesBmpWidth = (int) (90 * density);
                int bmpHeight = (int) (90 * density);
                int y = (bmpHeight / 2) + (fontSizeInPx / 2);

                // After the previous update the bitmaps are null, so eraseColor throws and the
                // catch creates a bitmap sized for this call.
                try {
                    hoursBitmap.eraseColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    hoursBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                }
                try {
                    minutesBitmap.eraseColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    minutesBitmap = Bitmap.createBitmap(minutesBmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                }
                try {
                    separatorBitmap.eraseColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    // The separator bitmap is a fixed 40 px wide, not scaled by density, and ":"
                    // is centred at x 20.
                    separatorBitmap = Bitmap.createBitmap(40, bmpHeight, Bitmap.Config.ARGB_8888);
                }

                // drawShadowOnTime switches to shadowed digits, using getContrastColor of the time
                // color as the shadow. The separator is drawn only for the two layouts checked
                // here.
                try {
                    if (!AppState.preferences.getBoolean("drawShadowOnTime", false)) {
                        VersionInfo.drawText(views, R.id.imgHours, this.context, hoursBitmap, dHours, (bmpWidth / 2), y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER);
                        VersionInfo.drawText(views, R.id.imgMinutes, this.context, minutesBitmap, dMinutes, (minutesBmpWidth / 2), y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER);
                        if ((AppState.theme.getLayoutResId() == R.layout.clock_galaxy_s2) ||
                                (AppState.theme.getLayoutResId() == R.layout.clock_trans_01)) {
                            VersionInfo.drawText(views, R.id.imgSeparator, this.context, separatorBitmap, ":", 20, y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER);
                        }
                    } else {
                        VersionInfo.drawTextWithShadow(views, R.id.imgHours, this.context, hoursBitmap, dHours, (bmpWidth / 2), y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER, getContrastColor(timeColor));
                        VersionInfo.drawTextWithShadow(views, R.id.imgMinutes, this.context, minutesBitmap, dMinutes, (minutesBmpWidth / 2), y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER, getContrastColor(timeColor));
                        if ((AppState.theme.getLayoutResId() == R.layout.clock_galaxy_s2) ||
                                (AppState.theme.getLayoutResId() == R.layout.clock_trans_01)) {
                            VersionInfo.drawTextWithShadow(views, R.id.imgSeparator, this.context, separatorBitmap, ":", 20, y, "font_01.ttf", fontSizeInPx, timeColor, Paint.Align.CENTER, getContrastColor(timeColor));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Themes with an id below 100 use a drawable resource looked up by background
                    // name and package. Others load "<name>.png" through LogUtils.loadBitmap after
                    // the previous static bitmap is recycled.
                    if (AppState.theme.themeId < 100) {
                        views.setImageViewResource(
                                R.id.imgBackground,
                                DrawableLoader.getDrawableId(
                                        this.context,
                                        AppState.theme.getBackgroundName(),
                                        AppState.theme.packageName));
                    } else {
                        if (backgroundBitmap != null) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }
                        System.gc();
                        backgroundBitmap = LogUtils.loadBitmap(AppState.theme.getBackgroundName() + ".png");
                        views.setImageViewBitmap(R.id.imgBackground, backgroundBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // date/day month, day
                if (!AppState.preferences.getBoolean("displayDateInfo", true)) {
                    views.setViewVisibility(R.id.txtWeekday, View.GONE);
                    views.setViewVisibility(R.id.txtDate, View.GONE);
                } else {
                    views.setViewVisibility(R.id.txtWeekday, View.VISIBLE);
                    views.setViewVisibility(R.id.txtDate, View.VISIBLE);

                    // get calendar for the selected location
                    calendar = getLocalCalendar(AppState.locationIndex);

                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    int dateColor = AppState.theme.accentColor;
                    if (!AppState.preferences.getBoolean("useDefaultTextColors", true)) {
                        dateColor = AppState.preferences.getInt("dateColor", dateColor);
                    }

                    // Short names are uppercased and long names kept as given; the day is appended
                    // to the month, for example "MAR 5" or "March 5".
                    String weekdayName = (AppState.preferences.getBoolean("displayShortWeekdayName", true)) ?
                            DateUtils.getDayOfWeekString(dayOfWeek, DateUtils.LENGTH_MEDIUM).toUpperCase() :
                            DateUtils.getDayOfWeekString(dayOfWeek, DateUtils.LENGTH_LONG);
                    String monthName = (AppState.preferences.getBoolean("displayShortMonthName", true)) ?
                            DateUtils.getMonthString(month, DateUtils.LENGTH_SHORT).toUpperCase() + " " + day :
                            DateUtils.getMonthString(month, DateUtils.LENGTH_LONG) + " " + day;

                    views.setTextColor(R.id.txtWeekday, dateColor);
                    views.setTextViewText(R.id.txtWeekday, weekdayName);
                    views.setTextColor(R.id.txtDate, dateColor);
                    views.setTextViewText(R.id.txtDate, monthName);
                }

                // location name
                if (AppState.locationData != null) {

                    // Runs only when locationData is set, and takes the name from Locations.list
                    // at the selected index.
                    int locIndex = AppState.locationIndex;
                    String locationName;
                    // The extended name uses the abbreviated form when abbreviateState is on and
                    // that form is not empty, and the full name otherwise; without extended names
                    // the short locationName is shown.
                    if (AppState.preferences.getBoolean("displayExtendedLocationName", false)) {
                        LogUtils.appendLog("Display full location...");
                        if (AppState.preferences.getBoolean("abbreviateState", false)) {
                            locationName = Locations.list.getLocation(locIndex).abbrevLocationName;
                            if (locationName.equals("")) {
                                locationName = Locations.list.getLocation(locIndex).fullLocationName;
                            }
                        } else {
                            locationName = Locations.list.getLocation(locIndex).fullLocationName;
                        }
                    } else {
                        locationName = Locations.list.getLocation(locIndex).locationName;
                    }

                    if (AppState.preferences.getBoolean("displayLocationInfo", true)) {
                        views.setViewVisibility(R.id.txtLocation, View.VISIBLE);

                        // Follows the same rule as getTextColor, using the locationColor key.
                        views.setTextColor(R.id.txtLocation, AppState.preferences.getBoolean("useDefaultTextColors", true) ?
                                AppState.theme.knobColor : AppState.preferences.getInt("locationColor", -1));

                        views.setTextViewText(R.id.txtLocation, locationName);
                    } else {
                        views.setViewVisibility(R.id.txtLocation, View.GONE);
                    }
                }

                // Weather always comes from location 0, whichever location index is selected for
                // the time and the location name.
                if (Locations.list.getLocation(0).weatherData != null) {
                    WeatherData wd = Locations.list.getLocation(0).weatherData;
                    double latitude = Locations.list.getLocation(0).latitude;
                    double longitude = Locations.list.getLocation(0).longitude;
                    String tz = Locations.list.getLocation(0).timezone;

                    int locIndex = AppState.locationIndex;
                    if (wd != null) {
                        try {
                            // The calendar is in location 0's time zone and is used below to
                            // decide between day and night.
                            Calendar cal = getLocalCalendar(0);
                            // Without current conditions, day or night follows the sun's position.
                            boolean isDay = wd.getCurrentConditions() == null ? DaylightHelper.isSunUp(cal, latitude, longitude)
                                    : TimeHelper.isDayTime(cal, wd.getCurrentConditions().sunrise, wd.getCurrentConditions().sunset);
                            // The separator between high and low is always white, whatever color
                            // settings are in use.
                            views.setTextColor(R.id.txtDegrees, getTextColor("temperatureColor"));
                            views.setTextColor(R.id.txtWeatherCondition, getTextColor("weatherConditionColor"));
                            views.setTextColor(R.id.txtHi, getTextColor("hiColor"));
                            views.setTextColor(R.id.txtHiLoSep, Color.WHITE);
                            views.setTextColor(R.id.txtLo, getTextColor("loColor"));

                            // These fields are cleared first, so any field left unfilled below,
                            // such as txtDegrees when there are no current conditions, goes out
                            // empty.
                            views.setTextViewText(R.id.txtDegrees, "");
                            views.setTextViewText(R.id.txtWeatherCondition, "");
                            views.setTextViewText(R.id.txtHi, "");
                            views.setTextViewText(R.id.txtLo, "");

                            String condition;

                            // The condition text comes from forecast day 0 when there are no
                            // current conditions or their condition is UNAVAILABLE; otherwise it
                            // comes from the current condition.
                            if (wd.getCurrentConditions() == null) {
                                condition = WeatherTexts.getConditionText(this.context, wd.getForecastDay(0).conditionText, isDay);
                            } else {
                                if (wd.getCurrentConditions().condition == WeatherCondition.UNAVAILABLE) {
                                    condition = WeatherTexts.getConditionText(this.context, wd.getForecastDay(0).conditionText, isDay);
                                } else {
                                    condition = WeatherTexts.getConditionName(this.context, wd.getCurrentConditions().condition, isDay);
                                }
                            }
                            views.setTextViewText(R.id.txtWeatherCondition, condition);

                            // The high, the low and the current temperature are converted with
                            // NetworkChecker.isMetric.
                            boolean useMetric = NetworkChecker.isMetric();
                            int hi = TemperatureUtils.convert(wd.getForecastDay(0).highTemperature, useMetric);
                            int lo = TemperatureUtils.convert(wd.getForecastDay(0).lowTemperature, useMetric);
                            // Without current conditions only the forecast's high and low show.
                            if (wd.getCurrentConditions() != null) {
                                // The current reading widens the forecast range when it falls
                                // outside it: a forecast of 20/12 with 23 now shows a high of 23.
                                int currentTemperature = TemperatureUtils.convert(wd.getCurrentConditions().temperature, useMetric);

                                // adjust hi/low for current temp just in case
                                if (currentTemperature < lo) {
                                    lo = currentTemperature;
                                }
                                if (currentTemperature > hi) {
                                    hi = currentTemperature;
                                }
                                views.setTextViewText(R.id.txtDegrees, "" + currentTemperature + "\u00b0");
                            }

                            views.setTextViewText(R.id.txtHi, "" + hi + "\u00b0");
                            views.setTextViewText(R.id.txtLo, "" + lo + "\u00b0");

                            String weatherConditionText = wd.getCurrentConditions() == null ? null : wd.getCurrentConditions().conditionText;

                            if (weatherConditionText == null) {
                                weatherConditionText = wd.getForecastDay(0).description;
                            }
                            if (weatherConditionText.trim().equals("") ||
                                    weatherConditionText.trim().toLowerCase().contains("available")) {
                                weatherConditionText = wd.getForecastDay(0).description;
                            }

                            String weatherIconText = weatherConditionText;

                            if (weatherIconText.trim().equals("")) {
                                weatherIconText = wd.getForecastDay(0).conditionText;
                            }
                            int weatherIconId = 0;

                            // The icon follows the same rule as the condition text, passing
                            // location 0's coordinates and time zone.
                            if (wd.getCurrentConditions() == null) {
                                weatherIconId = WeatherIcons.getIconForText(wd.getForecastDay(0).conditionText, latitude, longitude, tz);
                            } else {
                                if (wd.getCurrentConditions().condition == WeatherCondition.UNAVAILABLE) {
                                    weatherIconId = WeatherIcons.getIconForText(wd.getForecastDay(0).conditionText, latitude, longitude, tz);
                                } else {
                                    weatherIconId = WeatherIcons.getIconForCondition(wd.getCurrentConditions().condition, latitude, longitude, tz);
                                }
                            }
                            views.setImageViewResource(R.id.imgCurrentWeather, weatherIconId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // battery information
                if (!AppState.preferences.getBoolean("displayBatteryLevel", false)) {
                    views.setViewVisibility(R.id.batteryIconLayout, View.GONE);
                } else {
                    LogUtils.appendLog(">>>>> Getting battery information...");
                    BatteryInfo bi = getBatteryInfo();
                    // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
                    // without registering anything. The level is scaled to the battery scale: 45
                    // on a scale of 50 gives 90 before MathUtils.normalize, and missing extras
                    // default to 50 out of 100.
                    Intent batteryStatus = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    bi.level = MathUtils.normalize(100 * level / scale);
                    bi.temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                    views.setViewVisibility(R.id.batteryIconLayout, View.VISIBLE);

                    // A level at or below battery_level_low, which defaults to 30, gets the
                    // low-battery color.
                    if (getBatteryInfo().level <= AppState.preferences.getInt("battery_level_low", 30)) {
                        views.setTextColor(R.id.txtBatteryLevel, this.context.getResources().getColor(R.color.ColorBatteryLow));
                    } else {
                        views.setTextColor(R.id.txtBatteryLevel, this.context.getResources().getColor(R.color.ColorBatteryOK));
                    }

                    views.setTextViewText(R.id.txtBatteryLevel, "" + getBatteryInfo().level);
                }

                boolean clicksEnabled = false;

                Context ctx = AppState.appContext;
                // Below Android 4.2, click actions are always set. On later versions they are set
                // only when the keyguard, read through AppState.appContext, is not in restricted
                // input mode.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    clicksEnabled = true;
                } else {
                    KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
                    if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                        clicksEnabled = true;
                    }
                }

                // set click actions unless the lock screen is shown
                if (clicksEnabled) {
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.imgHours, "com.zalrotra.arabdigitalclockweather.HOURS_CLICKED");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.imgMinutes, "com.zalrotra.arabdigitalclockweather.MINUTES_CLICKED");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.weekdayLayout, "com.zalrotra.arabdigitalclockweather.WEEKDAY_CLICKED");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.dateLayout, "com.zalrotra.arabdigitalclockweather.MONTH_CLICKED");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.txtLocation, "com.zalrotra.arabdigitalclockweather.LOCATION_CLICKED");

                    // The main layout gets a tap action only when useDefaultMinutesAction is off.
                    // Both weather views send the same WEATHER_FORECAST action.
                    if (!AppState.preferences.getBoolean("useDefaultMinutesAction", true)) {
                        ClockWidgetUpdater.setClickAction(this.context, views, R.id.mainLayout, "com.zalrotra.arabdigitalclockweather._MAIN_LAYOUT_CLICKED");
                    }
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.txtDegrees, "com.zalrotra.arabdigitalclockweather.TEMPERATURE_CLICKED");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.weatherForecastIcon, "com.zalrotra.arabdigitalclockweather.WEATHER_FORECAST");
                    ClockWidgetUpdater.setClickAction(this.context, views, R.id.imgCurrentWeather, "com.zalrotra.arabdigitalclockweather.WEATHER_FORECAST");
                }

                LogUtils.appendLog("---- calling updateAppWidget...");

                appWidgetManager.updateAppWidget(widgetId, views);

                // After the push, the digit bitmaps are recycled and set to null, so the next
                // update creates new ones; a bitmap that is already null throws here, and the
                // exception is only printed.
                try {
                    hoursBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hoursBitmap = null;
                try {
                    minutesBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                minutesBitmap = null;
                try {
                    separatorBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                separatorBitmap = null;

                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
