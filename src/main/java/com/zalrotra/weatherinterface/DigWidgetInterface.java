/*
 * Answers a shared weather module's callbacks for this widget from the app's global state. Most
 * getters read one named preference from AppState.preferences with a fixed default, and others
 * return AppState.appContext, storage directories or fixed broadcast action strings. The icon
 * methods map a WeatherCondition and a day/night flag to a drawable resource id, shifted by a
 * theme index or by the app version. The alert-task counter, the last condition and the updating
 * flag are kept in AppState or preferences, so they are shared with the rest of the app. Most
 * methods dereference AppState.preferences directly, so it must be set up before they run; only
 * getDateFormat, isWeatherAlertsEnabled and getBooleanSetting check it for null.
 */
package com.zalrotra.weatherinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.utilities.AppSettings;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.arabdigitalclockweather.utilities.VersionInfo;
import com.zalrotra.utilities.DrawableLoader;
import com.zalrotra.utilities.SoundPlayer;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherData;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.weather.base.WeatherInterface;

import java.io.File;
import java.util.Locale;

/**
 * Holds no mutable state of its own; every field is a constant, and all changing values live in
 * AppState.
 */
public final class DigWidgetInterface implements WeatherInterface {

    /**
     * The caller name is only logged under the "dcwwidget" tag, so the log shows which component
     * built this adapter.
     */
    public DigWidgetInterface(String caller) {
        Log.d("dcwwidget", "WeatherInterface created from "+caller);
    }

    private final String widgetPrefix = "DIG";

    private final int notificationId = 105;

    @Override
    public final void showForecastNotification(String contentText, boolean useCache) {
        // The subtitle and the last argument both follow useCache (1 for cache, 0 for server). Any
        // exception is caught and printed, so a failed notification never reaches the weather code
        // that asked for it.
        try {
            ForecastNotifier notifier = new ForecastNotifier();
            notifier.show(AppState.appContext, "Weather forecast",
                    useCache ? "Refresh weather (cache)" : "Refresh weather (server)",
                    contentText, useCache ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action strings are exposed through getters so that the sender and the receivers of a
     * broadcast use exactly the same name.
     */
    private final String weatherUpdatedAction = "com.zalrotra.dig.WEATHER_UPDATED";
    @Override
    public final String getWeatherUpdatedAction() {
        return weatherUpdatedAction;
    }

    private final String locationUpdatedAction = "com.zalrotra.dig.LOCATION_UPDATED";
    @Override
    public final String getLocationUpdatedAction() {
        return locationUpdatedAction;
    }

    /**
     * Action sent by broadcastPtrState; receivers read its boolean "enable" extra.
     */
    private final String ptrSetAction = "com.zalrotra.dig.weather.ptr.set";

    private final String pageLoadedAction = "com.zalrotra.dig.weather.page.loaded";

    private final String timeChangedAction = "com.zalrotra.dig.time.changed";
    @Override
    public final String getTimeChangedAction() {
        return timeChangedAction;
    }

    @Override
    public final File getStorageDir(String folderName) {
        // Context.getDir creates the folder inside the app's private storage if it does not exist
        // yet, so callers get a directory they can use.
        return AppState.appContext.getDir(folderName,
                Context.MODE_PRIVATE);
    }

    @Override
    public final File getWeatherStorageDir() {
        // Unlike getStorageDir, this path comes from AppSettings rather than from the private app
        // directory.
        return new File(AppSettings.getAppDir());
    }

    private final String lastConditionKey = "last_wa_condition";
    @Override
    public final WeatherCondition getLastWeatherCondition() {
        // The stored code is used directly as an index into values(), so this method and
        // setLastWeatherCondition agree only while each condition's code equals its position in
        // the enum. When nothing is stored, UNAVAILABLE.code is the default.
        return WeatherCondition.values()[AppState.preferences.getInt
                (lastConditionKey, WeatherCondition.UNAVAILABLE.code)];
    }

    @Override
    public final boolean isDisplayExtraWeatherInfo() {
        return AppState.preferences.getBoolean("displayExtraWeatherInfo", false);
    }

    @Override
    public final boolean isDisplayMoonPhase() {
        return AppState.preferences.getBoolean("displayMoonPhase", true);
    }

    @Override
    public final boolean isDisplayMoonPhaseIfDay() {
        return AppState.preferences.getBoolean("displayMoonPhaseIfDay", false);
    }

    @Override
    public final boolean isDisplayLocationTimezone() {
        return AppState.preferences.getBoolean("displayLocationTimezone", true);
    }

    @Override
    public final boolean isNotifyOnLocationChanges() {
        return AppState.preferences.getBoolean("notifyOnLocationChanges", false);
    }

    @Override
    public final boolean isUseGpsLocation() {
        return AppState.preferences.getBoolean("useGpsLocation", false);
    }

    @Override
    public final void saveSetting(String key, String value) {
        AppState.preferences.putString(key, value);
    }

    @Override
    public final int getConditionResource(WeatherCondition condition, boolean daylight) {
        // VersionInfo's version is turned into a zero-based theme index here, so version 3 selects
        // index 2 in ConditionIconMapper.
        int version = VersionInfo.getVersion();
        return ConditionIconMapper.getResourceId(version - 1, condition, daylight);
    }

    @Override
    public final Drawable getConditionDrawable(WeatherCondition condition, boolean daylight) {
        // The base icon is looked up at index 0 and then renamed. With version 3, this variable is
        // 2 and the suffix is formatTwoDigits(3).
        int version = VersionInfo.getVersion() - 1;
        int id = ConditionIconMapper.getResourceId(0, condition, daylight);
        // Android resource names have the form "package:type/entry", so the part after "/" is the
        // bare entry name.
        String resourceName = AppState.appContext.getResources().getResourceName(id);
        String[] nameParts = resourceName.split("/");
        String resIcon = nameParts[1];
        // replace the two-digit theme suffix of the base icon name
        String resIconNew = resIcon.substring(0, resIcon.length() - 2) + LogUtils.formatTwoDigits(version + 1);
        // The drawable is loaded by name from the separate theme package, so that package must
        // contain an entry with the rebuilt name.
        return DrawableLoader.getDrawable(AppState.appContext, resIconNew, "com.zalrotra.arabdigitalclockweather.theme01");
    }

    @Override
    public final boolean isUseMyLocation() {
        return AppState.preferences.getBoolean("useMyLocation", true);
    }

    @Override
    public final boolean isAppRunning() {
        return AppState.logActivity;
    }

    @Override
    public final int getConditionBackgroundIcon(WeatherCondition condition, boolean daylight) {
        // The theme index is stored as a string and parsed; a value that is not numeric throws
        // NumberFormatException. Each case below adds it to a base id minus one, so theme 1 yields
        // the base id itself and theme 3 yields base + 2. This relies on the themed variants
        // having consecutive ids right after each base drawable.
        int weatherThemeIndex = Integer.parseInt(AppState.preferences.getString("weatherBackgroundTheme", "1"));
        int result;
        int imgResId;

        switch (condition) {
            case CLOUDS_CLEAR:
            case CLOUDS_FAIR:
            case OTHER_BEAUTIFUL:
                imgResId = (daylight)? R.drawable.ic_cloud_day_clear - 1 : R.drawable.ic_cloud_night_clear - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case RAIN_CHANCE_OF_RAIN:
            case RAIN_SHOWERS_CLEAR:
                imgResId = (daylight)? R.drawable.ic_rain_day_clear - 1 : R.drawable.ic_rain_night_clear - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case CLOUDS_SUNNY:
                imgResId = (daylight)? R.drawable.ic_sunny_day - 1 : R.drawable.ic_sunny_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case CLOUDS_MOSTLY_SUNNY:
                imgResId = (daylight)? R.drawable.ic_mostly_sunny_day - 1 : R.drawable.ic_mostly_sunny_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case CLOUDS_PARTLY_CLOUDY:
                imgResId = (daylight)? R.drawable.ic_mostly_sunny_day - 1 : R.drawable.ic_mostly_sunny_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case CLOUDS_MOSTLY_CLOUDY:
            case CLOUDS_PARTLY_SUNNY:
                imgResId = (daylight)? R.drawable.ic_party_cloudy_day - 1 : R.drawable.ic_party_cloudy_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case EXTREME_TROPICAL_STORM:
            case STORM_CHANCE_OF_STORM:
            case THUNDERSTORM_CHANCE_OF_THUNDERSTORM:
                imgResId = (daylight)? R.drawable.ic_storm_day - 1 : R.drawable.ic_storm_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case RAIN_RAIN:
            case RAIN_SCATTERED_SHOWERS:
            case RAIN_SHOWERS:
            case RAIN_HEAVY_SHOWERS:
                imgResId = (daylight)? R.drawable.ic_partly_cloudy_day - 1 : R.drawable.ic_partly_cloudy_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case RAIN_DRIZZLE:
            case RAIN_LIGHT_RAIN:
                imgResId = (daylight)? R.drawable.ic_drizzle_day - 1 : R.drawable.ic_drizzle_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case SNOW_CHANCE_OF_SNOW:
                // The same literal id is used in both branches, so the daylight flag makes no
                // difference for this condition.
                imgResId = (daylight)? 2130837931 - 1 : 2130837931 - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case CLOUDS_CLOUDY:
            case CLOUDS_OVERCAST:
                imgResId = (daylight)? R.drawable.ic_cloudy_day - 1 : R.drawable.ic_cloudy_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case STORM_STORM:
            case THUNDERSTORM_THUNDERSTORM:
            case THUNDERSTORM_SCATTERED_THUNDERSTORMS:
                imgResId = (daylight)? R.drawable.ic_thunderstorm_day - 1 : R.drawable.ic_thunderstorm_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case ICE_SLEET:
                imgResId = (daylight)? R.drawable.ic_sleet_day - 1 : R.drawable.ic_sleet_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case SNOW_SNOW:
            case SNOW_HEAVY_SNOW:
            case SNOW_SNOW_SHOWERS:
            case SNOW_LIGHT_SNOW:
                imgResId = (daylight)? R.drawable.ic_snow_day - 1 : R.drawable.ic_snow_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case ICE_ICY:
            case ICE_HAIL:
            case SNOW_RAIN_AND_SNOW:
            case SNOW_FREEZING_DRIZZLE:
                imgResId = (daylight)? R.drawable.ic_freezing_rain_day - 1 : R.drawable.ic_freezing_rain_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_DUST:
            case OTHER_SANDSTORM:
                imgResId = (daylight)? R.drawable.ic_sand_day - 1 : R.drawable.ic_sand_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_FOG:
            case OTHER_HAZE:
                imgResId = (daylight)? R.drawable.ic_haze_day - 1 : R.drawable.ic_haze_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_MIST:
                imgResId = (daylight)? R.drawable.ic_mist_day - 1 : R.drawable.ic_mist_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_SMOKE:
                imgResId = (daylight)? R.drawable.ic_smoke_day - 1 : R.drawable.ic_smoke_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_FLURRIES:
                imgResId = (daylight)? R.drawable.ic_flurries_day - 1 : R.drawable.ic_flurries_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            case OTHER_WINDY:
                imgResId = (daylight)? R.drawable.ic_sand_day - 1 : R.drawable.ic_sand_night - 1;
                result = weatherThemeIndex + imgResId;
                break;
            default:
                // Conditions not listed above, such as UNAVAILABLE, use the bg_cloudy base with
                // the same theme offset.
                result = weatherThemeIndex + R.drawable.bg_cloudy - 1;
        }

        return result;
    }

    @Override
    public final String getWeatherLanguage() {
        // An empty stored value means the device locale's language code is used instead, e.g. "ar"
        // on an Arabic-locale device. Otherwise the stored value is read again and returned
        // unchanged.
        String weatherLanguage = AppState.preferences.getString("weatherLanguage", "");
        if (weatherLanguage.equals("")) {
            weatherLanguage = Locale.getDefault().getLanguage();
        } else {
            weatherLanguage = AppState.preferences.getString("weatherLanguage", "");
        }
        return weatherLanguage;
    }

    @Override
    public final String getFallbackLanguage() {
        // Fixed at "en" whatever the settings say.
        return "en";
    }

    @Override
    public final CharSequence getDateFormat() {
        if (AppState.preferences != null) {
            // Without preferences or a stored pattern, dates use "EEEE, MMMM dd", which gives a
            // full weekday name, full month name and two-digit day.
            return AppState.preferences.getString("dateFormat", "EEEE, MMMM dd");
        } else {
            return "EEEE, MMMM dd";
        }
    }

    @Override
    public final boolean isDisplay24HourTime() {
        return AppState.preferences.getBoolean("display24HourTime", false);
    }

    @Override
    public final boolean isWeatherAlertsEnabled() {
        if (AppState.preferences != null) {
            // Alerts count as off both when the preference is unset and when preferences are not
            // yet available.
            return AppState.preferences.getBoolean("weatherAlerts", false);
        } else {
            return false;
        }
    }

    @Override
    public final boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(AppState.appContext);
    }

    @Override
    public final boolean isNewIconsTheme() {
        String theme = AppState.preferences.getString("weatherIconsTheme", "1");
        // Theme numbers of 20 or more mark the new icon set: the default "1" gives false and "21"
        // gives true.
        return (Integer.parseInt(theme) >= 20);
    }

    @Override
    public final boolean isNewForecastLayout() {
        return AppState.preferences.getBoolean("newForecastLayout", true);
    }

    @Override
    public final void decrementAlertsTaskCount() {
        LogUtils.appendLog("--- Decrementing weatherAlertsAsyncTasks counter to " + (AppState.refreshCount - 1));
        // The guard keeps the counter from going below zero when decrements outnumber increments.
        if (AppState.alertsTaskCount > 0) {
            AppState.alertsTaskCount--;
        }
    }

    @Override
    public final int getAlertsTaskCount() {
        return AppState.alertsTaskCount;
    }

    @Override
    public final void incrementAlertsTaskCount() {
        LogUtils.appendLog("+++ Incrementing weatherAlertsAsyncTasks counter to " + (AppState.refreshCount + 1));
        // The increment has no upper limit; each call is meant to be matched by one
        // decrementAlertsTaskCount.
        AppState.alertsTaskCount++;
    }

    @Override
    public final String getStoragePath() {
        String appName = "arabdigitalclockweather";
        // The folder is placed directly under the external storage root.
        String path = Environment.getExternalStorageDirectory().toString() + "/" + appName;
        try {
            File files = new File(path);
            // A false result from mkdirs is not checked, so the subfolder path is returned in that
            // case too; only a thrown exception switches the result to the bare storage root.
            if (!files.exists()) {
                files.mkdirs();
            }
        } catch (Exception e) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    @Override
    public final void playLocationChangedSound() {
        // Reads the same key as isNotifyOnLocationChanges, so that single setting turns both the
        // notice and this sound on or off.
        if (AppState.preferences.getBoolean("notifyOnLocationChanges", false)) {
            SoundPlayer.play(AppState.appContext, R.raw.location_changed);
        }
    }

    @Override
    public final String getTemperatureUnit() {
        return AppState.preferences.getString("temperatureUnit", "F");
    }

    @Override
    public final String getWindSpeedUnit() {
        // Units are lowercased so that a stored "MPH" matches the default form "mph"; the
        // temperature unit above is returned as stored.
        return AppState.preferences.getString("windSpeedUnit", "mph").toLowerCase();
    }

    @Override
    public final String getPressureUnit() {
        return AppState.preferences.getString("pressureUnit", "atm").toLowerCase();
    }

    @Override
    public final String getVisibilityUnit() {
        return AppState.preferences.getString("visibilityUnit", "mi").toLowerCase();
    }

    @Override
    public final String getDailyForecastDateFormat() {
        return AppState.preferences.getString("dailyForecastDateFormat", "M/d");
    }

    @Override
    public final String getTimeFormat() {
        // Follows the same display24HourTime key as isDisplay24HourTime: 14:05 shows as "14:05" in
        // 24-hour mode and as "2:05 PM" otherwise.
        return AppState.preferences.getBoolean("display24HourTime", false) ? "HH:mm" : "h:mm a";
    }

    @Override
    public final Context getContext() {
        return AppState.appContext;
    }

    @Override
    public final WeatherData getWeatherData() {
        // Returns whichever weather server object AppSettings currently holds, so changing the
        // server setting changes the data source.
        return AppSettings.getWeatherServer();
    }

    @Override
    public final void broadcastPtrState(boolean enable) {
        Intent i = new Intent(ptrSetAction);
        i.putExtra("enable", enable);
        // The broadcast goes out through the application context, so any registered receiver gets
        // it, not only a running activity.
        AppState.appContext.sendBroadcast(i);
    }

    @Override
    public final void setLastWeatherCondition(WeatherCondition value) {
        // Writes the numeric code under the key that getLastWeatherCondition reads back as an
        // array index.
        AppState.preferences.putInt(lastConditionKey, value.code);
    }

    @Override
    public final Class getForecastActivityClass() {
        return WeatherForecastActivity.class;
    }

    @Override
    public final void logMessage(String message) {
        LogUtils.appendLog(message);
    }

    @Override
    public final boolean getBooleanSetting(String key) {
        // Returns false both when the key is missing and when preferences are not yet available,
        // so callers need no null check.
        return AppState.preferences != null && AppState.preferences.getBoolean(key, false);
    }

    @Override
    public final String getSetting(String key, String defValue) {
        return AppState.preferences.getString(key, defValue);
    }

    @Override
    public final void setDisplayExtraInfo(boolean display) {
         AppState.preferences.putBoolean("displayExtraWeatherInfo", display);
    }

    @Override
    public final void setUpdating(boolean updating) {
        // Stored in AppState so other parts of the app can see whether a weather refresh is in
        // progress.
        AppState.isUpdating = updating;
    }
}
