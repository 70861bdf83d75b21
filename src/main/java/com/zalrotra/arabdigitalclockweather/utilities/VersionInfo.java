package com.zalrotra.arabdigitalclockweather.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RemoteViews;

import com.zalrotra.arabdigitalclockweather.AppState;

/**
 * Draws widget text into bitmaps with an asset font, and reads the chosen icon set.
 */
public final class VersionInfo {

    /**
     * Draws text at (x, y) into the bitmap and sets the bitmap on the view.
     */
    public static void drawText(RemoteViews views, int viewId, Context context, Bitmap bitmap, String text, int x, int y,
                                String font, int fontSizePx, int color, Paint.Align align) {
        new Canvas(bitmap).drawText(text, x, y, getPaint(context, font, fontSizePx, color, align));
        views.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * As drawText, with a shadow of the given colour below right of the text.
     */
    public static void drawTextWithShadow(RemoteViews views, int viewId, Context context, Bitmap bitmap, String text, int x,
                                          int y, String font, int fontSizePx, int color, Paint.Align align, int shadowColor) {
        Paint paint = getPaint(context, font, fontSizePx, color, align);
        paint.setShadowLayer(3, 2, 2, shadowColor);
        new Canvas(bitmap).drawText(text, x, y, paint);
        views.setImageViewBitmap(viewId, bitmap);
    }

    private static Paint getPaint(Context context, String font, int fontSizePx, int color, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(TypefaceCache.getTypeface(font, context));
        paint.setTextSize(fontSizePx);
        paint.setColor(color);
        paint.setTextAlign(align);
        return paint;
    }

    /**
     * The "weatherIconsTheme" number, 1 for the first icon set.
     */
    public static int getVersion() {
        return Integer.parseInt(AppState.preferences.getString("weatherIconsTheme", "1"));
    }
}
