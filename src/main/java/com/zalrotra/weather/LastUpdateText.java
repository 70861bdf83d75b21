package com.zalrotra.weather;

import android.content.Context;

public final class LastUpdateText {
    /**
     * Fills the type's format with hours and minutes.
     */
    public static String format(Context context, LastUpdateType type, String hours, String minutes) {
        return String.format(context.getResources().getStringArray(R.array.last_update)[type.index], hours, minutes);
    }
}
