/*
 * Drives the skin screens through Robolectric and checks what picking a skin leaves behind: the
 * saved theme preference, the layout the widget uses, images copied from an installed theme pack,
 * and the rows of the pack list as the pack goes from missing to installed. Each test builds its
 * own activities, and the widget and its services come from the base class helpers placeWidget,
 * runStartedServices and widgetView. A @Before step empties the static skin lists of both
 * selection screens, so a list filled by one test is not reused by the next. installPack fakes a
 * pack by routing its resource lookups back onto this app's own resources.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.skinning.externalthemes.ExternalThemeSelectionActivity;
import com.zalrotra.arabdigitalclockweather.skinning.themes.ThemeUtils;
import com.zalrotra.arabdigitalclockweather.skinning.themes.WidgetThemeSelectionActivity;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class; this empty one stands in.
@Config(shadows = SkinsTest.PlainWallpaperManager.class)
public class SkinsTest extends AppTestBase {
    /**
     * With no methods declared, WallpaperManager calls find no shadow method and run the framework
     * code.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }


    /**
     * Package name of the fake pack, used both to register it with the package manager and as its
     * key in ShadowPackageManager.resources.
     */
    private static final String PACK = "com.zalrotra.arabdigitalclockweather.theme01";

    /** The skin lists are static and outlive a screen that was closed without pausing. */
    @Before
    public void clearSkinLists() throws Exception {
        // Both selection screens hold their list and adapter in static fields that survive from
        // one test to the next.
        for (Class<?> screen : new Class<?>[]{WidgetThemeSelectionActivity.class, ExternalThemeSelectionActivity.class}) {
            for (String name : new String[]{"themes", "adapter"}) {
                // getDeclaredField throws NoSuchFieldException if a screen drops or renames either
                // field, which fails every test in this class at setup.
                Field field = screen.getDeclaredField(name);
                field.setAccessible(true);
                // The null receiver is accepted only because both fields are static; the null
                // value empties them.
                field.set(null, null);
            }
        }
    }

    /**
     * Runs the skin screen through create, start and resume for the package whose skins it lists,
     * and returns its list view; callers get back to the activity through the list's context.
     */
    private ListView openSkins(String packageName) {
        WidgetThemeSelectionActivity activity = Robolectric.buildActivity(WidgetThemeSelectionActivity.class,
                new Intent(app, WidgetThemeSelectionActivity.class).putExtra("package_name", packageName)).setup().get();
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Installs the theme pack. Its resources are this app's, except that its skins are numbered
     * from 101: startId reads "101" and skin_10N is the app's skin_0N.
     */
    private void installPack() {
        // The pack has a package name and an application info but no code of its own.
        PackageInfo pack = new PackageInfo();
        pack.packageName = PACK;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = PACK;
        shadowOf(app.getPackageManager()).installPackage(pack);
        final Resources own = app.getResources();
        // The pack's Resources share this app's assets, metrics and configuration, so any lookup
        // not overridden below returns the app's own value.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Removes the pack numbering before the lookup, whatever package was asked for:
                // skin_102 becomes skin_02 and is searched for in this app's package.
                return own.getIdentifier(name.replace("skin_10", "skin_0"), type, app.getPackageName());
            }

            @Override
            public String getString(int id) {
                // Only startId differs, so the pack's first skin gets id 101, which
                // packSkinImagesAreCopiedAndDrawn asserts.
                return id == R.string.startId ? "101" : own.getString(id);
            }
        });
    }

    @Test
    public void pickingABuiltInSkinSavesAndAppliesIt() throws Exception {
        WidgetScheduler.initWidgetStaticFields(app);
        // Before any pick, the skin is flip01.
        assertEquals("flip01", AppState.theme.skinName);
        int id = placeWidget();
        runStartedServices();

        ListView list = openSkins(app.getPackageName());
        // Two built-in skins are listed, and row 1 is the second one.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Black X1", ((TextView) row.findViewById(R.id.txtDescription)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imgPreview)).getDrawable());
        // A click on row position 1 is saved as theme "2".
        list.performItemClick(row, 1, 1);
        runStartedServices();

        assertEquals("2", AppState.preferences.getString("theme", ""));
        assertTrue(AppState.preferences.getBoolean("widgetInitialized", false));
        assertEquals(R.layout.clock_black_x1, AppState.theme.getLayoutResId());
        // The background image is drawn only after the services started by the pick have run.
        assertNotNull(((ImageView) widgetView(id).findViewById(R.id.imgBackground)).getDrawable());

        // the saved skin is the one loaded after a restart
        AppState.theme = null;
        AppState.widgetUpdater = null;
        // With both in-memory objects cleared, initWidgetStaticFields has to rebuild them from
        // what was saved.
        WidgetScheduler.initWidgetStaticFields(app);
        assertEquals("blackx1", AppState.theme.skinName);
        // theme_data is read straight from storage, so this checks the stored id apart from the
        // rebuilt AppState.theme.
        assertEquals(ThemeUtils.loadSavedTheme("theme_data").themeId, 2);
    }

    @Test
    public void packSkinImagesAreCopiedAndDrawn() throws Exception {
        // External storage is set to mounted before the pick, because the pack's images go to the
        // skins directory checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installPack();
        WidgetScheduler.initWidgetStaticFields(app);
        int id = placeWidget();
        runStartedServices();

        ListView list = openSkins(PACK);
        assertEquals(2, list.getAdapter().getCount());
        // The row view is passed as null, so the click path must work from position 0 alone, which
        // picks the pack's first skin.
        list.performItemClick(null, 0, 0);
        final WidgetThemeSelectionActivity activity = (WidgetThemeSelectionActivity) list.getContext();
        // The pick does not finish the screen at once, so the test polls isFinishing before
        // running the services the pick started.
        waitFor(activity::isFinishing);
        runStartedServices();

        // startId read as "101" makes the first pack skin 101.
        assertEquals(101, AppState.theme.themeId);
        File back = new File(LogUtils.getSkinsDir(), "flip01_back.png");
        // A length above zero means the image data was copied, not just an empty file created.
        assertTrue(back.length() > 0);
        // The background must be a BitmapDrawable, not merely any drawable.
        assertTrue(((ImageView) widgetView(id).findViewById(R.id.imgBackground)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void themePackRowsFollowTheInstalledState() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Turns on activity logging in the app's preferences file, so the screen tracking line
        // checked at the end reaches the log file.
        new com.zalrotra.utilities.Prefs(app, app.getPackageName()).putBoolean("logActivity", true);
        WidgetScheduler.initWidgetStaticFields(app);

        ActivityController<ExternalThemeSelectionActivity> packs = Robolectric.buildActivity(ExternalThemeSelectionActivity.class).setup();
        ListView list = (ListView) packs.get().findViewById(R.id.list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // With the pack missing, the first row shows its not-installed layout, and a tap opens an
        // ACTION_VIEW intent.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.layoutNotInstalled).getVisibility());
        list.performItemClick(row, 0, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(packs.get()).getNextStartedActivity().getAction());
        // Pausing empties the shared list and finishes the screen, so a new controller is built
        // after installing.
        packs.pause();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(packs.get().isFinishing());

        installPack();
        packs = Robolectric.buildActivity(ExternalThemeSelectionActivity.class).setup();
        list = (ListView) packs.get().findViewById(R.id.list);
        row = list.getAdapter().getView(0, null, list);
        // Once installed, the same row shows its tap-to-select layout, and a tap starts the skin
        // screen with PACK as package_name.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.layoutTapToSelect).getVisibility());
        list.performItemClick(row, 0, 0);
        Intent skins = shadowOf(packs.get()).getNextStartedActivity();
        assertEquals(PACK, skins.getStringExtra("package_name"));

        // the skin screen, with its ad manager ready, stays open and logs the screen
        openSkins(PACK);
        // The log file is read right after setup returns, so the tracking line must be written by
        // then.
        String log = new String(Files.readAllBytes(LogUtils.getLogFile().toPath()));
        assertTrue(log.contains("[trk] screen Widget skin selection"));
    }
}
