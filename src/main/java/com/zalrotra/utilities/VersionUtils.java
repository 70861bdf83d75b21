package com.zalrotra.utilities;

import android.content.Context;

public final class VersionUtils {
    /**
     * The installed versionCode, or 1 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }
}
