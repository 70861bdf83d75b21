/*
 * Covers how location 0 gets set and how it reaches the widget. The sources are the device
 * position (network or GPS provider), the place search screen and the settings checkbox. deviceAt
 * gives Robolectric's location manager a last known fix, and the local weather server answers
 * place and weather requests. runStartedServices then runs the service starts the app queued.
 * name() reads location 0's name and condition() reads a widget's condition text.
 */
package com.zalrotra.arabdigitalclockweather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.preferences.PreferencesActivity;
import com.zalrotra.location.Locations;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weatherinterface.AddLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTestBase {

    /**
     * Grants both location permissions, then sets the provider's last known fix. A second call for
     * the same provider replaces the earlier fix.
     */
    private void deviceAt(String provider, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    private String name() {
        return Locations.list.getLocation(0).locationName;
    }

    private String condition(int widgetId) {
        return ((TextView) widgetView(widgetId).findViewById(R.id.txtWeatherCondition)).getText().toString();
    }

    @Test
    public void myLocationIsNamedStoredAndShown() throws Exception {
        // This fix lies in Riyadh; the name, zone and dust weather asserted below are what the
        // server returns for it.
        deviceAt(LocationManager.NETWORK_PROVIDER, 24.75, 46.65);
        startWeatherServer();
        // My location must be on for the network change below to ask for the device position.
        AppState.preferences.putBoolean("useMyLocation", true);
        // Placing a widget queues its first service start. It is run at once, so the starts that
        // follow come from the network change.
        int id = placeWidget();
        runStartedServices();

        // a change to wifi asks for the device's location
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is delivered on the main looper; idling lets the receiver act
        // and queue its service start.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        // The name is resolved in the background. Once it is set, the looper and queued services
        // run again so the widget redraws with it.
        waitFor(() -> name().equals("Riyadh"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        assertEquals("Riyadh", ((TextView) widgetView(id).findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("Asia/Riyadh", Locations.list.getLocation(0).timezone);
        // The stored latitude equals the device fix exactly.
        assertEquals(24.75, Locations.list.getLocation(0).latitude, 0);
        // the location update asks for its weather
        waitFor(() -> Locations.list.getLocation(0).weatherData != null
                && Locations.list.getLocation(0).weatherData.getCurrentConditions().condition == WeatherCondition.OTHER_DUST);
        // its broadcast may already have been handled with an earlier one's
        waitFor(() -> shadowOf(app).peekNextStartedService() != null || condition(id).equals("Dust"));
        // Runs the start still queued, so the widget shows the weather that the location update
        // fetched.
        runStartedServices();
        assertEquals("Dust", condition(id));
        // The updating flag is cleared once the service work has finished.
        assertFalse(AppState.isUpdating);
        // the stored location survives a new instance
        assertEquals("Riyadh", new Locations(app, false).getLocation(0).locationName);
    }

    @Test
    public void providerAndScreenStateRules() throws Exception {
        // The network and GPS fixes are in different cities, so the resolved name shows which
        // provider was read. The GPS fix is the Riyadh one.
        deviceAt(LocationManager.NETWORK_PROVIDER, 30.05, 31.23);
        deviceAt(LocationManager.GPS_PROVIDER, 24.7, 46.7);
        startWeatherServer();
        // Built with true, this instance reads the GPS fix, as the Riyadh name below shows.
        Locations gps = new Locations(app, true);

        // With the screen off, the request gets no answer: after 300 ms and an idle looper the
        // name is still empty.
        gps.onScreenOff();
        gps.requestLocationUpdate(null, "test");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", name());

        // Turning the screen on lets the held request go through.
        gps.onScreenOn();
        waitFor(() -> name().equals("Riyadh"));

        // With my location turned off, a new request leaves the name unchanged even though the GPS
        // fix has moved.
        gps.setUseMyLocation(false, "test");
        deviceAt(LocationManager.GPS_PROVIDER, 30.05, 31.23);
        gps.requestLocationUpdate(null, "test");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Riyadh", name());
    }

    @Test
    public void tickingMyLocationInSettingsAsksForTheLocation() throws Exception {
        deviceAt(LocationManager.NETWORK_PROVIDER, 24.7, 46.7);
        startWeatherServer();
        // The stored setting and the static flag both start off, so ticking the box is a real
        // change.
        AppState.preferences.putBoolean("useMyLocation", false);
        Locations.useMyLocation = false;
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("useMyLocation")).setChecked(true);
        // Pausing, as when leaving the screen, is what makes the ticked box ask for the location.
        controller.pause();
        waitFor(() -> name().equals("Riyadh"));

        // ticked back off after the push, leaving the screen again turns it off
        controller.resume();
        ((CheckBoxPreference) fragment.findPreference("useMyLocation")).setChecked(false);
        // Ticked off and paused again, the static flag follows the box.
        controller.pause();
        assertFalse(Locations.useMyLocation);
    }

    @Test
    public void choosingAPlaceMakesItLocationZero() throws Exception {
        // The search screen builds its URL from the server setting, so the server starts first.
        startWeatherServer();
        ActivityController<AddLocationActivity> controller = Robolectric.buildActivity(AddLocationActivity.class).setup();
        AddLocationActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.list);

        // An empty field returns before any request. After the wait and an idle looper, the list
        // is still empty.
        activity.findViewById(R.id.btn_search).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.et_search)).setText("riy");
        activity.findViewById(R.id.btn_search).performClick();
        // The server answers "riy" with one match, and that match's fullName becomes the only row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Riyadh, Saudi Arabia", list.getAdapter().getItem(0));
        // Clicking position 0 runs the activity's listener, which stores the place as location 0.
        list.performItemClick(null, 0, 0);

        assertEquals("Riyadh", name());
        // A fresh Locations instance reads the stored list, which shows the zone was saved and not
        // only held in memory.
        assertEquals("Asia/Riyadh", new Locations(app, false).getLocation(0).timezone);
        // Storing the place sends a location-updated broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zalrotra.dig.LOCATION_UPDATED".equals(i.getAction())));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPlaceShowsItsOwnWeather() throws Exception {
        startWeatherServer();
        AppState.preferences.putBoolean("useMyLocation", false);
        int id = placeWidget();
        runStartedServices();
        // Two places are chosen in turn. The widget must end up with the second place's name and
        // weather, not the first's.
        for (String search : new String[]{"cai", "riy"}) {
            AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.list);
            ((EditText) activity.findViewById(R.id.et_search)).setText(search);
            activity.findViewById(R.id.btn_search).performClick();
            waitFor(() -> list.getAdapter().getCount() == 1);
            // a minute after the last weather check
            WidgetScheduler.lastWeatherCheck.add(Calendar.SECOND, -60);
            // The tap stores the place. The looper then delivers the broadcast and its service
            // start is run. Next, the test waits for the weather fetch to queue one more start and
            // runs that too.
            list.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            runStartedServices();
        }
        View view = widgetView(id);
        assertEquals("Riyadh", ((TextView) view.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("Dust", ((TextView) view.findViewById(R.id.txtWeatherCondition)).getText().toString());
    }

    @Test
    public void locationLineAndLocalTime() throws Exception {
        // Sets up the static fields without a server. Location 0's names and zone are then set by
        // hand.
        WidgetScheduler.initWidgetStaticFields(app);
        Locations.Place place = Locations.list.getLocation(0);
        place.locationName = "Riyadh";
        place.fullLocationName = "Riyadh, Saudi Arabia";
        place.abbrevLocationName = "Riyadh, SA";
        place.timezone = "Asia/Riyadh";
        // Extended names with abbreviation make the widget show the abbreviated name. With my
        // location off and location time on, the date shown follows the place's zone.
        AppState.preferences.putBoolean("displayExtendedLocationName", true);
        AppState.preferences.putBoolean("abbreviateState", true);
        Locations.useMyLocation = false;
        AppState.preferences.putBoolean("displayLocationTime", true);
        // the device is twelve hours away from Riyadh, so the two dates differ
        TimeZone riyadh = TimeZone.getTimeZone("Asia/Riyadh");
        // Suppose Riyadh (UTC+3) reads 15:00. The device zone becomes UTC+15, where it is already
        // 03:00 the next day. Before noon in Riyadh, say 09:00, the device goes to UTC-9 at 21:00
        // the previous day. Either way the two dates differ.
        boolean riyadhAfternoon = Calendar.getInstance(riyadh).get(Calendar.HOUR_OF_DAY) >= 12;
        TimeZone.setDefault(new SimpleTimeZone(riyadh.getRawOffset() + (riyadhAfternoon ? 12 : -12) * 3600000, "away"));
        int id = placeWidget();
        runStartedServices();

        View view = widgetView(id);
        assertEquals("Riyadh, SA", ((TextView) view.findViewById(R.id.txtLocation)).getText().toString());
        Calendar there = Calendar.getInstance(riyadh);
        // Builds the date the widget should show from Riyadh's calendar: the upper-cased short
        // month name, a space and the day of the month.
        String date = DateUtils.getMonthString(there.get(Calendar.MONTH), DateUtils.LENGTH_SHORT).toUpperCase()
                + " " + there.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, ((TextView) view.findViewById(R.id.txtDate)).getText().toString());
    }
}
