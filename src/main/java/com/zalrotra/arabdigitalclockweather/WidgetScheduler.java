/*
 * Sets up shared widget state once, arms a repeating one-minute tick alarm, watches screen on and
 * off, and decides when a weather request may go out. The weather and widget paths read state that
 * initWidgetStaticFields fills in, such as AppState.preferences and AppState.locationData. A
 * weather request passes through checkForWeatherUpdate, then updateWeather, then WeatherRequester,
 * and each step can stop it: network policy, refresh period, a 10-second debounce, the night
 * window with the screen off, and a 15-minute minimum since the last update. Widget redraws are
 * requested by starting UpdateService with an update intent.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;

import com.zalrotra.arabdigitalclockweather.receivers.HourAlarmScheduler;
import com.zalrotra.arabdigitalclockweather.receivers.ScreenReceiver;
import com.zalrotra.arabdigitalclockweather.services.UpdateService;
import com.zalrotra.arabdigitalclockweather.skinning.themes.ThemeUtils;
import com.zalrotra.arabdigitalclockweather.utilities.AppSettings;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.arabdigitalclockweather.utilities.VersionUpgrader;
import com.zalrotra.location.Locations;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.weather.WeatherData;
import com.zalrotra.weather.WeatherRequester;

import java.util.Calendar;

public final class WidgetScheduler {
    /**
     * Time of the last updateWeather call that got past its debounce; updateWeather reads and
     * replaces it under weatherLock.
     */
    public static Calendar lastWeatherCheck = Calendar.getInstance();
    public static Calendar lastTick = Calendar.getInstance();
    /**
     * Serializes initWidgetStaticFields so two callers cannot both build the shared state.
     */
    private static Object widgetLock = new Object();
    static Object weatherLock = new Object();
    /**
     * Registered screen receiver, or null when none is registered; it stops startScreenMonitor
     * from registering twice and tells stopScreenMonitor what to unregister.
     */
    static BroadcastReceiver screenReceiver = null;

    /**
     * Whole seconds from the given time to now, truncated by the long division, so 90.9 seconds
     * ago gives 90; a time in the future gives a negative value.
     */
    public static int secondsSince(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        return (int) ((now.getTimeInMillis() - calendar.getTimeInMillis()) / 1000L);
    }

    public static void startTicking(Context context) {
        LogUtils.appendLog("[tic] start ticking");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first tick falls on the next whole minute: 10:15:42.300 becomes 10:16:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);
        Intent intent = new Intent("com.zalrotra.dig.ACTION_TIME_TICK");
        // RTC does not wake the device, and the interval is one minute. Because the request code
        // and action stay the same, calling this again replaces the existing alarm instead of
        // adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000L, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Asks UpdateService to redraw one widget. The id also goes in as a one-element array under
     * EXTRA_WIDGET_IDS, the same array shape that sendUpdateBroadcast uses for all widgets, and id
     * and size are written under both the prefixed keys and the short keys.
     */
    public static void sendWidgetUpdate(Context context, int widgetId, int widgetSize) {
        LogUtils.appendLog("[wdg] Broadcasting UPDATE intent");
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.zalrotra.dig.ACTION_UPDATE");
        intent.putExtra("com.zalrotra.arabdigitalclockweather.EXTRA_WIDGET_IDS", new int[]{widgetId});
        intent.putExtra("com.zalrotra.arabdigitalclockweather.WIDGET_SIZE", widgetSize);
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("widget_size", widgetSize);
        context.startService(intent);
    }

    /**
     * Sends a weather request only when every gate passes, in this order: no other call in the
     * last 10 seconds, not night-time with the screen off, and more than 15 minutes since
     * AppState.lastUpdateTime.
     */
    public static void updateWeather(String caller) {
        boolean canUpdate = true;
        // Check and timestamp update share one lock so two threads arriving together cannot both
        // pass. The timestamp is set even when a later gate stops the request, so a blocked call
        // still opens a new window. Example: with calls at 0 s, 8 s and 11 s, the call at 8 s
        // returns because 8 <= 10, and the call at 11 s goes on.
        synchronized (weatherLock) {
            if (secondsSince(lastWeatherCheck) <= 10) {
                LogUtils.appendLog("[upd] Weather check time since last tick = " + secondsSince(lastWeatherCheck) + ", exiting...");
                return;
            }
            lastWeatherCheck = Calendar.getInstance();
        }
        LogUtils.appendLog("[upd] updateWeather, nightTime = " + isNightTime());
        // Updates are skipped only while the screen is off inside the night window.
        if (isNightTime() && AppState.screenOff) {
            canUpdate = false;
        }

        if (canUpdate) {
            LogUtils.appendLog("[upd] Checking to update weather...");

            // 900000 ms is 15 minutes. Example: an update 20 minutes old passes (1200000 >
            // 900000), and one 14 minutes old does not.
            if (Calendar.getInstance().getTimeInMillis() - AppState.lastUpdateTime > 900000) {
                LogUtils.appendLog("[upd] Requesting weather.");
                WeatherRequester.requestWeather(null, -1, caller, false);
            } else {
                LogUtils.appendLog("[upd] Not requesting weather.");
            }
        } else {
            LogUtils.appendLog("[upd] canUpdate is false, not updating...");
        }
    }

    // True between 4:00 and 5:59 when the WUN server is selected
    private static boolean isNightTime() {
        if (AppSettings.getWeatherServer() != WeatherData.WUN) {
            return false;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour > 3 && hour < 6;
    }

    /**
     * Everything runs only while AppState.widgetUpdater is null. widgetUpdater is assigned near
     * the end, so an exception earlier leaves it null and the next call starts again from the top.
     * Exceptions are printed and not rethrown.
     */
    public static void initWidgetStaticFields(Context context) {
        synchronized (widgetLock) {
            try {
                if (AppState.widgetUpdater == null) {
                    // Preferences have to exist first, because the hour alarm, the logging flag,
                    // the GPS choice and the version upgrade below all read them.
                    if (AppState.preferences == null) {
                        AppState.preferences = new Prefs(context, "com.zalrotra.arabdigitalclockweather");
                    }

                    // isTablet needs both the isTablet resource flag and a screen size class of
                    // large or bigger.
                    AppState.isTablet = context.getResources().getBoolean(R.bool.isTablet) &&
                            (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

                    // appendLog writes nothing until AppState.logActivity is set a few lines
                    // below, so this line is recorded only if logActivity was already true.
                    LogUtils.appendLog("[wdg] Creating widget static fields");
                    AppState.appContext = context;

                    // Arms or cancels the hourly alarm to match the playHourSound preference
                    // whenever this setup runs.
                    if (AppState.preferences.getBoolean("playHourSound", false)) {
                        HourAlarmScheduler.startHourAlarm(context);
                    } else {
                        HourAlarmScheduler.stopHourAlarm(context);
                    }

                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // isInteractive exists from API 20 on, and older versions use isScreenOn. In
                    // both cases screenOff becomes true when the screen is off.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        AppState.screenOff = !powerManager.isScreenOn();
                    } else {
                        AppState.screenOff = !powerManager.isInteractive();
                    }

                    AppState.logActivity = AppState.preferences.getBoolean("logActivity", false);
                    com.zalrotra.weather.base.AppSettings.setInstance(AppState.getWeatherProvider("WidgetUtils"));
                    // Placed after preferences are loaded because upgradeIfNeeded reads and writes
                    // them.
                    VersionUpgrader.upgradeIfNeeded(context);
                    // Theme lookup order is: a theme already in memory, then the copy saved under
                    // theme_data, then the package's default theme. The default theme is saved
                    // under theme_data so that later starts find it there.
                    if (AppState.theme == null) {
                        AppState.theme = ThemeUtils.loadSavedTheme("theme_data");
                        if (AppState.theme == null) {
                            AppState.theme = ThemeUtils.loadTheme(context, "com.zalrotra.arabdigitalclockweather");
                            if (AppState.theme != null) {
                                ThemeUtils.saveTheme(AppState.theme, "theme_data");
                            }
                        }
                    }
                    // An existing Locations object is refreshed instead of being replaced.
                    if (AppState.locationData == null) {
                        LogUtils.appendLog("[wdg] createWidgetStaticFields, creating MyLocation");
                        AppState.locationData = new Locations(context, AppState.preferences.getBoolean("useGpsLocation", false));
                    } else {
                        AppState.locationData.refresh();
                    }

                    if (AppState.widgetUpdater == null) {
                        AppState.widgetUpdater = new ClockWidgetUpdater(context);
                    }
                    // lastWeatherCheck starts at class-load time. Moving it back 15 seconds puts
                    // it beyond the 10-second debounce in updateWeather, so the first weather
                    // request after setup is not dropped.
                    lastWeatherCheck.add(Calendar.SECOND, -15);
                    startScreenMonitor(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers ScreenReceiver for screen on, screen off and user present on the application
     * context, so the registration is not tied to the caller's lifetime. A non-null screenReceiver
     * means one is already registered, and the call then does nothing.
     */
    public static void startScreenMonitor(Context context) {
        LogUtils.appendLog("[scn] starting screen monitor service");
        if (screenReceiver != null) {
            LogUtils.appendLog("[scn] screenMontor is not null, not creating...");
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        screenReceiver = new ScreenReceiver();
        context.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver and clears the field. If unregistering throws, the exception is
     * printed and screenReceiver keeps its value.
     */
    public static void stopScreenMonitor(Context context) {
        LogUtils.appendLog("[scn] stopping screen monitor service");
        try {
            if (screenReceiver != null) {
                context.getApplicationContext().unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
}
    }

    /**
     * Asks UpdateService to redraw every placed Widget with a single intent carrying the full id
     * array. widget_id is 0 and the size is the fixed value 42 under both keys. When no widgets
     * are placed, no service is started.
     */
    public static void sendUpdateBroadcast(Context context) {
        LogUtils.appendLog("[wdg] Broadcasting UPDATE intent");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        LogUtils.appendLog("[wdg] Getting ids for " + Widget.class.getSimpleName());
        ComponentName provider = new ComponentName(context, Widget.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);

        if (widgetIds.length == 0) {
            LogUtils.appendLog("[wdg] No ids found, exiting...");
        } else {
            Intent intent = new Intent(context, UpdateService.class);
            intent.setAction("com.zalrotra.dig.ACTION_UPDATE");
            intent.putExtra("com.zalrotra.arabdigitalclockweather.EXTRA_WIDGET_IDS", widgetIds);
            intent.putExtra("com.zalrotra.arabdigitalclockweather.WIDGET_SIZE", 42);
            intent.putExtra("widget_id", 0);
            intent.putExtra("widget_size", 42);
            context.startService(intent);
        }
    }

    /**
     * Decides whether weather for location 0 is due and calls updateWeather if it is. Returns true
     * whenever updateWeather was called, even if that method's own gates then skip the request.
     * Returns false when updates are not allowed, nothing is due, or an exception occurred first.
     */
    public static boolean checkForWeatherUpdate(Context context) {
        boolean updateCalled = false;

        LogUtils.appendLog("[upd] Checking for weather update");
        if (AppSettings.isUpdateAllowed(context)) {
            // Any exception in here, including a non-numeric refreshPeriod preference, is logged
            // and the method returns whatever updateCalled holds at that point.
            try {
                // If location 0 has no weather data yet, an update is always requested, with no
                // refresh-period check.
                if (Locations.list.getLocation(0).weatherData == null) {
                    LogUtils.appendLog("[upd] weatherData is null, updating weather");
                    updateWeather("checkForWeatherUpdate");
                    updateCalled = true;
                } else {
                    // refreshPeriod is in minutes, with a default of 180. A value of 0 or less
                    // turns off periodic refresh unless forceWeatherUpdate is set. Example: with 180,
                    // an update 200 minutes old triggers a refresh.
                    int refreshPeriod = Integer.parseInt(AppState.preferences.getString("refreshPeriod", "180"));
                    if (refreshPeriod > 0 || AppState.forceWeatherUpdate) {
                        // Counted in whole minutes, so an update 179 min 59 s old counts as 179
                        // and is not yet due under a period of 180.
                        int minsSinceLastUpdate = secondsSince(Locations.list.getLocation(0).weatherData.getUpdateTime()) / 60;
                        com.zalrotra.weather.base.AppSettings.getInstance().log("[upd] minsSinceLastUpdate (refreshperiod) = " + minsSinceLastUpdate + "(" + refreshPeriod + ")");
                        if ((refreshPeriod > 0 && minsSinceLastUpdate >= refreshPeriod) || AppState.forceWeatherUpdate) {
                            LogUtils.appendLog("[upd] calling updateWeather");
                            updateWeather("[upd] checkForWeatherUpdate");
                            updateCalled = true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            LogUtils.appendLog("[upd] No internet access...");
        }
        return updateCalled;
    }

    /**
     * True when no Widget instance is placed; an empty id array gives true.
     */
    public static boolean hasNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, Widget.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);
        LogUtils.appendLog("4x2_c - length: " + widgetIds.length);
        return widgetIds.length <= 0;
    }
}
