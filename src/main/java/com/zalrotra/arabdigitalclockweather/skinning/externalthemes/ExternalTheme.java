/*
 * Holds the fixed details of one downloadable theme pack for the external theme list; every
 * instance gets the same preview drawable, whatever its other arguments.
 */
package com.zalrotra.arabdigitalclockweather.skinning.externalthemes;

import com.zalrotra.arabdigitalclockweather.R;

public final class ExternalTheme {

    public final String packageName;
    public final String title;
    public final String description;
    public final String url;
    public final int previewResId;
    public final boolean installed;

    public ExternalTheme(String packageName, String title, String description, String url, boolean installed) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.url = url;
        this.previewResId = R.drawable.ext_theme_01;
        this.installed = installed;
    }
}
