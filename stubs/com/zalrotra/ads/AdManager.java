// Stand-in for the ad service's manager: it reports ready and shows no ads.
package com.zalrotra.ads;

import android.app.Activity;

public class AdManager {

    public boolean isReady() {
        return true;
    }

    public void start() {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
