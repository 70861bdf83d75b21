/*
 * Negative-button handler for the weather alerts dialog. It does nothing, so alert choices toggled
 * in the dialog are not written to preferences and the dialog simply closes.
 */
package com.zalrotra.arabdigitalclockweather.preferences;

import android.content.DialogInterface;

final class WeatherAlertsCancelListener implements DialogInterface.OnClickListener {

    final WeatherAlertsDialogFragment dialogFragment;

    WeatherAlertsCancelListener(WeatherAlertsDialogFragment fragment) {
        dialogFragment = fragment;
    }

    public void onClick(@SuppressWarnings("unused") DialogInterface dialog,
                        @SuppressWarnings("unused") int which) {

    }
}
