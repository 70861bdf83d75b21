/*
 * Runs one-time preference and file migrations when the installed version code differs from the
 * one stored in preferences, then stores the installed code so the work is not repeated. Any
 * difference in code, higher or lower, clears both log files and resets the screenOff preference.
 * The numbered steps run only when the stored code is above 1, so a fresh install, which reads the
 * default of 1, skips them.
 */
package com.zalrotra.arabdigitalclockweather.utilities;

import android.content.Context;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.utilities.VersionUtils;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.alerts.ConditionList;
import com.zalrotra.weather.alerts.AlertConditions;
import com.zalrotra.weather.utilities.FileUtils;

import java.io.File;

public final class VersionUpgrader {
    public static void upgradeIfNeeded(Context c) {
        try {
            // The default of 1 stands for no stored code.
            int curVersionCode = AppState.preferences.getInt("appVersionCode", 1);
            int newVersionCode = VersionUtils.getVersionCode(c);

            LogUtils.appendLog("checkVersion " + curVersionCode + " / " + newVersionCode);
            if (curVersionCode != newVersionCode) {
                LogUtils.appendLog("New version... upgrading...");
                try {
                    File logFile = LogUtils.getLogFile();
                    if (logFile.exists()) {
                        LogUtils.appendLog("Clearing log.");
                        logFile.delete();
                    }
                    File logbFile = LogUtils.getBackupLogFile();
                    if (logbFile.exists()) {
                        LogUtils.appendLog("Clearing log b.");
                        logbFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppState.preferences.putBoolean("screenOff", false);

                if (curVersionCode > 1) {
                    LogUtils.appendLog(">>>>>>> In UpdateVersion, curVersionCode = " + newVersionCode);

                    // Every step above the stored code runs, in order. Upgrading from 100 applies
                    // them all.
                    if (curVersionCode < 101) {
                        LogUtils.appendLog("Updating to version 101...");
                        // Sets the server to code 1, which getWeatherServer maps to OWM.
                        AppState.preferences.putString("weatherServer", "1");
                        AppState.preferences.putBoolean("displayLocationTime", false);
                    }
                    if (curVersionCode < 102) {
                        LogUtils.appendLog("Updating to version 102...");
                        // Deletes the files in the app directory that FileUtils.deleteFiles
                        // selects for gtz.
                        FileUtils.deleteFiles(new File(AppSettings.getAppDir()), "gtz");
                    }
                    if (curVersionCode < 105) {
                        LogUtils.appendLog("Updating to version 105...");
                        String key = "dailyForecastDateFormat";
                        String def = "M/d";
                        String dateFormat = AppState.preferences.getString(key, def);
                        // Any date format other than these six month and day orders is reset to
                        // M/d.
                        if (!(dateFormat.equals("M/d") || dateFormat.equals("d/M") || dateFormat.equals("M.d") || dateFormat.equals("d.M") || dateFormat.equals("M-d") || dateFormat.equals("d-M"))) {
                            AppState.preferences.putString(key, def);
                        }
                    }
                    if (curVersionCode < 110) {
                        LogUtils.appendLog("Updating to version 110...");
                        // weather server, foreca
                        if (AppState.preferences.getString("weatherServer", AppSettings.getDefaultServerCode()).equals("2")) {
                            AppState.preferences.putString("weatherServer", AppSettings.getDefaultServerCode());
                        }
                    }
                    if (curVersionCode < 124) {
                        // update weather condition list
                        migrateConditionPrefs(c);
                    }

                }
            }
            // Written even when no step ran. It is skipped only if an exception escapes the steps,
            // in which case the whole upgrade runs again on the next start.
            AppState.preferences.putInt("appVersionCode", newVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets each alert condition's visibility preference: the condition codes listed below are
     * hidden and every other one is shown. A key that fails to parse is treated as 0. The result
     * is always true.
     */
    private static boolean migrateConditionPrefs(Context ctx) {
        ConditionList conditions = AlertConditions.getConditions(ctx);
        for (int i = 0; i < conditions.getCount(); i++) {
            int intValue = 0;
            try {
                intValue = Integer.parseInt(conditions.getKey(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            boolean show = true;
            if (intValue == WeatherCondition.UNAVAILABLE.code ||
                    intValue == WeatherCondition.CLOUDS_CLEAR.code ||
                    intValue == WeatherCondition.CLOUDS_PARTLY_SUNNY.code ||
                    intValue == WeatherCondition.CLOUDS_SUNNY.code ||
                    intValue == WeatherCondition.CLOUDS_PARTLY_CLOUDY.code ||
                    intValue == WeatherCondition.CLOUDS_MOSTLY_CLOUDY.code ||
                    intValue == WeatherCondition.CLOUDS_MOSTLY_SUNNY.code ||
                    intValue == WeatherCondition.CLOUDS_OVERCAST.code ||
                    intValue == WeatherCondition.CLOUDS_CLOUDY.code ||
                    intValue == WeatherCondition.CLOUDS_VERY_CLOUDY.code ||
                    intValue == WeatherCondition.CLOUDS_FAIR.code ||
                    intValue == WeatherCondition.RAIN_SHOWERS_CLEAR.code ||
                    intValue == WeatherCondition.OTHER_WINDY.code ||
                    intValue == WeatherCondition.OTHER_COOL.code ||
                    intValue == WeatherCondition.OTHER_MILD.code ||
                    intValue == WeatherCondition.OTHER_WARM.code ||
                    intValue == WeatherCondition.OTHER_BEAUTIFUL.code ||
                    intValue == WeatherCondition.OTHER_BREEZY.code ||
                    intValue == WeatherCondition.OTHER_HUMID.code ||
                    intValue == WeatherCondition.OTHER_DRY.code) {
                show = false;
            }

            // The preference key is built from the parsed number, not from the list's own key
            // string.
            String key = AlertConditions.getKey(intValue);
            AppState.preferences.putBoolean(key, show);
        }
        return true;
    }
}
