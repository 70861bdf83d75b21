/*
 * onCreate reads the "location_index" and "forecast_type" extras, registers the pull receiver and
 * builds the two-item menu. It then shows the first page through onItemSelected, the same method
 * that menu picks call back into. Each selection swaps in a new fragment and refreshes the header
 * from the location's weather. onRefresh asks WeatherRequester for fresh weather, and on success
 * redraws the page and header. selectedLocationIndex is static, so getSelectedLocationIndex
 * reports the index of the most recently created instance.
 */
package com.zalrotra.weather.forecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.location.Locations;
import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherCallback;
import com.zalrotra.weather.WeatherRequester;
import com.zalrotra.weather.data.WeatherData;
import com.zalrotra.weather.util.ForecastViewType;

/**
 * Forecast screen: one page at a time (hourly or wind), picked from the menu, with the time since
 * the last update, a background for the current conditions and pull to refresh. Pull to refresh
 * is enabled only while the page reports it is scrolled to the top.
 */
public class BaseFragmentActivity extends FragmentActivity
        implements ForecastMenuListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page ids double as menu item ids; onItemSelected shows the wind page only for PAGE_WIND and
     * the hourly page for any other id.
     */
    static final int PAGE_HOURLY = 0;
    static final int PAGE_WIND = 1;
    /**
     * The receiver listens for this action; the broadcast's "enable" extra decides whether a pull
     * can start.
     */
    private static final String PTR_ACTION = "com.zalrotra.dig.weather.ptr.set";
    /**
     * Static, so it outlives the activity and is overwritten by each new instance's onCreate.
     */
    private static int selectedLocationIndex = 0;

    BaseForecastFragment page;
    SwipeRefreshLayout ptrLayout;
    private ForecastMenu menu;

    private final BroadcastReceiver ptrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false and disables pulling.
            ptrLayout.setEnabled(intent.getBooleanExtra("enable", false));
        }
    };

    public static int getSelectedLocationIndex() {
        return selectedLocationIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_forecast_activity);
        // A negative index is clamped to 0; an index beyond the location list is not checked here.
        selectedLocationIndex = Math.max(0, getIntent().getIntExtra("location_index", 0));
        ptrLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        // Off until a page reports it is at the top through the broadcast, so a pull cannot start
        // mid-scroll.
        ptrLayout.setEnabled(false);
        ptrLayout.setOnRefreshListener(this);
        // Registered here and unregistered in onDestroy, one registration per instance.
        registerReceiver(ptrReceiver, new IntentFilter(PTR_ACTION));

        menu = new ForecastMenu(this);
        menu.addItem(new ForecastMenuItem(PAGE_HOURLY, getString(R.string.tab_hourly)));
        menu.addItem(new ForecastMenuItem(PAGE_WIND, getString(R.string.tab_summary)));
        menu.setListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show(v);
            }
        });
        // The extra defaults to CurrentForecast.code, 0, which equals PAGE_HOURLY, so the screen
        // opens on the hourly page; an extra of 1 opens the wind page.
        onItemSelected(getIntent().getIntExtra("forecast_type", ForecastViewType.CurrentForecast.code));
    }

    /**
     * Shows the page with the menu item's id.
     */
    @Override
    public void onItemSelected(int id) {
        // A new fragment is made on every pick, even when the same page is chosen again.
        page = id == PAGE_WIND ? new ForecastSummaryFragment() : new HourlyForecastFragment();
        Bundle args = new Bundle();
        args.putInt("location_index", selectedLocationIndex);
        page.setArguments(args);
        // commitNow completes the replacement before returning, so updateHeader below works with
        // the new page in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        updateHeader();
    }

    private void updateHeader() {
        WeatherData data = Locations.list.getLocation(selectedLocationIndex).weatherData;
        // Without weather the header keeps whatever it showed before.
        if (data == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_last_update)).setText(
                TimeAgoFormatter.getTimeAgo(this, data.getUpdateTime().getTimeInMillis()));
        int background = page.getConditionImageResource();
        // A result of 0 means the page has no background, and the previous image stays.
        if (background != 0) {
            ((ImageView) findViewById(R.id.iv_background)).setImageResource(background);
        }
    }

    /**
     * A pull asks for fresh weather and redraws the page when it arrives.
     */
    @Override
    public void onRefresh() {
        WeatherRequester.requestWeather(new WeatherCallback() {
            @Override
            public void onWeatherReceived(Context context, boolean receivedData, int weatherClientError) {
                // The spinner stops whether or not data arrived.
                ptrLayout.setRefreshing(false);
                // Nothing is redrawn after a failed request or while the activity is closing.
                if (receivedData && !isFinishing()) {
                    page.refreshPage();
                    updateHeader();
                }
            }
        }, selectedLocationIndex, "BaseFragmentActivity", true);
    }

    @Override
    protected void onDestroy() {
        // Matches registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(ptrReceiver);
        super.onDestroy();
    }
}
