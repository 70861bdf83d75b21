// Stand-in for the ad service's factory: every provider gets the do-nothing AdManager.
package com.zalrotra.ads;

import android.app.Activity;

public final class AdFactory {

    public static AdManager createAdManager(Activity activity, String adUnitId, String altAdUnitId, int provider) {
        return new AdManager();
    }
}
