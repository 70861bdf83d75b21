/*
 * Routes taps on the widget. Each click action opens the settings screen, the default alarm app, a
 * user-chosen app component, a manual weather refresh or the forecast view, and background and
 * location taps are ignored. The component targets, and the choice between default and custom
 * behaviour, come from preferences. For that reason AppState's static fields are filled before any
 * branch reads them. Launch failures are caught and then printed, logged or shown as a toast.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.arabdigitalclockweather.preferences.PreferencesActivity;
import com.zalrotra.utilities.AlarmAppLauncher;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.weather.WeatherRequester;
import com.zalrotra.weather.util.ForecastViewType;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

public class WidgetBroadcastReceiver extends BroadcastReceiver {

    public static int clickCounter = 0;

    private String[] launchArgs = null;

    /**
     * An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also
     * clears any task already holding the settings activity, so the screen opens fresh.
     */
    private void launchPreferences(Context context) {
        try {
            Intent launchIntent = new Intent(context,
                    PreferencesActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts the named activity as a launcher MAIN entry. If starting fails, a toast names the
     * class and the exception is logged, unless the class name is empty. An unset click target,
     * where both preferences default to "", therefore fails without any message.
     */
    private void launchComponent(Context context, String packageName, String className) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ComponentName cn = new ComponentName(packageName, className);

        try {
            mainIntent.setComponent(cn);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } catch (Exception e) {
            if (!className.equals("")) {

                String s = context.getResources().getString(R.string.msg_error_launching_application);
                LogUtils.showToast(context, String.format(s, className));
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.appendLog("WidgetBroadcastReceiver.onReceive, " + intent.getAction());

        // Every branch below reads AppState.preferences, so the static fields are filled first
        // when they are still empty.
        if (AppState.preferences == null) {
            WidgetScheduler.initWidgetStaticFields(context);
        }

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.CONFIGURE")) {
                launchPreferences(context);
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.CONFIGURE")) {
                launchPreferences(context);
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.HOURS_CLICKED")) {
                // The default alarm app is the normal target. Only when useDefaultAlarmApplication
                // is switched off does the tap open the stored hourClick package and class.
                if (AppState.preferences.getBoolean("useDefaultAlarmApplication", true)) {
                    AlarmAppLauncher.launchDefault(context);
                } else {
                    launchComponent(context, AppState.preferences.getString("hourClickPackageName", ""),
                            AppState.preferences.getString("hourClickClassName", ""));
                }
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather._MAIN_LAYOUT_CLICKED")) {
                launchPreferences(context);
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.WEEKDAY_CLICKED")) {
                // Weekday and month taps have no default target. With no stored component, they
                // end in launchComponent's silent failure for an empty class name.
                launchComponent(context, AppState.preferences.getString("weekdayClickPackageName", ""),
                        AppState.preferences.getString("weekdayClickClassName", ""));
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.MONTH_CLICKED")) {
                launchComponent(context, AppState.preferences.getString("monthClickPackageName", ""),
                        AppState.preferences.getString("monthClickClassName", ""));
            } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.MINUTES_CLICKED")) {
                // Minutes taps open the settings screen by default, or the stored component when
                // useDefaultMinutesAction is off.
                if (AppState.preferences.getBoolean("useDefaultMinutesAction", true)) {
                    launchPreferences(context);
                } else {
                    launchComponent(context, AppState.preferences.getString("minutesClickPackageName", ""),
                            AppState.preferences.getString("minutesClickClassName", ""));
                }
            } else if (!intent.getAction().equals("com.zalrotra.arabdigitalclockweather.BACKGROUND_CLICKED") &&
                    !intent.getAction().equals("com.zalrotra.arabdigitalclockweather.LOCATION_CLICKED")) {
                // background and location clicks are ignored
                if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.TEMPERATURE_CLICKED")) {
                    // Without a network, a toast says the weather cannot be updated. With a
                    // network, the request is made only while AppState.refreshCount is 0, so a tap
                    // while it is non-zero does nothing. manualRequest is set before the request,
                    // which passes no callback and true as its last argument.
                    try {
                        // check if there is any network connection
                        if (!NetworkUtils.isNetworkAvailable(context))
                        {
                            LogUtils.showToast(context, context.getResources().getString(R.string.msg_unable_to_update_weather));
                        } else if (AppState.refreshCount == 0) {
                            LogUtils.appendLog("---- requesting weather update..., setting manualRequest to true");
                            AppState.manualRequest = true;
                            WeatherRequester.requestWeather(null, -1, "WidgetBroadcastReceiver", true);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (intent.getAction().equals("com.zalrotra.arabdigitalclockweather.WEATHER_FORECAST")) {
                    // These taps always open the current forecast view. The view type is stored in
                    // AppState.forecastView and also sent as the forecast_type extra, together
                    // with the current location index.
                    ForecastViewType forecastView = ForecastViewType.CurrentForecast;

                    try {
                        Intent i = new Intent(context, WeatherForecastActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("location_index", AppState.locationIndex);
                        i.putExtra("forecast_type", forecastView.code);

                        AppState.forecastView = forecastView;
                        context.startActivity(i);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
