/*
 * Static helpers that turn a skin package's string resources into theme values and persist the
 * chosen theme. A skin entry is a string array that holds, in order, the description, layout name,
 * background base name, text color and text size, then the accent, date, knob and shadow colors.
 * loadTheme reads one entry of a package into a ThemeConfig. saveTheme and loadSavedTheme store
 * and restore a ThemeConfig as a serialized string in AppState.preferences under a key the caller
 * chooses.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.utilities.DrawableLoader;
import com.zalrotra.utilities.ObjectSerializer;

public final class ThemeUtils {
    /**
     * Matching ignores case, so Flip Dark 01 becomes flip dark 01 and returns 2. Unknown names are
     * logged and return 1. The codes match the cases in ThemeConfig.getLayoutResId. A null name
     * throws.
     */
    public static int getLayoutTypeFromName(String layoutName) {
        int layoutType = 1;

        String name = layoutName.toLowerCase();

        if (name.equals("flip 01")) {
            layoutType = 1;
        } else if (name.equals("flip dark 01")) {
            layoutType = 2;
        } else if (name.equals("flap 01")) {
            layoutType = 3;
        } else if (name.equals("ginger 01")) {
            layoutType = 4;
        } else if (name.equals("rect 01")) {
            layoutType = 5;
        } else if (name.equals("rect 02")) {
            layoutType = 6;
        } else if (name.equals("galaxy s2")) {
            layoutType = 7;
        } else if (name.equals("black x1")) {
            layoutType = 9;
        } else if (name.equals("flip retro 01")) {
            layoutType = 8;
        } else if (name.equals("trans 01")) {
            layoutType = 10;
        } else {
            LogUtils.appendLog("Invalid theme layout found, " + name);
        }

        return layoutType;
    }

    /**
     * Returns null when the package's resources cannot be loaded, when the entry has fewer than
     * nine items, or when the size does not parse. The theme id is always 1.
     */
    public static ThemeConfig loadTheme(Context context, String packageName) {
        ThemeConfig retThemeConfig = null;
        try {
            PackageManager pm = context.getPackageManager();
            Resources themeResources = pm.getResourcesForApplication(packageName);
            int fontColor;
            int accentColor;
            int dateColor;
            int knobColor;
            int shadowsColor;

            // Reads only the entry for skin index 1, passed through formatTwoDigits.
            String currentSkin = "skin_" + LogUtils.formatTwoDigits(1);
            String[] skinArray = DrawableLoader.getStringArrayResource(themeResources, currentSkin, "array", packageName);

            try {
                String layoutName = skinArray[1];
                int layout = ThemeUtils.getLayoutTypeFromName(layoutName);
                String backgroundBaseName = skinArray[2];
                String backgroundName = backgroundBaseName + "_land";
                // Only the exact word black (after trim, case-sensitive) gives Color.BLACK; any
                // other word gives white.
                fontColor = skinArray[3].trim().equals("black") ? Color.BLACK : Color.WHITE;
                int textSize = ThemeUtils.parseTextSize(skinArray[4]);
                accentColor = skinArray[5].trim().equals("black") ? Color.BLACK : Color.WHITE;
                dateColor = skinArray[6].trim().equals("black") ? Color.BLACK : Color.WHITE;
                knobColor = skinArray[7].trim().equals("black") ? Color.BLACK : Color.WHITE;
                shadowsColor = skinArray[8].trim().equals("black") ? Color.BLACK : Color.WHITE;

                retThemeConfig = new ThemeConfig(1, layout, packageName, backgroundBaseName, fontColor, textSize, accentColor, dateColor, knobColor, shadowsColor);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retThemeConfig;
    }

    /**
     * A null theme is ignored; serialization errors are printed and nothing is stored.
     */
    public static void saveTheme(ThemeConfig theme, String prefsKey) {
        if (theme != null) {
            try {
                String s = ObjectSerializer.serialize(theme);
                AppState.preferences.putString(prefsKey, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips the prefix, then parses: size 70 gives 70, and a bare 70 also works. Any other text,
     * such as Size 70, throws NumberFormatException.
     */
    public static int parseTextSize(String textSize) {
        return Integer.parseInt(textSize.replace("size ", ""));
    }

    /**
     * Returns null when the key is missing or empty or deserialization fails. It also returns null
     * when the stored object is not a ThemeConfig, because the cast sits inside the inner try.
     */
    public static ThemeConfig loadSavedTheme(String prefsKey) {
        ThemeConfig r = null;

        try {
            String s = AppState.preferences.getString(prefsKey, "");
            if (!s.equals("")) {
                try {
                    Object o = ObjectSerializer.deserialize(s);
                    if (o != null) {
                        r = (ThemeConfig) o;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

        }

        return r;
    }
}
