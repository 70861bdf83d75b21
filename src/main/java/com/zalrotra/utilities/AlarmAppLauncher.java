package com.zalrotra.utilities;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public final class AlarmAppLauncher {
    /**
     * Opens the system alarm app; nothing happens when none is installed.
     */
    public static void launchDefault(Context context) {
        try {
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
