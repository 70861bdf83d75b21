/*
 * Immutable description of one theme in the selection list, built for each skin entry by
 * WidgetThemeSelectionActivity.loadSkinsFromPackage. ThemeListAdapter reads the name, package and
 * skin name to draw a row, and the click handler copies the remaining values into a ThemeConfig.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

public final class ThemeItem {

    private int id;
    private String packageName;
    private String name;
    private int layoutType;
    private String layoutName;
    /**
     * Base name used both for the list preview drawable (with the theme_ prefix) and for the
     * extracted image files.
     */
    private String skinName;
    private int textColor;
    private int textSize;
    private int accentColor;
    private int dateColor;
    private int knobColor;
    private int shadowColor;

    /**
     * id is the skin's index in its package; in the click handler, ids above 100 start image
     * extraction. Colors arrive already resolved to Color.BLACK or Color.WHITE by the loader.
     */
    public ThemeItem(int id,
              String packageName,
              String name,
              int layoutType,
              String layoutName,
              String skinName,
              int textColor,
              int textSize,
              int accentColor,
              int dateColor,
              int knobColor,
              int shadowColor) {

        this.id = id;
        this.packageName = packageName;
        this.name = name;
        this.layoutType = layoutType;
        this.layoutName = layoutName;
        this.skinName = skinName;
        this.textColor = textColor;
        this.textSize = textSize;
        this.accentColor = accentColor;
        this.dateColor = dateColor;
        this.knobColor = knobColor;
        this.shadowColor = shadowColor;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final int getId() {
        return id;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getLayoutType() {
        return layoutType;
    }

    public final int getTextSize() {
        return textSize;
    }

    public final int getAccentColor() {
        return accentColor;
    }

    public final int getDateColor() {
        return dateColor;
    }

    public final String getSkinName() {
        return skinName;
    }

    public final int getKnobColor() {
        return this.knobColor;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

}
