/*
 * Widget provider that hands BaseWidgetProvider its own class and a fixed layout id.
 */
package com.zalrotra.arabdigitalclockweather;

public class Widget extends BaseWidgetProvider {

    @Override
    public final Class getWidgetClass() {
        return Widget.class;
    }

    @Override
    public final int getLayoutId() {
        return 42;
    }

}
