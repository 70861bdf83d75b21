/*
 * Serializable snapshot of the active widget theme: layout style, skin package and name, and text
 * and decoration colors. ThemeUtils serializes it into preferences and reads it back, and the
 * theme selection activity builds it from a tapped ThemeItem. getLayoutResId turns the numeric
 * layout style into a layout resource, and getBackgroundName derives the background image name
 * from the skin name.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.graphics.Color;

import com.zalrotra.arabdigitalclockweather.R;

import java.io.Serializable;

public final class ThemeConfig implements Serializable {
    public int themeId;
    public String packageName;
    public int layoutStyle;
    public String skinName;

    public int textColor;
    public int textSize;
    public int accentColor;
    public int dateColor;
    public int knobColor;
    public int shadowColor;

    /**
     * Defaults: layout style 0, which getLayoutResId maps to clock_flip_01, black text at size 70,
     * and every other color white.
     */
    public ThemeConfig() {
        this.themeId = 0;
        this.packageName = "";
        this.layoutStyle = 0;
        this.skinName = "";

        this.textColor = Color.BLACK;
        this.textSize = 70;
        this.accentColor = Color.WHITE;
        this.dateColor = Color.WHITE;
        this.knobColor = Color.WHITE;
        this.shadowColor = Color.WHITE;
    }

    /**
     * Values are stored as given with no range checks; layoutStyle normally comes from
     * ThemeUtils.getLayoutTypeFromName, which returns 1 to 10.
     */
    public ThemeConfig(int themeId,
                       int layoutStyle,
                       String packageName,
                       String skinName,
                       int textColor,
                       int textSize,
                       int accentColor,
                       int dateColor,
                       int knobColor,
                       int shadowColor) {
        this.themeId = themeId;
        this.layoutStyle = layoutStyle;
        this.packageName = packageName;
        this.skinName = skinName;

        this.textColor = textColor;
        this.textSize = textSize;
        this.accentColor = accentColor;
        this.dateColor = dateColor;
        this.knobColor = knobColor;
        this.shadowColor = shadowColor;
    }

    /**
     * Codes 1 to 10 match those returned by ThemeUtils.getLayoutTypeFromName. The value 0 and any
     * other code fall through to clock_flip_01, so code 1 gives the same result as the default.
     */
    public int getLayoutResId() {
        int r = R.layout.clock_flip_01;

        switch (this.layoutStyle) {
            case 1:
                r = R.layout.clock_flip_01;
                break;
            case 2:
                r = R.layout.clock_flip_dark_01;
                break;
            case 3:
                r = R.layout.clock_flap_01;
                break;
            case 4:
                r = R.layout.clock_ginger_01;
                break;
            case 5:
                r = R.layout.clock_rect_01;
                break;
            case 6:
                r = R.layout.clock_rect_02;
                break;
            case 7:
                r = R.layout.clock_galaxy_s2;
                break;
            case 8:
                r = R.layout.clock_flip_retro_01;
                break;
            case 9:
                r = R.layout.clock_black_x1;
                break;
            case 10:
                r = R.layout.clock_trans_01;
                break;
            default:
                break;
        }

        return r;
    }

    /**
     * For skin blue this gives blue_back, the name SkinLoaderTask passes to saveBitmap (as
     * blue_back.png) for the back image.
     */
    public String getBackgroundName() {
        return skinName + "_back";
    }
}
