/*
 * Shared provider for the app's widget sizes; each subclass supplies its provider class and
 * layout. onUpdate sets up static state, starts the clock tick and the weather alarm, then draws
 * each given widget with the subclass layout. onReceive passes a copy of each listed clock,
 * weather, location, connectivity, time or locale broadcast to UpdateService, with the ids of all
 * widgets of this provider class. Any other action gets the standard provider handling.
 */
package com.zalrotra.arabdigitalclockweather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrotra.arabdigitalclockweather.receivers.WeatherAlarmScheduler;
import com.zalrotra.arabdigitalclockweather.services.UpdateService;

import java.util.Arrays;
import java.util.List;

/**
 * Widget provider: placing or updating widgets starts the clock and weather alarms and draws each
 * widget; the broadcasts UpdateService handles are passed on to it with this widget's ids.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Actions routed to UpdateService instead of AppWidgetProvider. A null action is not in this
     * list, so it falls through to super.onReceive.
     */
    private static final List<String> SERVICE_ACTIONS = Arrays.asList(
            "com.zalrotra.dig.ACTION_TIME_TICK", "com.zalrotra.dig.WEATHER_UPDATED",
            "com.zalrotra.dig.LOCATION_UPDATED", ConnectivityManager.CONNECTIVITY_ACTION,
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_LOCALE_CHANGED);

    public abstract Class getWidgetClass();

    public abstract int getLayoutId();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetScheduler.initWidgetStaticFields(context);
        WidgetScheduler.startTicking(context);
        WeatherAlarmScheduler.startWeatherAlarm(context, false);
        for (int id : appWidgetIds) {
            WidgetScheduler.sendWidgetUpdate(context, id, getLayoutId());
        }
    }

    @Override
    public void onDisabled(Context context) {
        WidgetScheduler.stopScreenMonitor(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SERVICE_ACTIONS.contains(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        // Copying the intent keeps its action and extras, and setComponent turns it into an
        // explicit service intent.
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context, UpdateService.class));
        // getAppWidgetIds looks up ids by getWidgetClass, so each subclass forwards only its own
        // widgets' ids.
        service.putExtra("com.zalrotra.arabdigitalclockweather.EXTRA_WIDGET_IDS",
                AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getWidgetClass())));
        context.startService(service);
    }
}
