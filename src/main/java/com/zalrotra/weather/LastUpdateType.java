package com.zalrotra.weather;

/**
 * Formats of R.array.last_update; index is the array position.
 */
public enum LastUpdateType {
    LAST_UPDATE(0), LAST_UPDATE_MINUTES(1);

    public final int index;

    LastUpdateType(int index) {
        this.index = index;
    }
}
