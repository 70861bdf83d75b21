/*
 * Shows every launcher activity on the device in a list, stores the one tapped in preferences,
 * then closes. The keys are built from the caller's "prefix" extra, so one picker serves several
 * tap targets. Static widget state is set up before the list is built.
 */
package com.zalrotra.arabdigitalclockweather;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * Lists launchable apps; the one picked is stored under "<prefix>PackageName" and
 * "<prefix>ClassName" for the widget tap named by the "prefix" extra.
 */
public class AppPickerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applications);
        setupActionBar();
        WidgetScheduler.initWidgetStaticFields(this);
        // With no "prefix" extra this is null, and string concatenation then makes keys such as
        // "nullPackageName".
        final String prefix = getIntent().getStringExtra("prefix");
        final List apps = getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new AppListAdapter(this, getPackageManager(), apps));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was given, so this is the row tapped.
                // The package name and activity class name together identify the component to
                // launch later.
                ResolveInfo app = (ResolveInfo) apps.get(position);
                AppState.preferences.putString(prefix + "PackageName", app.activityInfo.packageName);
                AppState.preferences.putString(prefix + "ClassName", app.activityInfo.name);
                finish();
            }
        });
    }
}
