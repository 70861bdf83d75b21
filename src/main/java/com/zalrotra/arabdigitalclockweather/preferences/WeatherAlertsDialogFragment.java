/*
 * Builds the weather alerts multi-choice dialog from the condition list, ticking each entry in
 * advance from its stored preference. The two fields are package-visible so the choice, save and
 * cancel listeners can read and update them. onCreateDialog must run before any listener fires,
 * because both fields start out null.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.weather.alerts.AlertConditions;
import com.zalrotra.weather.alerts.ConditionList;

public final class WeatherAlertsDialogFragment extends DialogFragment {

    boolean[] selectedAlerts = null;
    ConditionList conditions = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        conditions = AlertConditions.getConditions(getActivity());

        CharSequence[] items = new CharSequence[conditions.getCount()];
        for (int i=0;i<conditions.getCount();i++) {
            items[i] = conditions.getName(i);
        }

        selectedAlerts = new boolean[conditions.getCount()];
        for (int i = 0; i< conditions.getCount(); i++) {
            int val = 0;
            try {
                // Condition keys are numeric strings. A key that fails to parse falls back to 0,
                // so its state is read from the preference key that AlertConditions gives for 0.
                val = Integer.parseInt(conditions.getKey(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An alert that was never stored reads as unticked.
            selectedAlerts[i] = AppState.preferences.getBoolean(AlertConditions.getKey(val), false);
            conditions.setSelected(i, selectedAlerts[i]);
        }

        // selectedAlerts is passed in as the initial checked state, and the choice listener keeps
        // it updated afterwards.
        builder.setTitle(getResources().getString(R.string.weather_alerts))
              .setMultiChoiceItems(items, selectedAlerts, new WeatherAlertsChoiceListener(this))
              .setPositiveButton(getResources().getString(R.string.btnOk), new WeatherAlertsSaveListener(this))
              .setNegativeButton(getResources().getString(R.string.btnCancel),  new WeatherAlertsCancelListener(this));
        return builder.create();
    }
}
