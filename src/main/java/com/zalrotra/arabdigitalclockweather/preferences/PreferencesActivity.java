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
        super.onCreate(savedInstanceState);
        WidgetScheduler.initWidgetStaticFields(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new QuickPreferencesFragment()).commit();
        }
    }
}
