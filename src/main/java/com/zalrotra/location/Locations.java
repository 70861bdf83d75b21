package com.zalrotra.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.utilities.NetworkUtils;
import com.zalrotra.weather.R;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.WeatherInterface;
import com.zalrotra.weather.data.WeatherData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The widget's locations; location 0 is the one shown. It is kept in the settings and, with "my
 * location" on, follows the device's last known position, named by the place-search server.
 */
public final class Locations {

    public static Locations list = null;
    public static boolean useMyLocation = false;

    public static final class Place {
        public String locationName = "";
        public String fullLocationName = "";
        public String abbrevLocationName = "";
        public double latitude;
        public double longitude;
        public String timezone = "";
        public WeatherData weatherData = null;
    }

    private final Context context;
    private final boolean useGps;
    private final ArrayList<Place> places = new ArrayList<Place>();
    private boolean screenOn = true;

    public Locations(Context context, boolean useGps) {
        this.context = context;
        this.useGps = useGps;
        places.add(new Place());
        list = this;
        refresh();
    }

    public Place getLocation(int i) {
        return places.get(i);
    }

    /**
     * Reloads the my-location switch and location 0 from the settings.
     */
    public void refresh() {
        WeatherInterface host = AppSettings.getInstance().getHost();
        useMyLocation = host.isUseMyLocation();
        Place p = places.get(0);
        p.locationName = host.getSetting("location0_name", "");
        p.fullLocationName = host.getSetting("location0_fullName", "");
        p.abbrevLocationName = host.getSetting("location0_abbrevName", "");
        p.latitude = Double.parseDouble(host.getSetting("location0_latitude", "0"));
        p.longitude = Double.parseDouble(host.getSetting("location0_longitude", "0"));
        p.timezone = host.getSetting("location0_timezone", "");
    }

    /**
     * Makes the place location 0, saves it and broadcasts the location-updated action. A new name
     * drops the old place's weather, so the update that follows fetches the new place's, and plays
     * the location-changed sound.
     */
    public static void setLocation(Context context, JSONObject place, double latitude, double longitude) {
        WeatherInterface host = AppSettings.getInstance().getHost();
        Place p = list.places.get(0);
        String name = place.optString("name");
        boolean changed = !name.equals(p.locationName);
        p.locationName = name;
        p.fullLocationName = place.optString("fullName", name);
        p.abbrevLocationName = place.optString("abbrevName", "");
        p.latitude = latitude;
        p.longitude = longitude;
        p.timezone = place.optString("timezone", "");
        host.saveSetting("location0_name", p.locationName);
        host.saveSetting("location0_fullName", p.fullLocationName);
        host.saveSetting("location0_abbrevName", p.abbrevLocationName);
        host.saveSetting("location0_latitude", String.valueOf(latitude));
        host.saveSetting("location0_longitude", String.valueOf(longitude));
        host.saveSetting("location0_timezone", p.timezone);
        if (changed) {
            p.weatherData = null;
            AppState.lastUpdateTime = 0;
            WidgetScheduler.lastWeatherCheck.add(Calendar.SECOND, -15);
            host.playLocationChangedSound();
        }
        context.sendBroadcast(new Intent(host.getLocationUpdatedAction()));
    }

    /**
     * The server base address from the "weatherServerUrl" setting.
     */
    public static String getServerUrl(Context context) {
        return AppSettings.getInstance().getHost().getSetting("weatherServerUrl", context.getString(R.string.weather_server_url));
    }

    /**
     * With my location on and the screen on, takes the device's last known position (GPS or
     * network provider), names it on a background thread and makes it location 0. onDone, if
     * given, runs on the main thread once the location is stored.
     */
    public void requestLocationUpdate(final Runnable onDone, String caller) {
        final AppSettings settings = AppSettings.getInstance();
        settings.log("[loc] requestLocationUpdate from " + caller);
        if (!useMyLocation || !screenOn) {
            return;
        }
        final Location location;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(useGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            settings.log("[loc] no location permission");
            return;
        }
        if (location == null) {
            settings.log("[loc] no last known location");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray found = new JSONArray(NetworkUtils.get(getServerUrl(context)
                            + "/find?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (found.length() > 0) {
                                setLocation(context, found.optJSONObject(0), location.getLatitude(), location.getLongitude());
                            }
                            if (onDone != null) {
                                onDone.run();
                            }
                        }
                    });
                } catch (Exception e) {
                    settings.log("[loc] naming the location failed: " + e);
                }
            }
        }).start();
    }

    public void setUseMyLocation(boolean use, String caller) {
        useMyLocation = use;
        if (use) {
            requestLocationUpdate(null, caller);
        }
    }

    public void onScreenOn() {
        screenOn = true;
        requestLocationUpdate(null, "onScreenOn");
    }

    /**
     * No location lookups run while the screen is off.
     */
    public void onScreenOff() {
        screenOn = false;
    }
}
