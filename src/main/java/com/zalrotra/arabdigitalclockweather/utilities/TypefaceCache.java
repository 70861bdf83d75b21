/*
 * Keeps one Typeface per asset font name so each font file is loaded from assets only once per
 * process.
 */
package com.zalrotra.arabdigitalclockweather.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/*
    Cache for typefaces loaded from assets
 */
public final class TypefaceCache {
    private static Hashtable typefaceCache = new Hashtable();

    /**
     * A failed load returns null and is not cached, so the next call tries again. Hashtable access
     * is synchronized, but two threads can still both load the same font before one of them stores
     * it.
     */
    public static Typeface getTypeface(String fontName, Context context) {
        Typeface loaded;
        Typeface typeface = (Typeface) typefaceCache.get(fontName);
        if (typeface == null) {
            try {
                loaded = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return typeface;
            }
            typefaceCache.put(fontName, loaded);
        } else {
            loaded = typeface;
        }
        return loaded;
    }
}
