/*
 * Shows a wind forecast page. A header shows the current Beaufort label, wind speed and a
 * direction icon, and below it are up to 24 hourly rows taken from the first two forecast days.
 * refreshDisplay fills the header and then calls populateDetails, which clears and rebuilds the
 * rows on every call. onResume loads the title and triggers the first refresh, and refreshPage
 * syncs the scroll flag before refreshing. A touch listener on the scroll view keeps scrollAtTop
 * and the shared AppSettings flag matched to whether the list is scrolled. Errors are printed and
 * swallowed at each level, so a failed row or header leaves the rest drawn.
 */
package com.zalrotra.weather.forecast;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrotra.arabdigitalclockweather.utilities.TypefaceCache;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherUtils;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.HourFormatter;
import com.zalrotra.weather.util.NetworkChecker;
import com.zalrotra.weather.base.WindSpeedUnit;
import com.zalrotra.weather.data.DayForecast;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.icons.WeatherIcons;

import java.util.Calendar;

public final class ForecastSummaryFragment extends BaseForecastFragment implements View.OnClickListener {
	
	/**
	 * Null before onCreateView and again after onDestroyView, so refreshPage checks it before
	 * reading the scroll position.
	 */
	ScrollView scrollView;
    /**
     * Local copy of the scroll state, so the touch listener writes to AppSettings only when the
     * state actually changes.
     */
    boolean scrollAtTop = true;
    
    // title
    private String title = "";
    
	public ForecastSummaryFragment() {
		scrollView = null;		
	}
	
	/**
	 * Rows are rebuilt from scratch. All views are removed first, so repeated refreshes replace
	 * the rows instead of adding to them. todayDay is the first forecast day's weekday minus
	 * today's weekday, so it is 0 when they match, and each row's date is today plus that offset.
	 */
	private void populateDetails() {
		
    	try {
    		LinearLayout content = (LinearLayout) getView().findViewById(R.id.weekly_forecast_content);
            content.removeAllViews();
            
            AppSettings.getInstance().useCelsius();
            
            getSunriseHour(getWeatherData().getCurrentConditions().sunrise);
            getSunsetHour(getWeatherData().getCurrentConditions().sunset);
    
            // get today day
            int todayDay = getWeatherData().getDays().get(0).dayOfWeek
            		- Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    
            // lastHour starts at 0, so the first row never counts as a wrap. After that, an hour
            // lower than the previous one, such as 0 after 23, moves the day offset forward by
            // one.
            int lastHour = 0;
    
            // The wind unit is read once and used to format every row.
            WindSpeedUnit windSpeedUnit = NetworkChecker.getWindSpeedUnit(AppSettings.getInstance().getWindSpeedUnitKey());
              
            // counter counts rows across both days, including rows whose building threw, and ends
            // the loop once it reaches 24.
            int counter = 0;
            
            // Only the first two days are read. The counter check here also leaves the outer loop
            // after the inner loop stopped at 24.
            for (int w = 0; w < 2 && w < getWeatherData().getDays().size(); w++) {
                if (counter >= 24) {
                    break;
                }
    
                DayForecast d = getWeatherData().getForecastDay(w);
    
                // fill day details
                int h = w == 0 ? WeatherUtils.getFirstHourIndex(getWeatherData(), getLocationIndex()) : 0;
                // Day 0 starts at the index from getFirstHourIndex; the next day starts at its
                // first hour.
                while (h < d.hours.size()) {
    
                    // the hour wrapped around, so this row belongs to the next day
                    if (d.getHour(h).hour < lastHour) {
                        todayDay = todayDay + 1;
                    }
    
                    lastHour = d.getHour(h).hour;
    
                    // init
                    Context ctx = getActivity();
                    HourForecast hour = d.getHour(h);
                    LayoutInflater layoutInflater;
                    View rowView = null;
    
                    try {
                        layoutInflater
                                = (LayoutInflater) ctx
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflating with the container but attachToRoot false gives the row the
                        // container's layout params without adding it yet. It is added only at the
                        // end, so a row that throws part way through is left out.
                        rowView = layoutInflater.inflate(R.layout.w_forecast_layout_row_wind_v2, content, false);
    
                        TextView tvTime = (TextView) rowView.findViewById(R.id.tvDate);
                        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvDescription);
                        TextView tvTemp = (TextView) rowView.findViewById(R.id.tvTemp);
                        TextView tvWindSpeed = (TextView) rowView.findViewById(R.id.tvWindSpeed);
	                    ImageView ivIcon = (ImageView) rowView.findViewById(R.id.ivIcon);
                        ImageView ivWindDirection = (ImageView) rowView.findViewById(R.id.ivWindDirection);
                        View todayIndicator = rowView.findViewById(R.id.todayIndicator);
                        View timeIndicator = rowView.findViewById(R.id.timeIndicatorBar);
    
                        Typeface type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
                        tvTime.setTypeface(type);
                        type = TypefaceCache.getTypeface("roboto-regular.ttf", ctx);
                        tvDescription.setTypeface(type);
                        type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
                        tvTemp.setTypeface(type);
                        type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
                        tvWindSpeed.setTypeface(type);
    
                        // day
                        Calendar dateCal = Calendar.getInstance();
                        // Example: after one wrap the offset is 1, the calendar moves to tomorrow,
                        // and the weekday name comes from that date.
                        dateCal.add(Calendar.DAY_OF_YEAR, todayDay);
	                    String day = WeatherUtils.getDayName(AppSettings.getInstance().getContext(), dateCal.get(Calendar.DAY_OF_WEEK));
    
                        tvTime.setText(day.toUpperCase());

                        // speed
                        String windSpeed = WeatherUtils.formatWindSpeed(hour.windSpeed + " kmph " + hour.windDirection, windSpeedUnit);

                        // time
                        String descStr = HourFormatter.format(hour.hour, AppSettings.getInstance().use24HourFormat());
                        // The row's hour is shown in 12 or 24 hour style, depending on the
                        // setting.
                        tvDescription.setText(descStr);

                        // wind scale text and image
                        int beaufort = WeatherUtils.getBeaufortScale(hour.windSpeed);
                        // The label is picked by adding the Beaufort number to the id of tab_wind,
                        // and the image by adding it to wind_beaufort_0. So scale 3 selects the
                        // resource three ids past each base.
                        tvTemp.setText(getResources().getString(R.string.tab_wind + beaufort));
                        ivWindDirection.setImageResource(beaufort + R.drawable.wind_beaufort_0);

                        // Both indicators are hidden by default and shown only on the row that
                        // matches the current hour.
                        todayIndicator.setVisibility(View.GONE);
                        timeIndicator.setVisibility(View.GONE);

                        // mark the current hour
                        if (dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                            // The current hour is taken in the location's timezone. A midnight row
                            // is treated as hour 24, and a row is marked when the current hour
                            // equals its hour or the next one. For example, a row at 15 is marked
                            // at 15 and at 16.
                            int currentHour = getHourOfDay(CalendarUtils.getCalendar(getLocation().timezone));
                            int rowHour = hour.hour == 0 ? 24 : hour.hour;

                            if (currentHour == rowHour || currentHour == rowHour + 1) {
                                todayIndicator.setVisibility(View.VISIBLE);
                                timeIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        // The wind text was built from the row's speed and direction and converted
                        // to the unit read before the loop.
                        tvWindSpeed.setText(windSpeed);

                        // icon
	                    ivIcon.setImageResource(WeatherUtils.getWindDirectionIcon(hour.windDegree));

                        // The row is added only after every field has been set.
                        content.addView(rowView);
    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
    
                    // The pre-increment counts this row before the test, so at most 24 rows are
                    // attempted in total.
                    if (++counter >= 24) {
                        break;
                    }
    
                    h++;
                }
            }
    
        } catch (Exception e) {
            e.printStackTrace();
        }
        
	}

	@Override
	public void refreshDisplay() {
		
		try {
			// Nothing is drawn until weather data has been loaded.
			if (getWeatherData() == null) {
				return;
			}
			
			// The header has its own try block, so a header failure still lets populateDetails run
			// below.
			try {
				// header
		    	TextView tvLbCurrentLocation = (TextView) getView().findViewById(R.id.tvLbCurrentLocation);
		    	TextView tvCurrentCity = (TextView) getView().findViewById(R.id.tvCurrentCity);
		    	ImageView icon = (ImageView) getView().findViewById(R.id.desc_icon);

		    	Typeface type = TypefaceCache.getTypeface("roboto-regular.ttf", getActivity());
		    	tvLbCurrentLocation.setTypeface(type);
		    	// title is empty until onResume loads it, so an earlier refresh shows a blank
		    	// label.
		    	tvLbCurrentLocation.setText(title);
		    	type = TypefaceCache.getTypeface("roboto-medium.ttf", getActivity());
		    	tvCurrentCity.setTypeface(type);

		    	// wind scale
		    	int beaufort = WeatherUtils.getBeaufortScale(getWeatherData().getCurrentConditions().windSpeed);
		    			
		    	// speed
		    	String windSpeed = WeatherUtils.formatWindSpeed(getWeatherData().getCurrentConditions().wind, NetworkChecker.getWindSpeedUnit(AppSettings.getInstance().getWindSpeedUnitKey()));
		    	// Uses the same id offset as the rows, here taken from the current wind speed,
		    	// followed by a comma and the current wind text in the chosen unit.
		    	tvCurrentCity.setText(getResources().getString(beaufort + R.string.tab_wind) + ", " + windSpeed);
		    			
		    	// icon
		    	icon.setImageResource(WeatherUtils.getWindDirectionIcon(getWeatherData().getCurrentConditions().windDegree));	
		    } catch (Exception e) {
		    	e.printStackTrace();
			}
	    	
			// Rows are rebuilt on every refresh, after the header.
			populateDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
		View rootView = inflater.inflate(R.layout.w_forecast_fragment_summary_v2, container, false);

		scrollView = (ScrollView) rootView.findViewById(R.id.cbody);
		
		if (getActivity() != null) {
			// When this fragment's location is the selected one, the shared flag is reset to top,
			// because a freshly created view is not scrolled.
			if (BaseFragmentActivity.getSelectedLocationIndex() == getLocationIndex()) {
	        	AppSettings.getInstance().setScrollAtTop(true);
	        }
		}
	
		if (scrollView != null) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // MOVE clears the flag only once the view has left the top, and UP sets it
			        // again only when the view is back at 0. So each transition writes AppSettings
			        // once.
			        switch (event.getAction()) {
			        case MotionEvent.ACTION_MOVE :
			        	if (scrollView.getScrollY() > 0 && scrollAtTop) {
		                	scrollAtTop = false;
		                	AppSettings.getInstance().setScrollAtTop(false);
			            }
			            break;
		
			        case MotionEvent.ACTION_UP :
			        	if (scrollView.getScrollY() == 0 && !scrollAtTop) {
			        		scrollAtTop = true;
			        		AppSettings.getInstance().setScrollAtTop(true);
			        	}
			            break;
			        }
			        // Returning false leaves the event to the ScrollView, so scrolling still
			        // works.
			        return false;
			    }
			});
		}
		
        return rootView;
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        AppSettings.getInstance().log("[wfa] fragment.onDestroyView " + getLocationIndex());
        // Cleared so that refreshPage and the flag sync do not touch a destroyed view.
        scrollView = null;
    }
    
    @Override
    public void refreshPage() {
    	// Reads the live scroll position instead of relying on the touch flag, then redraws.
    	if (scrollView != null) {
    		if (scrollView.getScrollY() > 0) {
            	scrollAtTop = false;
            	AppSettings.getInstance().setScrollAtTop(false);
            } else {
            	scrollAtTop = true;
            	AppSettings.getInstance().setScrollAtTop(true);
            }
    	}
    	
    	refreshDisplay();
    }
    
    @Override
    public int getConditionImageResource() {
    	// Stays 0 when the lookup throws, for example when no data is loaded yet.
    	int imageResourceId = 0;
      	try {     		
      		imageResourceId = WeatherIcons.getConditionImage(getWeatherData().getCurrentConditions().condition, isDaylight(getLocationIndex()));
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      	
      	return imageResourceId;
    }

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The title is loaded here, before refreshDisplay writes it into the header.
		title = getResources().getString(R.string.tab_summary);
		
		refreshDisplay();
	}
}
