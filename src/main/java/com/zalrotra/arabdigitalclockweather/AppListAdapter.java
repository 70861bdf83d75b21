/*
 * List adapter that shows each ResolveInfo in its list as a row with the activity's label and its
 * package's icon, both resolved through the given PackageManager. Rows reuse recycled views and
 * keep their TextView and ImageView in an AppViewHolder tag, so the views are looked up only when
 * a row is first inflated.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter {
    private Activity activity = null;
    protected boolean loaded = false;
    List applications = null;
    PackageManager packageManager = null;

    /**
     * The same list backs both the ArrayAdapter and the applications field, and getCount and
     * getView read it through the field.
     */
    public AppListAdapter(Activity context, PackageManager packageManager,
                          List list) {

        super(context, R.layout.applications_rowlayout, list);
        activity = context;
        applications = list;
        this.packageManager = packageManager;
    }

    @Override
    public final int getCount() {
        return applications.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final AppViewHolder holder;
        // A row is inflated and its holder attached as a tag only when no recycled view is passed
        // in, so every recycled view must carry the holder set here.
        if (null == rowView) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.applications_rowlayout, null, true);

            holder = new AppViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.txtApplication);
            holder.icon = (ImageView) rowView.findViewById(R.id.imgAppIcon);
            rowView.setTag(holder);
        }
        else {
            holder = (AppViewHolder) rowView.getTag();
        }

        // The label and the icon are set on every call, so a recycled row never keeps the previous
        // app's values.
        holder.label.setText(((ResolveInfo) applications.get(position)).activityInfo.loadLabel(packageManager));
        try {
            // If the package cannot be found, the row shows the default icon, not a recycled row's old one.
            holder.icon.setImageDrawable(
                    packageManager.getApplicationIcon(((ResolveInfo) applications.get(position)).activityInfo.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
            e.printStackTrace();
        }

        return rowView;
    }

}
