/*
 * Base settings fragment hosted in an AppCompat activity. It sets the host's action-bar title and
 * up icon. A click on the "weatherAlertConditions" preference opens WeatherAlertsDialogFragment
 * instead of the default handling.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings page in an AppCompat activity; the alert-conditions entry opens its dialog.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * The cast requires the host to be an AppCompatActivity; any other host throws
     * ClassCastException. The result is null when the activity has no support action bar.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void setActionBarTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }

    public void setActionBarIcon(int resId) {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeAsUpIndicator(resId);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returning true marks the click as handled, so the framework does not run its own action
        // for this preference.
        if ("weatherAlertConditions".equals(preference.getKey())) {
            new WeatherAlertsDialogFragment().show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "alerts");
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
