/*
 * Callback that receives the id of the tapped menu item.
 */
package com.zalrotra.weather.forecast;

public interface ForecastMenuListener {
    void onItemSelected(int id);
}
