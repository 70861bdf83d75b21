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
     * Each asset font is loaded once and then reused. A failed load returns null and is not
     * cached, so it is tried again on the next call. Two threads that both miss can each load the
     * font; the later put wins.
     */
    public static Typeface getTypeface(String str, Context context) {
        Typeface createFromAsset;
        Typeface typeface = (Typeface) typefaceCache.get(str);
        if (typeface == null) {
            try {
                createFromAsset = Typeface.createFromAsset(context.getAssets(), str);
            } catch (Exception e) {
                return typeface;
            }
            typefaceCache.put(str, createFromAsset);
        } else {
            createFromAsset = typeface;
        }
        return createFromAsset;
    }
}
