/*
 * Lists theme packs for the widget and sends a tap either to the theme picker, for an installed
 * pack, or to the pack's store page. The list and adapter are static, built in onCreate only when
 * null, and released in onPause, which also finishes the activity, so each visit builds a fresh
 * list and checks again whether the pack is installed. An ad manager is created in onCreate and
 * receives the lifecycle calls.
 */
package com.zalrotra.arabdigitalclockweather.skinning.externalthemes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrotra.ads.AdFactory;
import com.zalrotra.ads.AdManager;
import com.zalrotra.arabdigitalclockweather.ActivityBase;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.utilities.AppSettings;
import com.zalrotra.arabdigitalclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.zalrotra.utilities.DrawableLoader;

import java.util.ArrayList;

public class ExternalThemeSelectionActivity extends ActivityBase {
    /**
     * Shared by all instances; releaseResources sets both back to null.
     */
    static ArrayList themes = null;
    static ExternalThemeAdapter adapter = null;

    private AdManager adManager = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id)
        {
            // Installed packs open WidgetThemeSelectionActivity with the package name in the
            // package_name extra; others open the store URL with ACTION_VIEW. If no app can handle
            // that view intent, startActivity throws, the catch prints it, and the activity stays
            // open.
            ExternalTheme e = (ExternalTheme) themes.get(pos);
            if (e.installed) {
                Intent myIntent = new Intent(getBaseContext(), WidgetThemeSelectionActivity.class);
                myIntent.putExtra("package_name", e.packageName);
                startActivity(myIntent);
                finish();
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(e.url));
                    startActivity(intent);
                    releaseResources();
                    finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Empties and nulls the static list and the adapter in separate try blocks. A null left by an
     * earlier release only throws in its own block, where the exception is printed, and the other
     * part still runs.
     */
    final void releaseResources() {
        try {
            themes.clear();
            themes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter.clearThemes();
            adapter.clear();
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_themes);
		setActionBarTitle(getResources().getString(R.string.external_theme_selection_name));

        adManager = AdFactory.createAdManager(this,
                AppSettings.getAdUnitId(this),
                AppSettings.getAltAdUnitId(this),
                AppSettings.getAdProvider());
        if (!adManager.isReady()) {
            finish();
        }
        adManager.start();


        if (themes == null) {
			themes = new ArrayList();

			// Only one pack is listed; whether it is installed is checked against this package
			// name on the device.
			String key = "com.zalrotra.arabdigitalclockweather.theme01";
            boolean installed = DrawableLoader.isPackageInstalled(this, key);

			try {
				ExternalTheme e = new ExternalTheme(key,
						"Galaxy style glass/transparent skins",
						"A set of glass/transparent, Galaxy S2 style skins. Pack includes 6 glass skins.",
						"http://market.android.com/details?id=com.zalrotra.arabdigitalclockweather.theme01", installed);
				themes.add(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (adapter == null) {
			adapter = new ExternalThemeAdapter(this, themes);
		}
		
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // When scrolling stops, the adapter is told to redraw its rows; while the list moves, only
        // the scrolling flag changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(final AbsListView v, final int scrollState) {
                if (adapter != null) {
                    if (scrollState != SCROLL_STATE_IDLE) {
                        adapter.scrolling = true;
                    } else {
                        adapter.scrolling = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            public void onScroll(final AbsListView v, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
            }
        });

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
         if (adManager != null) adManager.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Because it releases and finishes here, leaving the screen for any reason, even briefly
		// for another app, ends the activity; onCreate rebuilds the list next time.
		releaseResources();
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if (adManager != null) adManager.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
        if (adManager != null) adManager.onResume(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
        if (adManager != null) adManager.onStop(this);
	}
}
