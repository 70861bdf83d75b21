/*
 * Three parallel lists stay the same length because add, the only method that grows them, appends
 * to all three at once. One index therefore addresses a condition's name, key and tick, and new
 * entries start unticked.
 */
package com.zalrotra.weather.alerts;

import java.util.ArrayList;

/**
 * Alert conditions by list position: display name, key (the condition code as text) and tick.
 */
public final class ConditionList {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> keys = new ArrayList<String>();
    private final ArrayList<Boolean> selected = new ArrayList<Boolean>();

    void add(String name, String key) {
        names.add(name);
        keys.add(key);
        selected.add(false);
    }

    public int getCount() {
        return keys.size();
    }

    public String getName(int i) {
        return names.get(i);
    }

    public String getKey(int i) {
        return keys.get(i);
    }

    public boolean isSelected(int i) {
        return selected.get(i);
    }

    /**
     * Changes only an existing position; an index outside 0..getCount()-1 throws from ArrayList.
     */
    public void setSelected(int i, boolean isSelected) {
        selected.set(i, isSelected);
    }
}
