/*
 * Lists the skins of an external skin package and applies the one the user taps to the clock
 * widget. onCreate starts ads, fills a static theme list from the package named in the launching
 * intent, and binds it to a ThemeListAdapter. The list and adapter are static, so they are rebuilt
 * only after onPause has cleared them. A tap turns the ThemeItem into a ThemeConfig and stores it
 * in AppState and preferences. It then either starts a SkinLoaderTask whose callback finishes the
 * activity, or refreshes the widget and finishes at once. onPause always finishes the activity.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;

import com.zalrotra.ads.AdFactory;
import com.zalrotra.ads.AdManager;
import com.zalrotra.arabdigitalclockweather.ActivityBase;
import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.arabdigitalclockweather.utilities.AppSettings;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.utilities.DrawableLoader;
import com.zalrotra.weatherinterface.ForecastNotifier;

import java.util.ArrayList;

public class WidgetThemeSelectionActivity extends ActivityBase {

    Context context;
    String packageName;
    String skinName;
    /**
     * Static, so they outlive the activity instance; onCreate builds each only when it is null,
     * and onPause resets both to null.
     */
    static ArrayList themes = null;
    static ThemeListAdapter adapter = null;
    private AdManager adManager = null;
    ForecastNotifier tracker = null;

	/**
	 * packageName and skinName start empty and are overwritten by the click handler with the
	 * tapped theme's values.
	 */
	public WidgetThemeSelectionActivity() {
		packageName = "";
		skinName = "";
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.widget_themes);

        setActionBarTitle(getResources().getString(R.string.clock_theme_selection_name));

        setupActionBar();

        final Intent intent = getIntent();

        tracker = new ForecastNotifier();
        tracker.trackScreen(this, "Widget skin selection");

        // The default package is replaced by the intent extra; getStringExtra returns null when
        // the extra is absent.
        String extPackage = "com.zalrotra.arabdigitalclockweather";
        try {
            extPackage = intent.getStringExtra("package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // initialize ADS
        adManager = AdFactory.createAdManager(this, AppSettings.getAdUnitId(this), AppSettings.getAltAdUnitId(this), AppSettings.getAdProvider());
        // Without a ready ad manager the activity closes before the list is set up.
        if (!adManager.isReady()) {
            finish();
            return;
        }
        adManager.start();


        // Skins are loaded only when the static list was cleared; a package that is not installed
        // leaves the list empty.
        if (themes == null) {
            themes = new ArrayList();
            // load skins from a package
            if (DrawableLoader.isPackageInstalled(this, extPackage)) {
                loadSkinsFromPackage(extPackage);
            }
        }

        if (adapter == null) {
            adapter = new ThemeListAdapter(this, themes);
        }
        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this.itemClickListener);
        // Marks the adapter as scrolling while the list moves and redraws the rows once it
        // settles.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Guards against the listener firing after onPause has nulled the adapter.
                if (adapter == null) return;

                if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.isScrolling = false;
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.isScrolling = true;
                }
            }
        });

        // WallpaperManager exists only on versions after DONUT, so older devices keep the layout's
        // own background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);
                imgBackground.setImageDrawable(wallpaperDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the static list directly, which matches the adapter's getCount.
            ThemeItem item = (ThemeItem) themes.get(position);
            try {
                int themeId = item.getId();
                int layoutType = item.getLayoutType();
                packageName = item.getPackageName();
                skinName = item.getSkinName();
                int textColor = item.getTextColor();
                int textSize = item.getTextSize();
                int accentColor = item.getAccentColor();
                int dateColor = item.getDateColor();
                int knobColor = item.getKnobColor();
                int shadowColor = item.getShadowColor();

                // The theme id is stored as a string under theme, while the full config is
                // serialized under theme_data.
                AppState.preferences.putString("theme", String.valueOf(themeId));
                tracker.trackEvent(context, "Appearance", "Widget skin", "Theme " + item.getId(), item.getId());

                ThemeConfig theme = new ThemeConfig(themeId, layoutType, packageName, skinName, textColor, textSize, accentColor, dateColor, knobColor, shadowColor);
                AppState.theme = theme;

                ThemeUtils.saveTheme(theme, "theme_data");

                AppState.preferences.putBoolean("widgetInitialized", true);

                // Ids above 100 start extraction of the skin images, and the activity is finished
                // by the task's callback rather than here. For example, a package with startId 101
                // sends every skin down this path, and one with startId 1 sends none.
                if (item.getId() > 100) {
                    new SkinLoaderTask(context, packageName, skinName, skinCallback).execute("");
                    // These preferences and the broadcast are sent now and again in onComplete, so
                    // the widget is updated both before and after extraction.
                    AppState.preferences.putBoolean("useDefaultTextColors", true);
                    AppState.preferences.putBoolean("drawShadowOnTime", false);
                    Intent restoreColorsIntent = new Intent();
                    restoreColorsIntent.setAction("com.zalrotra.arabdigitalclockweather.DISABLE_CUSTOM_COLORS");
                    sendBroadcast(restoreColorsIntent);
                    WidgetScheduler.sendUpdateBroadcast(context);
                } else {
                    WidgetScheduler.sendUpdateBroadcast(context);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Runs on the UI thread from onPostExecute after the images are saved; it repeats the color
     * reset and then closes the activity.
     */
    SkinCallback skinCallback = new SkinCallback() {

        @Override
        public void onComplete() {
            AppState.preferences.putBoolean("useDefaultTextColors", true);
            AppState.preferences.putBoolean("drawShadowOnTime", false);

            Intent restoreColorsIntent = new Intent();
            restoreColorsIntent.setAction("com.zalrotra.arabdigitalclockweather.DISABLE_CUSTOM_COLORS");
            sendBroadcast(restoreColorsIntent);

            finish();
        }

    };

    /**
     * onStart and onResume both forward to adManager.onResume.
     */
    public void onStart() {
        super.onStart();
        if (adManager != null) {
            adManager.onResume(this);
        }
    }

    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onResume(this);
        }
    }

    /**
     * Clears and nulls the static list and adapter so the next onCreate reloads the skins, then
     * finishes, so leaving this screen always ends the activity.
     */
    public void onPause() {
        super.onPause();
        try {
            // themes and the adapter's list are the same object, so clearThemes below clears it
            // again; adapter.clear empties the superclass storage.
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

        finish();
    }

    /**
     * Both stop and destroy forward to the ad manager only when onCreate got far enough to create
     * it.
     */
    public void onStop() {
        super.onStop();
        if (adManager != null) {
            adManager.onStop(this);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.onDestroy(this);
        }
    }

    /**
     * Reads numSkins and startId from the package's string resources, then builds one ThemeItem
     * per entry with ids startId to startId + numSkins - 1. For example, startId 101 with numSkins
     * 3 gives 101, 102 and 103.
     */
    private void loadSkinsFromPackage(String skinPackage) {
        try {
            PackageManager pm = getPackageManager();
            // Throws when the package is not installed; the outer catch then leaves the list
            // empty.
            Resources themeResources = pm.getResourcesForApplication(skinPackage);

            int numSkins = 0;
            int startId = 0;

            if (themeResources != null) {
                try {
                    String numSkinsStr = DrawableLoader.getStringResource(themeResources, "numSkins", "string", skinPackage);
                    // If a value fails to parse, any values read before it are kept and the rest
                    // stay 0; with numSkins 0 the loop does not run.
                    numSkins = Integer.parseInt(numSkinsStr.trim());
                    String startIdStr = DrawableLoader.getStringResource(themeResources, "startId", "string", skinPackage);
                    startId = Integer.parseInt(startIdStr.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int themeId = 0;
                String skinDescription = "";
                String layoutName = "";
                int layout = 0;
                String backgroundName = "";
                int fontColor = 0;
                int textSize = 0;
                int accentColor = 0;
                int dateColor = 0;
                int knobColor = 0;
                int shadowsColor = 0;

                for (int i = startId; i < startId + numSkins; i++) {
                    String currentSkin = "skin_" + LogUtils.formatTwoDigits(i);
                    String[] skinArray = DrawableLoader.getStringArrayResource(themeResources, currentSkin, "array", skinPackage);

                    // A short or malformed entry skips only that skin; the others are still added.
                    try {
                        themeId = i;
                        skinDescription = skinArray[0].trim();
                        layoutName = skinArray[1];
                        layout = ThemeUtils.getLayoutTypeFromName(layoutName);
                        backgroundName = skinArray[2];
                        // Only the exact word black, after trim, gives Color.BLACK; any other word
                        // gives white.
                        fontColor = skinArray[3].trim().equals("black") ? Color.BLACK : Color.WHITE;
                        textSize = ThemeUtils.parseTextSize(skinArray[4]);
                        accentColor = skinArray[5].trim().equals("black") ? Color.BLACK : Color.WHITE;
                        dateColor = skinArray[6].trim().equals("black") ? Color.BLACK : Color.WHITE;
                        knobColor = skinArray[7].trim().equals("black") ? Color.BLACK : Color.WHITE;
                        shadowsColor = skinArray[8].trim().equals("black") ? Color.BLACK : Color.WHITE;

                        // create theme
                        ThemeItem theme = new ThemeItem(
                                themeId,
                                skinPackage,
                                skinDescription,
                                layout,
                                layoutName,
                                backgroundName,
                                fontColor,
                                textSize,
                                accentColor,
                                dateColor,
                                knobColor,
                                shadowsColor
                        );

                        themes.add(theme);

                    } catch (Exception e) {
                        LogUtils.appendLog("Error adding theme " + skinDescription);
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
