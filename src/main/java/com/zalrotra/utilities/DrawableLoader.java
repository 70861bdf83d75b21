/*
 * Finds resources by name in an installed package, this app's or another one, through
 * getResourcesForApplication and getIdentifier. The drawable lookups catch any failure and return
 * 0 or null. The string lookups take a Resources the caller already has and do no checking of
 * their own.
 */
package com.zalrotra.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in this or another installed package (skins and theme packs).
 */
public final class DrawableLoader {

    /**
     * Flag 0 asks for no extra package details; only NameNotFoundException decides the answer.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 when the package or the drawable is missing.
     */
    public static int getDrawableId(Context context, String name, String packageName) {
        try {
            return context.getPackageManager().getResourcesForApplication(packageName)
                    .getIdentifier(name, "drawable", packageName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null when the package or the drawable is missing.
     */
    public static Drawable getDrawable(Context context, String name, String packageName) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "drawable", packageName);
            // getIdentifier returns 0 for an unknown name, and that case becomes null instead of
            // passing an invalid id to getDrawable.
            return id == 0 ? null : res.getDrawable(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unknown name gives id 0, for which getString throws Resources.NotFoundException to the
     * caller; getStringArrayResource behaves the same way.
     */
    public static String getStringResource(Resources res, String name, String type, String packageName) {
        return res.getString(res.getIdentifier(name, type, packageName));
    }

    public static String[] getStringArrayResource(Resources res, String name, String type, String packageName) {
        return res.getStringArray(res.getIdentifier(name, type, packageName));
    }
}
