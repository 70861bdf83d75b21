package com.zalrotra.arabdigitalclockweather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalrotra.arabdigitalclockweather.services.UpdateService;
import com.zalrotra.location.Locations;
import com.zalrotra.weather.WeatherCallback;
import com.zalrotra.weather.WeatherRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the app's static state is cleared before each test (Robolectric keeps static
 * fields between tests), and helpers run the components the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected com.sun.net.httpserver.HttpServer server;
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        AppState.widgetUpdater = null;
        AppState.preferences = null;
        AppState.theme = null;
        AppState.locationData = null;
        AppState.locationIndex = 0;
        AppState.lastWifiStatus = 0;
        AppState.manualRequest = false;
        AppState.lastUpdateTime = 0;
        Locations.list = null;
        WidgetScheduler.screenReceiver = null;
        WidgetScheduler.lastWeatherCheck.add(Calendar.SECOND, -60);
        WidgetScheduler.lastTick.add(Calendar.SECOND, -60);
    }

    @After
    public void restore() {
        TimeZone.setDefault(deviceZone);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the weather server stand-in on a free port and points the app's setting at it. */
    protected void startWeatherServer() throws Exception {
        // The stand-in lives in the default package, so it is reached by name.
        server = (com.sun.net.httpserver.HttpServer) Class.forName("WeatherServer")
                .getMethod("start", File.class, int.class).invoke(null, new File("stubs/data"), 0);
        WidgetScheduler.initWidgetStaticFields(app);
        AppState.preferences.putString("weatherServerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Moves the device's zone so that the local time now reads hour:minute:00. */
    protected void setLocalTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        long wanted = (hour * 60L + minute) * 60000;
        long offset = ((wanted - now % 86400000) % 86400000 + 86400000 + 43200000) % 86400000 - 43200000;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Asks for location 0's weather and waits for the answer; true when it arrived. */
    protected boolean fetchWeather() throws InterruptedException {
        final Boolean[] received = {null};
        WeatherRequester.requestWeather(new WeatherCallback() {
            @Override
            public void onWeatherReceived(Context context, boolean receivedData, int error) {
                received[0] = receivedData;
            }
        }, 0, "test", true);
        waitFor(() -> received[0] != null);
        return received[0];
    }

    /** Places a widget: Android calls the provider's onUpdate. Returns the widget id. */
    protected int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.clock_flip_01);
    }

    /** Runs every service start that is waiting, as the IntentService worker would. */
    protected void runStartedServices() throws Exception {
        Method handle = UpdateService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            handle.invoke(Robolectric.buildService(UpdateService.class, intent).create().get(), intent);
        }
    }

    protected View widgetView(int widgetId) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        return widgets.getViewFor(widgetId);
    }
}
