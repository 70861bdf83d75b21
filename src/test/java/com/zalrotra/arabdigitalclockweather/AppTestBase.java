package com.zalrotra.arabdigitalclockweather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.zalrotra.arabdigitalclockweather.services.UpdateService;
import com.zalrotra.location.Locations;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the app's static state is cleared before each test (Robolectric keeps static
 * fields between tests), and helpers run the components the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected com.sun.net.httpserver.HttpServer server;

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        AppState.widgetUpdater = null;
        AppState.preferences = null;
        AppState.theme = null;
        AppState.locationData = null;
        AppState.locationIndex = 0;
        AppState.isAutoRefresh = false;
        AppState.lastUpdateTime = 0;
        Locations.list = null;
        WidgetScheduler.screenReceiver = null;
        WidgetScheduler.lastWeatherCheck.add(java.util.Calendar.SECOND, -60);
    }

    @After
    public void stopServer() {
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
