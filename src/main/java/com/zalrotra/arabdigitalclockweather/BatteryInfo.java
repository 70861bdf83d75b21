/*
 * Holds the last battery level and temperature read during a widget update; both start at zero.
 */
package com.zalrotra.arabdigitalclockweather;

final class BatteryInfo
{
    public int level;
    public int temperature;
	final ClockWidgetUpdater owner;
	
	public BatteryInfo(ClockWidgetUpdater owner)
	{
		this.owner = owner;
		level = 0;
		temperature = 0;
	}
}
