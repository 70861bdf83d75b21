/*
 * Clamps percentages: for example, -5 gives 0 and 130 gives 100.
 */
package com.zalrotra.utilities;

public final class MathUtils {
    /**
     * Clamps a percentage to 0..100.
     */
    public static int normalize(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
