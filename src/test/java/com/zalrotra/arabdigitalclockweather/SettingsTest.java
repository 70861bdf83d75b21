/*
 * Exercises the settings screen and what it drives: dependent entries and unit summaries, and the
 * hourly sound alarm. It also covers restoring after a fresh process, the alert conditions dialog,
 * the app picker used by the widget's hours tap, the help page, the upgrade of stored settings and
 * the activity log. openSettings builds PreferencesActivity and takes its PreferenceFragment from
 * the content frame. click finds an entry's row and taps it as a user would, which fires the
 * entry's own click handling and dependencies rather than only setting a value.
 */
package com.zalrotra.arabdigitalclockweather;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.preferences.PreferencesActivity;
import com.zalrotra.arabdigitalclockweather.receivers.HourAlarmReceiver;
import com.zalrotra.arabdigitalclockweather.receivers.WidgetBroadcastReceiver;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.alerts.AlertConditions;
import com.zalrotra.weatherinterface.AddLocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private PreferencesActivity activity;
    private PreferenceFragment fragment;

    private void openSettings() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A tap on the entry's row in the settings list. */
    private void click(String key) {
        // Rows are matched by identity with the preference object, so a key whose entry is not
        // listed clicks nothing. The row position doubles as the item id.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // A click may post work such as a dialog or a started activity; idling runs it before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickSettingsKeepDependentEntriesInStep() {
        openSettings();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        ListPreference wind = (ListPreference) fragment.findPreference("windSpeedUnit");
        assertEquals("mph", wind.getSummary());
        // Calling the change listener directly turns the stored value into its display label for
        // the summary. It returns true, so the value is kept.
        assertTrue(wind.getOnPreferenceChangeListener().onPreferenceChange(wind, "kmph"));
        assertEquals("km/h", wind.getSummary());
        ListPreference pressure = (ListPreference) fragment.findPreference("pressureUnit");
        pressure.getOnPreferenceChangeListener().onPreferenceChange(pressure, "inhg");
        assertEquals("inHg", pressure.getSummary());

        assertTrue(fragment.findPreference("displayAmPm").isEnabled());
        // Ticking 24-hour time disables the AM/PM entry.
        click("display24HourTime");
        assertTrue(((CheckBoxPreference) fragment.findPreference("display24HourTime")).isChecked());
        assertFalse(fragment.findPreference("displayAmPm").isEnabled());

        // The screen is rebuilt so it reads my location as off, which enables choosing a place by
        // hand.
        AppState.preferences.putBoolean("useMyLocation", false);
        openSettings();
        assertTrue(fragment.findPreference("selectLocation").isEnabled());
        click("selectLocation");
        // Choosing a place opens the place search screen.
        assertEquals(AddLocationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Ticking my location disables choosing a place.
        click("useMyLocation");
        assertFalse(fragment.findPreference("selectLocation").isEnabled());
    }

    private boolean hourAlarmScheduled() {
        // The hour alarm counts as scheduled when any pending alarm's saved intent targets
        // HourAlarmReceiver.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(HourAlarmReceiver.class.getName()));
    }

    @Test
    public void hourlySoundAppliesOnLeavingTheScreen() {
        // The first pass ticks the box from off and the second unticks it. The alarm follows the
        // box only after pause, when the screen is left.
        for (boolean tick : new boolean[]{true, false}) {
            ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
            activity = controller.get();
            fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
            click("playHourSound");
            assertEquals(tick, ((CheckBoxPreference) fragment.findPreference("playHourSound")).isChecked());
            controller.pause();
            assertEquals(tick, hourAlarmScheduled());
        }
    }

    @Test
    public void settingsReopenInAFreshProcess() {
        // Saves the screen's state and clears the static app state as a new process would. It then
        // rebuilds the screen from the saved bundle, and the entries must come back.
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        resetAppState();
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup(state).get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.findPreference("useMyLocation"));
    }

    @Test
    public void alertConditionsAreSavedOnOkOnly() {
        openSettings();
        // Dust starts ticked in storage, so the dialog must show its row checked.
        AppState.preferences.putBoolean(AlertConditions.getKey(WeatherCondition.OTHER_DUST.code), true);
        String rain = AlertConditions.getKey(WeatherCondition.RAIN_RAIN.code);

        // Cancel first, then OK. Rain is ticked in the dialog both times but stored only after OK,
        // and dust stays stored throughout.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            click("weatherAlertConditions");
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("alerts")).getDialog();
            ListView list = dialog.getListView();
            // The dialog has one row per condition, so a row's position is the condition's index.
            assertEquals(WeatherCondition.values().length, list.getAdapter().getCount());
            list.getAdapter().getView(WeatherCondition.OTHER_DUST.index, null, list); // binds the row's tick
            assertTrue(list.isItemChecked(WeatherCondition.OTHER_DUST.index));
            list.performItemClick(null, WeatherCondition.RAIN_RAIN.index, 0);
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, AppState.preferences.getBoolean(rain, false));
        }
        assertTrue(AppState.preferences.getBoolean(AlertConditions.getKey(WeatherCondition.OTHER_DUST.code), false));
    }

    @Test
    public void pickedAppOpensFromTheWidgetTap() {
        // Installs an app with an icon and a launcher activity so the picker lists it among the
        // launchable apps.
        PackageInfo clock = new PackageInfo();
        clock.packageName = "com.example.clock";
        clock.applicationInfo = new ApplicationInfo();
        clock.applicationInfo.packageName = clock.packageName;
        shadowOf(app.getPackageManager()).installPackage(clock);
        shadowOf(app.getPackageManager()).setApplicationIcon(clock.packageName, new ColorDrawable(Color.BLUE));
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = clock.packageName;
        main.activityInfo.name = "com.example.clock.Main";
        main.activityInfo.nonLocalizedLabel = "Clock";
        main.activityInfo.applicationInfo = clock.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), main);
        openSettings();
        click("hourClickApp");
        Intent pick = shadowOf(app).getNextStartedActivity();
        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        int last = 0;
        // The picker's row order is not fixed here, so the row is found by package name.
        while (!((ResolveInfo) list.getAdapter().getItem(last)).activityInfo.packageName.equals(clock.packageName)) {
            last++;
        }
        // The row shows the activity's label and the app's icon.
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("Clock", ((TextView) row.findViewById(R.id.txtApplication)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable());
        list.performItemClick(null, last, last);
        // Choosing a row saves the activity's class name and closes the picker.
        assertEquals("com.example.clock.Main", AppState.preferences.getString("hourClickClassName", ""));
        assertTrue(picker.isFinishing());

        // With the default alarm app turned off, the hours-tap broadcast opens the chosen
        // activity.
        AppState.preferences.putBoolean("useDefaultAlarmApplication", false);
        new WidgetBroadcastReceiver().onReceive(app, new Intent("com.zalrotra.arabdigitalclockweather.HOURS_CLICKED"));
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void helpPageAndItsLinks() {
        openSettings();
        click("help");
        ActivityController<ViewHtmlActivity> controller =
                Robolectric.buildActivity(ViewHtmlActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webview);
        // The help page loads from the app's assets.
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A mail link is handled by the app: true means the WebView does not load it. Instead a
        // chooser wrapping a send intent opens.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@mail.example"));
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A web link opens a view intent outside the WebView.
        client.shouldOverrideUrlLoading(webView, "https://www.example.com/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Leaving the help page finishes it.
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void upgradeMigratesByTheStoredVersion() {
        // Writes version 100 straight into the preferences file before the app reads it, as an
        // older install would have.
        new com.zalrotra.utilities.Prefs(app, app.getPackageName()).putInt("appVersionCode", 100);
        WidgetScheduler.initWidgetStaticFields(app);
        // Starting from 100, the steps up to 130 all run: the server setting becomes "1" and the
        // stored version becomes 130.
        assertEquals("1", AppState.preferences.getString("weatherServer", ""));
        assertEquals(130, AppState.preferences.getInt("appVersionCode", 0));
        // the later steps run too
        assertFalse(AppState.preferences.getBoolean(AlertConditions.getKey(WeatherCondition.CLOUDS_SUNNY.code), true));

        // Clearing widgetUpdater, as resetAppState does, makes the next call set up again.
        // Starting from 120, only the later steps run, giving sunny alerts off and rain alerts on.
        AppState.widgetUpdater = null;
        AppState.preferences.putInt("appVersionCode", 120);
        WidgetScheduler.initWidgetStaticFields(app);
        assertFalse(AppState.preferences.getBoolean(AlertConditions.getKey(WeatherCondition.CLOUDS_SUNNY.code), true));
        assertTrue(AppState.preferences.getBoolean(AlertConditions.getKey(WeatherCondition.RAIN_RAIN.code), false));
    }

    @Test
    public void activityLogIsWrittenAndRotated() throws Exception {
        // The log needs external storage mounted and logActivity on, both set before
        // initialisation reads them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new com.zalrotra.utilities.Prefs(app, app.getPackageName()).putBoolean("logActivity", true);
        WidgetScheduler.initWidgetStaticFields(app);
        LogUtils.appendLog("first line");
        File log = LogUtils.getLogFile();
        assertTrue(log.length() > 0);

        // The log is padded to 1048577 bytes. The next append moves the whole file to the backup
        // and starts a new log holding only the new line, under 100 bytes.
        RandomAccessFile big = new RandomAccessFile(log, "rw");
        big.setLength(1048577);
        big.close();
        LogUtils.appendLog("after rotation");
        assertEquals(1048577, LogUtils.getBackupLogFile().length());
        assertTrue(log.length() < 100);
    }
}
