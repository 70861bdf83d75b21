package com.zalrotra.arabdigitalclockweather.preferences;

import android.os.Bundle;

import com.zalrotra.arabdigitalclockweather.ActivityBase;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;

/**
 * The launcher entry: shows the quick settings.
 */
public class PreferencesActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The restored settings fragment reads the static fields in super.onCreate.
        WidgetScheduler.initWidgetStaticFields(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new QuickPreferencesFragment()).commit();
        }
    }
}
