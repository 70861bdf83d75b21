/*
 * Caches a theme row's text and preview views, stored as the row's tag.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.widget.ImageView;
import android.widget.TextView;

final class ThemeViewHolder {

    public TextView descriptionText;
    public ImageView previewImage;

}
