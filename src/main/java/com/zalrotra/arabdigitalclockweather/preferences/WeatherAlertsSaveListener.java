/*
 * Positive-button handler for the weather alerts dialog. It writes each condition's selected state
 * into preferences, one boolean per condition, under the preference key derived from that
 * condition's numeric key.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.content.DialogInterface;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.weather.alerts.AlertConditions;

final class WeatherAlertsSaveListener implements DialogInterface.OnClickListener {

    final WeatherAlertsDialogFragment dialogFragment;

    WeatherAlertsSaveListener(WeatherAlertsDialogFragment fragment) {
        dialogFragment = fragment;
    }

    public void onClick(@SuppressWarnings("unused") DialogInterface dialog,
                        @SuppressWarnings("unused") int which) {
        int val = 0;
        for (int i = 0; i< dialogFragment.conditions.getCount(); i++) {
            LogUtils.appendLog("Saving condition preference " +
                    AlertConditions.getKey(val) + " -> " +
                    dialogFragment.conditions.getKey(i) + ": " +
                    dialogFragment.conditions.isSelected(i));
            // As in the dialog, the numeric condition key selects the preference key. An
            // unparseable key resets val to 0, so that state is written to the key for 0. val is
            // reassigned on every pass before the write, so a bad key never reuses the previous
            // condition's value.
            try {
                val =  Integer.parseInt(dialogFragment.conditions.getKey(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                val = 0;
            }

            AppState.preferences.putBoolean(AlertConditions.getKey(val),
                    dialogFragment.conditions.isSelected(i));
        }
    }
}
