/*
 * Drives the forecast screen against weather fetched from the local weather server. cairoWeather
 * fixes the device clock at 12:30, puts location 0 at Cairo's coordinates and fetches its weather.
 * openForecast then builds WeatherForecastActivity for location index 0 and drains the main looper
 * so its fragment and rows are laid out. The tests read the hourly page, the wind page chosen from
 * the menu, and the header with pull-to-refresh. A last test opens the screen with no weather
 * fetched and expects empty pages.
 */
package com.zalrotra.arabdigitalclockweather;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrotra.location.Locations;
import com.zalrotra.weather.forecast.ForecastSummaryFragment;
import com.zalrotra.weather.forecast.HourlyForecastFragment;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForecastTest extends AppTestBase {
    private WeatherForecastActivity activity;

    /** Cairo's weather from the stand-in, in the device's zone at 12:30. */
    private void cairoWeather() throws Exception {
        // The zone is fixed before the fetch, so the rows are counted from 12:30 local time. The
        // row count and labels asserted below depend on that time.
        setLocalTime(12, 30);
        startWeatherServer();
        // Location 0 exists once startWeatherServer has set up the static fields; only its
        // coordinates are set here.
        Locations.Place place = Locations.list.getLocation(0);
        place.latitude = 30;
        place.longitude = 31;
        assertTrue(fetchWeather());
    }

    private void openForecast() {
        activity = Robolectric.buildActivity(WeatherForecastActivity.class,
                new Intent(app, WeatherForecastActivity.class).putExtra("location_index", 0)).setup().get();
        // Work the activity posts to the main looper during setup runs only when the looper is
        // idled, so this must happen before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup rows() {
        return (ViewGroup) activity.findViewById(R.id.weekly_forecast_content);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void hourlyPageListsTheHoursFromNow() throws Exception {
        cairoWeather();
        openForecast();

        // With no page chosen, the container opens on the hourly page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyForecastFragment);
        assertEquals("Sunny", text(activity.getWindow().getDecorView(), R.id.tvCurrentLocation));
        assertEquals("73\u00b0", text(activity.getWindow().getDecorView(), R.id.tvCurrentTemp));
        assertEquals("F", text(activity.getWindow().getDecorView(), R.id.tvVUnit));
        // hours 12..21 of today, then all of the next day, the current hour marked
        assertEquals(12, rows().getChildCount());
        View first = rows().getChildAt(0);
        assertEquals("12 PM", text(first, R.id.tvDescription));
        // Four rows fall today (12, 3, 6 and 9 PM), so the rows step three hours. Row 4 is
        // therefore midnight, and the eight rows from there cover the next day, twelve in all.
        assertEquals("12 AM", text(rows().getChildAt(4), R.id.tvDescription));
        // Only the first row, holding the current hour, shows the today marker.
        assertEquals(View.VISIBLE, first.findViewById(R.id.todayIndicator).getVisibility());
        assertEquals(View.GONE, rows().getChildAt(1).findViewById(R.id.todayIndicator).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.ivIcon)).getDrawable());
    }

    @Test
    public void menuSwitchesToTheWindPage() throws Exception {
        cairoWeather();
        openForecast();

        // The menu opens as a popup window, with one item per page, two here. Item 1 switches to
        // the wind summary.
        activity.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        LinearLayout items = (LinearLayout) menu.getContentView().findViewById(R.id.content_layout);
        assertEquals(2, items.getChildCount());
        items.getChildAt(1).findViewById(R.id.tv_item_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the looper has run the switch, the container holds the summary fragment. Its header
        // gives the wind in the default mph unit: 14 km/h is about 8.7 mph, shown as 9.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ForecastSummaryFragment);
        // 14 km/h is force 3
        assertEquals("Gentle breeze, 9 mph W", text(activity.getWindow().getDecorView(), R.id.tvCurrentCity));
        // The wind page keeps the same twelve time rows as the hourly page.
        assertEquals(12, rows().getChildCount());
        assertNotNull(((ImageView) rows().getChildAt(0).findViewById(R.id.ivWindDirection)).getDrawable());
    }

    @Test
    public void headerAndPullToRefresh() throws Exception {
        cairoWeather();
        openForecast();
        // The weather was fetched just before the screen opened, so its age reads 0 minutes.
        assertEquals("Updated 0 min ago", text(activity.getWindow().getDecorView(), R.id.tv_last_update));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_background)).getDrawable());

        SwipeRefreshLayout ptr = (SwipeRefreshLayout) activity.findViewById(R.id.ptr_layout);
        assertTrue(ptr.isEnabled());
        // Reporting the list as scrolled away from the top disables the swipe layout once the
        // looper has run.
        com.zalrotra.weather.base.AppSettings.getInstance().setScrollAtTop(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ptr.isEnabled());

        // The 5 ms sleep makes the next update time strictly larger than the recorded one.
        // Clearing the rows lets waitFor detect the refresh drawing all twelve again.
        long before = AppState.lastUpdateTime;
        Thread.sleep(5);
        rows().removeAllViews();
        // The refresh fetches again in the background and redraws the rows when the reply is
        // posted back.
        activity.onRefresh();
        waitFor(() -> rows().getChildCount() == 12);
        assertTrue(AppState.lastUpdateTime > before);
    }

    @Test
    public void withoutWeatherThePagesStayEmpty() {
        // No server is started and nothing is fetched, so location 0 has no weather: no rows, an
        // empty update line and no background picture.
        openForecast();
        assertEquals(0, rows().getChildCount());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_last_update));
        assertNull(((ImageView) activity.findViewById(R.id.iv_background)).getDrawable());
    }
}
