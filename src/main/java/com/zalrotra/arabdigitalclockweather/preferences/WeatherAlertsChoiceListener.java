/*
 * Keeps the alerts dialog's two selection records in step. Each tick or untick in the multi-choice
 * list updates both the fragment's boolean array and its condition list at the same index, and the
 * save handler later reads the condition list.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.content.DialogInterface;

final class WeatherAlertsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final WeatherAlertsDialogFragment dialogFragment;

    WeatherAlertsChoiceListener(WeatherAlertsDialogFragment fragment) {
        dialogFragment = fragment;
    }

    public void onClick(@SuppressWarnings("unused") DialogInterface dialog, int which,
                        boolean isChecked) {
        dialogFragment.selectedAlerts[which] = isChecked;
        dialogFragment.conditions.setSelected(which, isChecked);
    }
}
