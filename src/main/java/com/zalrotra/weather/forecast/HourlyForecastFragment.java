/*
 * Shows an hourly forecast page. A header shows the current condition text, temperature and unit
 * letter. Below it are up to 24 hourly rows from the first two forecast days, each with
 * temperature, feels-like value, humidity, precipitation, pressure and a condition icon.
 * refreshDisplay fills the header when the fragment is added and then calls populateHourly, which
 * clears and rebuilds the rows on every call. onResume loads the title and triggers the first
 * refresh, and refreshPage syncs the scroll flag from the scroll view before refreshing. The touch
 * listener keeps scrollAtTop and the shared AppSettings flag in step. Errors are printed and
 * swallowed, so a failed row or header leaves the rest drawn.
 */
package com.zalrotra.weather.forecast;

import android.app.Activity;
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

import com.zalrotra.astronomy.DaylightHelper;
import com.zalrotra.arabdigitalclockweather.utilities.TypefaceCache;
import com.zalrotra.utilities.CalendarUtils;
import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherCondition;
import com.zalrotra.weather.WeatherData;
import com.zalrotra.weather.WeatherUtils;
import com.zalrotra.weather.base.AppSettings;
import com.zalrotra.weather.base.HourFormatter;
import com.zalrotra.weather.util.NetworkChecker;
import com.zalrotra.weather.data.DayForecast;
import com.zalrotra.weather.data.HourForecast;
import com.zalrotra.weather.icons.WeatherIcons;

import java.util.Calendar;

public final class HourlyForecastFragment extends BaseForecastFragment implements View.OnClickListener {

	
	/**
	 * Null before onCreateView and after onDestroyView; refreshPage checks it before reading the
	 * scroll position.
	 */
	ScrollView scrollView;
    /**
     * Local copy of the scroll state, so AppSettings is written only when the state changes.
     */
    boolean scrollAtTop = true;
    
    // title
    private String title = "";
    
	public HourlyForecastFragment() {
		scrollView = null;		
	}
	
	/**
	 * Returns early when there is no view, because the rows are added to a container found inside
	 * it.
	 */
	private void populateHourly() {
		try {
			
			if (getView() == null) {
				return;
			}

			LinearLayout content = (LinearLayout) getView().findViewById(R.id.weekly_forecast_content);
	        content.removeAllViews();
	
	        boolean isCelsius;
	
	        // The unit is read once and used for every row's feels-like value.
	        isCelsius = AppSettings.getInstance().useCelsius();
	        
	        int sunriseHour = 0;	
	        // Sunrise and sunset hours are read once from the current conditions and used in every
	        // row's daylight test, including rows for the next day.
	        sunriseHour = getSunriseHour(getWeatherData().getCurrentConditions().sunrise);
	        
	        int sunsetHour = 0;
	        sunsetHour = getSunsetHour(getWeatherData().getCurrentConditions().sunset);
	
	        // get today day
	        int todayDay = getWeatherData().getDays().get(0).dayOfWeek
	        		- Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	
	        // lastHour starts at 0, so the first row never counts as a wrap. Later, an hour lower
	        // than the previous one, such as 0 after 23, adds one to the day offset. todayDay is
	        // the first forecast day's weekday minus today's, so it is 0 when they match.
	        int lastHour = 0;
	
	        // counter counts rows across both days, including rows that threw, and stops all rows
	        // once it reaches 24.
	        int counter = 0;
	    	
	    	NetworkChecker.getWindSpeedUnit(AppSettings.getInstance().getWindSpeedUnitKey());
	        NetworkChecker.getPrecipitationUnit(AppSettings.getInstance().getPrecipitationUnitKey());
	
	        // Only the first two days are read. The counter check also leaves the outer loop after
	        // the inner loop stopped at 24.
	        for (int w = 0; w < 2 && w < getWeatherData().getDays().size(); w++) {
	            if (counter >= 24)
	                break;
	
	            DayForecast d = getWeatherData().getForecastDay(w);
	            // Today starts from the hour that covers now, the next day from its first hour.
	            int h = w == 0 ? WeatherUtils.getFirstHourIndex(getWeatherData(), getLocationIndex()) : 0;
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
	                    // Inflating against the container with attachToRoot false gives layout
	                    // params without adding the row. The row is added only at the end, so a
	                    // row that throws is left out.
	                    rowView = layoutInflater.inflate(R.layout.w_forecast_layout_row_hour_v2, content, false);
	
	                    TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
	                    TextView tvDescription = (TextView) rowView.findViewById(R.id.tvDescription);
	                    TextView tvTemp = (TextView) rowView.findViewById(R.id.tvTemp);
	                    TextView tvHumidity = (TextView) rowView.findViewById(R.id.tvHumidity);
	                    TextView tvChanceOfRain = (TextView) rowView.findViewById(R.id.tvChanceOfRain);
	                    TextView tvPressure = (TextView) rowView.findViewById(R.id.tvPressure);
	                    TextView tvWindDirection = (TextView) rowView.findViewById(R.id.tvWindDirection);
	                    TextView tvWindSpeed = (TextView) rowView.findViewById(R.id.tvWindSpeed);
	                    TextView tvPrecipitation = (TextView) rowView.findViewById(R.id.tvPrecipitation);
	                    TextView tvCloudiness = (TextView) rowView.findViewById(R.id.tvCloudiness);
	                    ImageView ivIcon = (ImageView) rowView.findViewById(R.id.ivIcon);
	                    View todayIndicator = rowView.findViewById(R.id.todayIndicator);
	                    LinearLayout timeIndicator = (LinearLayout) rowView.findViewById(R.id.timeIndicator);
	
	                    Typeface type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
	                    tvDate.setTypeface(type);
	                    type = TypefaceCache.getTypeface("roboto-regular.ttf", ctx);
	                    tvDescription.setTypeface(type);
	                    type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
	                    tvTemp.setTypeface(type);
	                    type = TypefaceCache.getTypeface("roboto-thin.ttf", ctx);
	                    tvHumidity.setTypeface(type);
	                    tvChanceOfRain.setTypeface(type);
	                    tvPressure.setTypeface(type);
	                    tvWindDirection.setTypeface(type);
	                    tvWindSpeed.setTypeface(type);
	                    tvPrecipitation.setTypeface(type);
	                    type = TypefaceCache.getTypeface("roboto-medium.ttf", ctx);
	                    tvCloudiness.setTypeface(type);
	
	                    // day
	                    Calendar dateCal = Calendar.getInstance();
	                    // Example: after one wrap the offset is 1, the calendar moves to tomorrow,
	                    // and the weekday name comes from that date.
	                    dateCal.add(Calendar.DAY_OF_YEAR, todayDay);
	                    String day = WeatherUtils.getDayName(AppSettings.getInstance().getContext(), dateCal.get(Calendar.DAY_OF_WEEK));
	
	                    tvDate.setText(day.toUpperCase());
	
	                    // temperature
	                    boolean daylight = DaylightHelper.isDaylight(hour.hour, sunriseHour, sunsetHour);
	                    // The daylight result for the row's hour feeds both the temperature text
	                    // here and the icon choice below.
	                    String temperature = WeatherUtils.getHourTemperature(hour, daylight);
	                    tvTemp.setText(temperature);
	
	                    // time
	                    String descStr = HourFormatter.format(hour.hour, AppSettings.getInstance().use24HourFormat());
	                    // The row's hour is shown in 12 or 24 hour style, depending on the
	                    // setting.
	                    tvDescription.setText(descStr);
	
	                    // feelsLike is stored as text and parsed here. A value that is not a
	                    // number shows "/" instead of losing the whole row.
	                    try {
	                        String feelsLike = WeatherUtils.formatTemperature(Float.parseFloat(hour.feelsLike), isCelsius, false);
	                        tvCloudiness.setText(feelsLike);
	                    } catch (Exception e) {
	                        tvCloudiness.setText("/");
	                    }
	
	                    // humidity
	                    tvChanceOfRain.setText(getResources().getString(R.string.humidity) + ": " + hour.humidity + "%");
	
	                    // For WUN and FORECA, the probability is shown as a percent, trimmed of
	                    // surrounding spaces, with the formatted amount in brackets. For any other
	                    // server, only the formatted amount is shown.
	                    if (AppSettings.getInstance().getWeatherServer() == WeatherData.WUN ||
	                            AppSettings.getInstance().getWeatherServer() == WeatherData.FORECA) {
	                        String precipitation = WeatherUtils.formatPrecipitation(hour.precipitation, NetworkChecker.getPrecipitationUnit(AppSettings.getInstance().getPrecipitationUnitKey()));
	
	                        // chance of rain
	                        tvHumidity.setText(getResources().getString(R.string.prob_of_precip) + ": " + hour.precipitationProbability.trim() + "% (" + precipitation + ")");
	                    } else {
	                        // chance of rain
	                        tvHumidity.setText(getResources().getString(R.string.prob_of_precip) + ": " +
	                                WeatherUtils.formatPrecipitation(hour.precipitation, NetworkChecker.getPrecipitationUnit(AppSettings.getInstance().getPrecipitationUnitKey())));
	                    }
	                    // pressure
	                    String pressure = WeatherUtils.formatPressure(hour.pressure, NetworkChecker.getPressureUnit(AppSettings.getInstance().getPressureUnitKey()));
	                    // The pressure is converted to the unit chosen in settings before it is
	                    // shown.
	                    tvPressure.setText(getResources().getString(R.string.uv) + ": " + pressure);
	
	                    // These two fields are hidden in every row.
	                    tvWindDirection.setVisibility(View.GONE);
	                    tvPrecipitation.setVisibility(View.GONE);
	
	                    // icon
	                    if (!AppSettings.getInstance().useIconDrawables()) {
	                        // The settings flag picks between a resource id and a drawable object
	                        // for the same condition and daylight state.
	                        ivIcon.setImageResource(WeatherIcons.getIconResource(hour.condition, daylight));
	                    } else {
	                        ivIcon.setImageDrawable(WeatherIcons.getIconDrawable(hour.condition, daylight));
	                    }
	
	
	                    // mark the current hour
	                    if (dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
	                        // The current hour is taken in the location's timezone. Midnight rows
	                        // count as hour 24, and a row is marked when the current hour equals
	                        // its hour or the next one. For example, a row at 9 is marked at 9 and
	                        // at 10.
	                        int currentHour = getHourOfDay(CalendarUtils.getCalendar(getLocation().timezone));
	                        int rowHour = hour.hour == 0 ? 24 : hour.hour;
	
	                        if (currentHour == rowHour || currentHour == rowHour + 1) {
	                            todayIndicator.setVisibility(View.VISIBLE);
	                            timeIndicator.setVisibility(View.VISIBLE);
	                        }
	                    }
	
	                    // The row is added only after every field has been set.
	                    content.addView(rowView);
	
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	
	                // The pre-increment counts this row before the test, so at most 24 rows are
	                // attempted.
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
		// Neither the header nor the rows are touched until weather data has been loaded.
		if (getWeatherData() == null)
            return;

		try {
			// isAdded guards the getResources and view lookups below, which need the fragment
			// attached to an activity.
			if (isAdded()) {
		    	// header
		    	TextView tvLbCurrentLocation = (TextView) getView().findViewById(R.id.tvLbCurrentLocation);
		    	TextView tvCurrentLocation = (TextView) getView().findViewById(R.id.tvCurrentLocation);
		    	TextView tvCurrentTemp = (TextView) getView().findViewById(R.id.tvCurrentTemp);
		    	TextView tvVUnit = (TextView) getView().findViewById(R.id.tvVUnit);

		    	Typeface typeLight = TypefaceCache.getTypeface("roboto-regular.ttf", getActivity());
		    	Typeface type = TypefaceCache.getTypeface("roboto-medium.ttf", getActivity());
		    	Typeface typeThin = TypefaceCache.getTypeface("roboto-thin.ttf", getActivity());
		    	tvLbCurrentLocation.setTypeface(typeLight);
		    	tvCurrentLocation.setTypeface(type);
		    	tvCurrentTemp.setTypeface(typeThin);
		    	tvVUnit.setTypeface(typeThin);
		    	
		    	// title is empty until onResume loads it.
		    	tvLbCurrentLocation.setText(title);
		    	// The temperature is cleared first, so a failure before it is set leaves it blank
		    	// instead of showing an old value.
		    	tvCurrentTemp.setText("");	    	
		    	
		    	// For WUN, the server's own condition text is used only when the loaded condition
		    	// names give "Sunny" for the CLOUDS_SUNNY entry. Otherwise the text comes from
		    	// WeatherUtils, using the location's daylight state.
		    	if (AppSettings.getInstance().getWeatherServer() == WeatherData.WUN &&
                        getResources().getStringArray(R.array.weather_conditions)[WeatherCondition.CLOUDS_SUNNY.index].equals("Sunny")) {
		    		tvCurrentLocation.setText(getWeatherData().getCurrentConditions().conditionText);
		    	} else {
		    		tvCurrentLocation.setText(WeatherUtils.getConditionText(getWeatherData(), isDaylight(getLocationIndex())));
		    	}
		    	
		    	// unit
        		boolean isCelsius = AppSettings.getInstance().useCelsius();
        		
		    	// temperature				
		    	String temperature = ""; 		
				// The current temperature is formatted in the unit read just above.
				temperature += WeatherUtils.formatTemperature(getWeatherData().getCurrentConditions().temperature, isCelsius, false);
		    			
		    	// unit label
		    	String unitLabel = "";
		    	// The unit letter comes from the same setting passed to formatTemperature, so the
		    	// number and the letter always agree.
		    	unitLabel = (isCelsius ? "C" : "F");
		    			
		    	tvCurrentTemp.setText(temperature);
		    	tvVUnit.setText(unitLabel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when the header block failed or the fragment was not added; populateHourly
		// itself returns when there is no view.
		try {
			populateHourly();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
		View rootView = inflater.inflate(R.layout.w_forecast_fragment_hourly_v2, container, false);

		scrollView = (ScrollView) rootView.findViewById(R.id.cbody);
		
		if (getActivity() != null) {
			// When this fragment's location is the selected one, the shared flag is reset to top,
			// because a new view starts unscrolled.
			if (BaseFragmentActivity.getSelectedLocationIndex() == getLocationIndex()) {
	        	AppSettings.getInstance().setScrollAtTop(true);
	        }
		}
	
		if (scrollView != null) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // MOVE clears the flag only once the view has left the top, and UP sets it
			        // again only when it is back at 0, so each change writes AppSettings once.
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
        // Cleared so refreshPage does not read a destroyed view.
        scrollView = null;
    }
    
    @Override
    public int getImageResource() {
        // This page returns fixed images, unlike the condition image, which depends on the data.
        return R.drawable.hourly_image;
    }
    
    @Override
    public int getAlternateImageResource() {
        return R.drawable.hourly_image_alt;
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
    	// Stays 0 when the lookup throws, for example before data is loaded.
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The title is loaded before refreshDisplay writes it into the header.
		title = getResources().getString(R.string.tab_hourly);
		
		refreshDisplay();
	}
}
