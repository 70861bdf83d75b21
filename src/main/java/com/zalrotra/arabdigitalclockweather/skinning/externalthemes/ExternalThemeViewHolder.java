/*
 * Caches the views of one external theme row so the adapter can refill a recycled row without
 * looking them up again.
 */
package com.zalrotra.arabdigitalclockweather.skinning.externalthemes;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ExternalThemeViewHolder {
    public TextView title;
    public TextView description;
    public ImageView preview;
    public LinearLayout installedLayout;
    public LinearLayout notInstalledLayout;
    public LinearLayout tapToSelectLayout;
}
