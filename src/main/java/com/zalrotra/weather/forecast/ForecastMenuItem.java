/*
 * Holds a menu entry: the id sent to the listener when the entry is tapped, and the label shown in
 * its row.
 */
package com.zalrotra.weather.forecast;

public final class ForecastMenuItem {
    private int id;
    private String label;
    @SuppressWarnings("rawtypes")
	private Class type;

    @SuppressWarnings("rawtypes")
	public ForecastMenuItem(int id, String label) {
        this.id = id;
        this.label = label;
        this.type = null;
    }

    public int getId() {
        return this.id;
    }
    
    public String getLabel() {
        return this.label;
    }
}
