/*
 * Handles broadcast actions one at a time on the IntentService worker thread and turns each into a
 * widget redraw plus work specific to that action. Most branches redraw the widgets listed in the
 * EXTRA_WIDGET_IDS extra; when that array is empty, a general update broadcast goes out instead.
 * Clock ticks also check weather alerts at the top of the hour. Weather and location updates reset
 * AppState flags and may play a sound. Connectivity changes can request a location and a weather
 * freshness check. State is shared with the rest of the app through static fields on AppState and
 * WidgetScheduler.
 */
package com.zalrotra.arabdigitalclockweather.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.utilities.SoundPlayer;
import com.zalrotra.weather.alerts.ActivityLauncher;
import com.zalrotra.weather.WeatherKeys;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.Calendar;

public class UpdateService extends IntentService {

    final boolean enabled = false;

    public UpdateService (String name) {
        super(name);
    }
    
    public UpdateService() {
        super("UpdateService");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Redraws each given widget through AppState.widgetUpdater. An empty array instead hands off
	 * to WidgetScheduler.sendUpdateBroadcast.
	 */
	private void updateWidgets(Context context, int[] widgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (widgetIds.length > 0) {
			for (int i = 0; i < widgetIds.length; i++) {
				AppState.widgetUpdater.updateWidget(context, appWidgetManager, widgetIds[i]);
			}
		} else {
            WidgetScheduler.sendUpdateBroadcast(this);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) return;

        int[] widgetIds = intent.getIntArrayExtra("com.zalrotra.arabdigitalclockweather.EXTRA_WIDGET_IDS");

        // init variables
        WidgetScheduler.initWidgetStaticFields(this);

        // The static fields are initialised before any branch reads AppState. If no
        // AppWidgetManager is available, handling stops, since nothing could be drawn.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        if (appWidgetManager == null) return;

        String action = intent.getAction();
        LogUtils.appendLog("[svc] checkAction: " + action);
        // The service becomes the shared context; the connectivity branch later passes
        // AppState.appContext on to WidgetScheduler.
        AppState.appContext = this;

        if ("com.zalrotra.dig.ACTION_TIME_TICK".equals(action)) {
            updateWidgets(this, widgetIds);

            // Alerts are checked only during minute 0 of an hour. Requiring more than 50 seconds
            // since lastTick stops a second tick in that same minute from checking again, while
            // the next check an hour later passes easily.
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            if (currentMinute == 0) {
                if (WidgetScheduler.secondsSince(WidgetScheduler.lastTick) > 50) {
                    WidgetScheduler.lastTick = Calendar.getInstance();
                    ActivityLauncher.checkAlerts(this, WeatherForecastActivity.class);
                } else {
                    LogUtils.appendLog("[alr] " + "Alerts: time since last tick = " +
                        WidgetScheduler.secondsSince(WidgetScheduler.lastTick) + ", not checking...");
                }
            }
        } else if ("com.zalrotra.dig.ACTION_UPDATE".equals(action)) {
            updateWidgets(this, widgetIds);

        } else {
            AppState.getWeatherProvider("WidgetUtils");
            if ("com.zalrotra.dig.WEATHER_UPDATED".equals(action)) {

                // A missing extra counts as index 0.
                int locationIndex = intent.getIntExtra(WeatherKeys.EXTRA_LOCATION_INDEX, 0);
                // Only updates for the current location redraw widgets. For any other index,
                // AppState.manualRequest is left as it was.
                if (locationIndex == AppState.locationIndex) {

                    AppState.forceWeatherUpdate = false;
                    updateWidgets(this, widgetIds);

                    LogUtils.appendLog("[upd] got weather update intent, manualRequest = " + AppState.manualRequest);

                    // A sound is considered for every update when notifyOnWeatherUpdates is on, or
                    // only for user-requested updates when notifyOnManualUpdates is on.
                    if (AppState.preferences.getBoolean("notifyOnWeatherUpdates", false)
                            || (AppState.manualRequest && AppState.preferences.getBoolean("notifyOnManualUpdates", false))) {

                        long timeInMillis = Calendar.getInstance().getTimeInMillis();
                        long lastSoundMillis = AppState.preferences.getLong("lastSoundUpdate");
                        // Sounds are throttled to one a minute. If the last one was 45 seconds
                        // ago, nothing plays and the stored time is kept, so the next chance comes
                        // more than 15 seconds later. The time is stored even when the screen is
                        // off and nothing plays.
                        long seconds = (timeInMillis - lastSoundMillis) / 1000;

                        if (seconds > 60) {
                            AppState.preferences.putLong("lastSoundUpdate", timeInMillis);
                            if (!AppState.screenOff) {
                                // Playback is posted to the main looper rather than run on this
                                // worker thread, whose looper IntentService shuts down once its
                                // queued intents are handled.
                                Handler handler = new Handler(getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SoundPlayer.play(UpdateService.this, R.raw.weather_updated);
                                    }
                                });
                            }
                        }
                    }

                    // Reset only for the current location, after the sound decision above has read
                    // it.
                    AppState.manualRequest = false;
                }
            } else {
                AppState.getWeatherProvider("WidgetUtils");
                if ("com.zalrotra.dig.LOCATION_UPDATED".equals(action)) {

                    updateWidgets(this, widgetIds);

                    LogUtils.appendLog("[loc] locationUpdated, setting locationNeedsUpdate to false");
                    // Cleared before the weather refresh below is requested.
                    AppState.isUpdating = false;

                    boolean notifyOnLocationUpdates = AppState.preferences.getBoolean("notifyOnLocationUpdates", false);
                    if (notifyOnLocationUpdates) {
                        if (!AppState.screenOff) {
                            // Posted to the main looper, as for the weather sound.
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    SoundPlayer.play(UpdateService.this, R.raw.location_updated);
                                }
                            });
                        }
                    }

                    // update weather when location changes
                    WidgetScheduler.updateWeather("locationUpdated");

                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                    updateWidgets(this, widgetIds);

                    // refresh location if needed
                    int newStatus = NetworkUtils.getWifiStatus(this);
                    LogUtils.appendLog("[con] wifiStatus -> " + newStatus + ", prev status is " + AppState.lastWifiStatus);

                    // A request follows only when the Wi-Fi status differs from the last one seen.
                    // The new value is stored either way, but a change to -1 requests nothing.
                    boolean upd = false;
                    if (newStatus != AppState.lastWifiStatus) {
                        AppState.lastWifiStatus = newStatus;

                        if (newStatus != -1) {
                            upd = true;
                        }
                    }

                    if (upd) {
                        LogUtils.appendLog("[loc] requesting location update");
                        // Location is requested only when a network is available and useMyLocation
                        // is on, but the weather freshness check below runs whenever the status
                        // changed.
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            if (AppState.preferences.getBoolean("useMyLocation", false)) {
                                LogUtils.appendLog("[loc] Requesting location... " +
                                        "myLocation is " + (AppState.locationData == null ? "null" : "not null"));
                                AppState.locationData.requestLocationUpdate(null, "ClockService.checkConnectivity");
                            }
                        }
                        // check if weather is out of date and request an update if needed
                        WidgetScheduler.checkForWeatherUpdate(AppState.appContext);
                    }

                } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    // update all widgets
                    updateWidgets(this, widgetIds);

                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                    // The language is reset before the redraw so the widgets are drawn with it.
                    AppState.setDefaultLanguage(this);
                    updateWidgets(this, widgetIds);
                }
            }
        }

    }
}
