/*
 * Feeds theme rows to the selection ListView from a list it shares with
 * WidgetThemeSelectionActivity, rather than from ArrayAdapter's own storage. Each row shows the
 * theme name and a preview drawable loaded from the theme's package. Rows are recycled through a
 * ThemeViewHolder kept as the view tag.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.utilities.DrawableLoader;

import java.util.ArrayList;

public final class ThemeListAdapter extends ArrayAdapter {

    private Activity activity = null;
    private ArrayList themes = null;
    /**
     * Set by the activity's scroll listener; true while the list is moving.
     */
    protected boolean isScrolling;

    public ThemeListAdapter(Activity activity, ArrayList themes) {
        super(activity, R.layout.widget_themes_rowlayout);
        this.isScrolling = false;
        this.activity = activity;
        this.themes = themes;
    }

    /**
     * Counts the shared list, not the superclass storage, to which the shown code adds nothing.
     */
    public final int getCount() {
        return themes.size();
    }

    /**
     * Clears the list passed to the constructor, which is the activity's static list, so both see
     * it empty afterwards.
     */
    public final void clearThemes() {
        try {
            this.themes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        ThemeViewHolder viewHolder;

        // A new row is inflated only when no recycled view is given; a recycled view already
        // carries its holder as tag.
        if (inView == null) {
            v = activity.getLayoutInflater().inflate(R.layout.widget_themes_rowlayout, null, true);
            viewHolder = new ThemeViewHolder();
            viewHolder.descriptionText = (TextView) v.findViewById(R.id.txtDescription);
            viewHolder.previewImage = (ImageView) v.findViewById(R.id.imgPreview);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ThemeViewHolder)v.getTag();
        }

        String description = ((ThemeItem) themes.get(pos)).getName();
        viewHolder.descriptionText.setText(description);

        String packageName = ((ThemeItem)themes.get(pos)).getPackageName();

        // The preview is the drawable named theme_ plus the skin name in the theme's package, e.g.
        // theme_blue.
        viewHolder.previewImage.setImageDrawable(
                DrawableLoader.getDrawable(
                        activity,
                        "theme_" + ((ThemeItem)themes.get(pos)).getSkinName(),
                        packageName));

        return v;
    }
}
