/*
 * Feeds the external theme list. getView fills a recycled row layout from the ExternalTheme at
 * each position, and getCount reads the list passed in, since the superclass is built without one.
 * The row's views are cached in an ExternalThemeViewHolder kept as the row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.zalrotra.arabdigitalclockweather.skinning.externalthemes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.R;

import java.util.ArrayList;

public final class ExternalThemeAdapter extends ArrayAdapter {
	private Activity activity = null;
    private ArrayList themes;
    /**
     * Set by the selection activity's scroll listener while the list is moving.
     */
    protected boolean scrolling = false;

	public ExternalThemeAdapter(Activity a, ArrayList themes) {
		super(a, R.layout.external_themes_rowlayout);
        activity = a;
        this.themes = themes;
	}

	public final void clearThemes() {
        try {
            // Clears the list object the caller passed in, so the activity's shared themes list
            // empties as well.
            themes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public final int getCount() {
		return themes.size();
	}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ExternalThemeViewHolder holder;
		if (convertView == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.external_themes_rowlayout, null, true);
			
			holder = new ExternalThemeViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.txtTitle);
			holder.description = (TextView) vi.findViewById(R.id.txtDescription);
			holder.preview = (ImageView) vi.findViewById(R.id.imgPreview);
			holder.installedLayout = (LinearLayout) vi.findViewById(R.id.layoutInstalled);
			holder.notInstalledLayout = (LinearLayout) vi.findViewById(R.id.layoutNotInstalled);
			holder.tapToSelectLayout = (LinearLayout) vi.findViewById(R.id.layoutTapToSelect);
			vi.setTag(holder);
		} else {
			holder = (ExternalThemeViewHolder) vi.getTag();
		}

        holder.preview.setImageResource(((ExternalTheme) themes.get(position)).previewResId);
	
		holder.title.setText(((ExternalTheme) themes.get(position)).title);
		
		holder.description.setText(((ExternalTheme) themes.get(position)).description);

        // Installed themes show the installed and tap-to-select panels; others show only the
        // not-installed panel. Both branches set all three panels because a recycled row still has
        // the visibility of the row it last showed.
        if (((ExternalTheme) themes.get(position)).installed) {
            holder.installedLayout.setVisibility(LinearLayout.VISIBLE);
            holder.tapToSelectLayout.setVisibility(LinearLayout.VISIBLE);
            holder.notInstalledLayout.setVisibility(LinearLayout.GONE);
        } else {
            holder.installedLayout.setVisibility(LinearLayout.GONE);
            holder.tapToSelectLayout.setVisibility(LinearLayout.GONE);
            holder.notInstalledLayout.setVisibility(LinearLayout.VISIBLE);
        }

		return vi;
	}	
}
