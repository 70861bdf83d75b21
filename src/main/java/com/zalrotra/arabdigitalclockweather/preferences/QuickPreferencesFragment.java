/*
 * Backs the quick settings screen for time display, location and weather units. onCreate binds the
 * preferences from quick_preferences to a named shared preferences file, shows each weather unit's
 * stored choice as its summary, and sets which dependent entries are enabled. Click listeners
 * refresh that enabled state when the 24-hour or my-location box is toggled, and open the location
 * picker. Change listeners rewrite a unit's summary before its new value is stored. onPause then
 * applies the settings: it pushes the my-location flag to location data only when it changed, and
 * it reapplies the hour alarm, activity logging and the weather alarm each time.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.receivers.HourAlarmScheduler;
import com.zalrotra.arabdigitalclockweather.receivers.WeatherAlarmScheduler;
import com.zalrotra.weather.util.NetworkChecker;
import com.zalrotra.weatherinterface.AddLocationActivity;

/**
 * Quick settings screen for time display, location and weather units.
 */
public final class QuickPreferencesFragment extends BasePreferenceFragment
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference useMyLocationPref;
    private CheckBoxPreference displayAmPmPref;
    private CheckBoxPreference display24HourPref;
    private CheckBoxPreference displayDateInfoPref;
    private Preference selectLocationPref;

    private ListPreference windSpeedPref;
    private ListPreference temperaturePref;
    private ListPreference pressurePref;
    private ListPreference visibilityPref;

    private boolean useMyLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name must be set before addPreferencesFromResource runs. Otherwise the inflated
        // preferences would read and write the default shared preferences file instead of this
        // one.
        getPreferenceManager().setSharedPreferencesName("com.zalrotra.arabdigitalclockweather");
        addPreferencesFromResource(R.xml.quick_preferences);
        super.setActionBarTitle(getResources().getString(R.string.settings_category));
        super.setActionBarIcon(R.drawable.ic_up);

        // The four checkbox lookups and the select-location lookup are used without null checks,
        // so their keys must exist in quick_preferences. The unit lists below are optional and are
        // skipped when absent.
        displayAmPmPref = (CheckBoxPreference) findPreference("displayAmPm");
        display24HourPref = (CheckBoxPreference) findPreference("display24HourTime");
        // displayAmPm gets no listener of its own; only the 24-hour box drives whether it is
        // enabled.
        display24HourPref.setOnPreferenceClickListener(this);

        selectLocationPref = findPreference("selectLocation");
        selectLocationPref.setOnPreferenceClickListener(this);
        displayDateInfoPref = (CheckBoxPreference) findPreference("displayDateInfo");
        displayDateInfoPref.setOnPreferenceClickListener(this);

        useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
        useMyLocationPref.setOnPreferenceClickListener(this);

        windSpeedPref = (ListPreference) findPreference("windSpeedUnit");
        if (windSpeedPref != null) {
            windSpeedPref.setOnPreferenceChangeListener(this);
        }

        temperaturePref = (ListPreference) findPreference("temperatureUnit");
        if (temperaturePref != null) {
            temperaturePref.setOnPreferenceChangeListener(this);
        }

        pressurePref = (ListPreference) findPreference("pressureUnit");
        if (pressurePref != null) {
            pressurePref.setOnPreferenceChangeListener(this);
        }

        visibilityPref = (ListPreference) findPreference("visibilityUnit");
        if (visibilityPref != null) {
            visibilityPref.setOnPreferenceChangeListener(this);
        }

        // This is the flag location data last had: the stored one when the screen opened, then
        // each one onPause pushes. onPause compares against it, so location data is told only
        // when the box was actually toggled.
        useMyLocation = AppState.preferences.getBoolean("useMyLocation", true);

        // Each summary starts from the stored value, falling back to mph, f, mbar and mi when
        // nothing is saved yet. After that, onPreferenceChange keeps the summaries current.
        if (windSpeedPref != null) {
            windSpeedPref.setSummary(NetworkChecker.getWindLabel(
                AppState.preferences.getString("windSpeedUnit", "mph")));
        }

        if (temperaturePref != null) {
            temperaturePref.setSummary(NetworkChecker.getTemperatureLabel(
                AppState.preferences.getString("temperatureUnit", "f")));
        }

        if (pressurePref != null) {
            pressurePref.setSummary(NetworkChecker.getPressureLabel(
                AppState.preferences.getString("pressureUnit", "mbar")));
        }

        if (visibilityPref != null) {
            visibilityPref.setSummary(NetworkChecker.getVisibilityLabel(
                AppState.preferences.getString("visibilityUnit", "mi")));
        }

        // These run once here so the dependent entries match the stored checkbox states before any
        // click happens.
        updateAmPmEnabled();
        updateLocationEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Only a changed my-location setting is pushed on leaving the screen; the hour sound,
            // activity log and weather alarm follow their settings. Any failure is printed and the
            // pause still completes.
            if (useMyLocation != useMyLocationPref.isChecked()) {
                AppState.locationData.setUseMyLocation(useMyLocationPref.isChecked(), "QuickPreferencesActivity");
                useMyLocation = useMyLocationPref.isChecked();
            }
            // The hour alarm is started or stopped on every pause, whether or not playHourSound
            // was touched on this screen.
            if (AppState.preferences.getBoolean("playHourSound", false)) {
                HourAlarmScheduler.startHourAlarm(getActivity());
            } else {
                HourAlarmScheduler.stopHourAlarm(getActivity());
            }
            AppState.logActivity = AppState.preferences.getBoolean("logActivity", false);
            // The weather alarm is restarted on every pause, with its second argument set to true.
            WeatherAlarmScheduler.startWeatherAlarm(getActivity(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The superclass result is discarded and false is returned for every click, so a tree
        // click is never reported as consumed.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        return false;
    }

    @Override
    @SuppressWarnings("unused")
    public boolean onPreferenceClick(Preference preference) {
        try {
            // For a CheckBoxPreference the click listener runs after the box has toggled. That
            // means updateLocationEnabled and updateAmPmEnabled see the new checked state.
            if (preference.getKey().equals("useMyLocation")) {
                updateLocationEnabled();
            } else if (preference.getKey().equals("selectLocation")) {
                try {
                    Intent i = new Intent(getActivity(), AddLocationActivity.class);
                    // Request code 100 tags the result that comes back from the location picker.
                    // The extra p_add_to_ml is passed as the string "0".
                    i.putExtra("p_add_to_ml", "0");
                    startActivityForResult(i, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (preference.getKey().equals("display24HourTime")) {
                updateAmPmEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still takes place.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts newValue and lets it be stored. For example, picking a new
        // temperature unit first rewrites the temperature summary from that value. Any other key
        // returns false, which rejects the change.
        boolean handled = true;

        if (preference.getKey().equals("windSpeedUnit")) {
            // A ListPreference passes the chosen entry value as a String, which is why the cast
            // holds.
            windSpeedPref.setSummary(NetworkChecker.getWindLabel((String) newValue));
        } else if (preference.getKey().equals("temperatureUnit")) {
            temperaturePref.setSummary(NetworkChecker.getTemperatureLabel((String) newValue));
        } else if (preference.getKey().equals("visibilityUnit")) {
            visibilityPref.setSummary(NetworkChecker.getVisibilityLabel((String) newValue));
        } else if (preference.getKey().equals("pressureUnit")) {
            pressurePref.setSummary(NetworkChecker.getPressureLabel((String) newValue));
        } else {
            handled = false;
        }

        return handled;
    }

    private void updateAmPmEnabled() {
        try {
            // Example: with 24-hour time checked, the AM/PM box is greyed out; unchecking 24-hour
            // time enables AM/PM again.
            displayAmPmPref.setEnabled(!display24HourPref.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLocationEnabled() {
        try {
            // Checking use-my-location disables manual location selection, and unchecking it
            // enables selection again.
            selectLocationPref.setEnabled(!useMyLocationPref.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
