/*
 * Holds one app row's icon and label views so recycled rows skip findViewById.
 */
package com.zalrotra.arabdigitalclockweather;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    public ImageView icon;
    public TextView label;
}
