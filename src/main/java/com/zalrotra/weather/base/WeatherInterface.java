/*
 * Implemented by the app that hosts the weather code. AppSettings keeps one instance, and the
 * weather classes reach it through AppSettings.getInstance().getHost() or through AppSettings'
 * forwarding methods. ActivityLauncher uses the alerts switch, boolean settings and the last
 * condition. WeatherIcons uses the three condition art methods, and AppSettings forwards units,
 * context, logging and the scroll state.
 */
package com.zalrotra.weather.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherData;

import java.io.File;

/**
 * What the weather code needs from the app that hosts it: settings, actions, storage and icons.
 */
public interface WeatherInterface {
    void showForecastNotification(String contentText, boolean useCache);
    String getWeatherUpdatedAction();
    String getLocationUpdatedAction();
    String getTimeChangedAction();
    File getStorageDir(String folderName);
    File getWeatherStorageDir();
    /**
     * Paired with setLastWeatherCondition: ActivityLauncher.checkAlerts compares the current
     * condition against it and stores the new one just before notifying.
     */
    WeatherCondition getLastWeatherCondition();
    boolean isDisplayExtraWeatherInfo();
    boolean isDisplayMoonPhase();
    boolean isDisplayMoonPhaseIfDay();
    boolean isDisplayLocationTimezone();
    boolean isNotifyOnLocationChanges();
    boolean isUseGpsLocation();
    void saveSetting(String key, String value);
    /**
     * Each of the three art lookups takes daylight to choose between day and night art for the
     * same condition.
     */
    int getConditionResource(WeatherCondition condition, boolean daylight);
    Drawable getConditionDrawable(WeatherCondition condition, boolean daylight);
    boolean isUseMyLocation();
    boolean isAppRunning();
    int getConditionBackgroundIcon(WeatherCondition condition, boolean daylight);
    String getWeatherLanguage();
    String getFallbackLanguage();
    CharSequence getDateFormat();
    boolean isDisplay24HourTime();
    boolean isWeatherAlertsEnabled();
    boolean isConnected();
    boolean isNewIconsTheme();
    boolean isNewForecastLayout();
    void decrementAlertsTaskCount();
    int getAlertsTaskCount();
    void incrementAlertsTaskCount();
    String getStoragePath();
    void playLocationChangedSound();
    /**
     * These unit getters return the keys as stored. AppSettings reads the temperature key "c" as
     * Celsius and the visibility key "km" as metric rain.
     */
    String getTemperatureUnit();
    String getWindSpeedUnit();
    String getPressureUnit();
    String getVisibilityUnit();
    String getDailyForecastDateFormat();
    String getTimeFormat();
    Context getContext();
    WeatherData getWeatherData();
    /**
     * Receives the value passed to AppSettings.setScrollAtTop, i.e. whether the page is scrolled
     * to its top.
     */
    void broadcastPtrState(boolean enable);
    void setLastWeatherCondition(WeatherCondition value);
    Class getForecastActivityClass();
    void logMessage(String message);
    /**
     * Keys from AlertConditions.getKey, "weatherAlert_<code>", hold each condition's alert tick
     * here.
     */
    boolean getBooleanSetting(String key);
    String getSetting(String key, String defValue);
    void setDisplayExtraInfo(boolean display);
    void setUpdating(boolean updating);}
