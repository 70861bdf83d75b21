/*
 * Plays the time beep on its own thread, so the sound runs off the thread that calls the hour
 * alarm receiver's onReceive.
 */
package com.zalrotra.arabdigitalclockweather.receivers;

import android.content.Context;

import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

final class HourAlarmThread extends Thread {

    final HourAlarmReceiver receiver;
    final Context context;

    HourAlarmThread(HourAlarmReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        LogUtils.playTimeBeep(context);
    }
}
