/*
 * Turns a past timestamp in milliseconds into localized text saying how long ago an update
 * happened, measured against the current clock. The public entry always uses the LAST_UPDATE text
 * type.
 */
package com.zalrotra.weather.forecast;

import android.content.Context;

import com.zalrotra.weather.LastUpdateText;
import com.zalrotra.weather.LastUpdateType;
import com.zalrotra.weather.R;

import java.util.Calendar;

public final class TimeAgoFormatter {
 
    public static String getTimeAgo(Context context, long time) {
        return formatTimeAgo(context, time, LastUpdateType.LAST_UPDATE);
    }
	
	private static String formatTimeAgo(Context context, long time, LastUpdateType lastUpdate) {
		
		String lastUpdateStr = "";
		
		Calendar calNow = Calendar.getInstance();
		long current = calNow.getTimeInMillis();

		// Positive when time is in the past; the gap is split into whole hours and leftover
		// minutes.
		long timeGap = (current - time);
		
		try {
			// Example: a gap of 5,400,000 ms gives 1 hour and 30 minutes, which goes to
			// LastUpdateText. A gap of 600,000 ms gives 0 hours and 10 minutes, which uses the
			// minutes-only template.
			long hours = timeGap/(60*60*1000);
			long minutes = (timeGap-(hours*60*60*1000))/(60*1000);
			
			if (hours == 0) {
				String numberedFormat = String.format(context.getResources().getStringArray(R.array.last_update)[LastUpdateType.LAST_UPDATE_MINUTES.index], String.valueOf(minutes));
				lastUpdateStr = numberedFormat;
			} else {
				lastUpdateStr = LastUpdateText.format(context, lastUpdate, String.valueOf(hours), String.valueOf(minutes));
			}
		} catch (Exception e) {
			// On any failure the empty string set above is returned.
			e.printStackTrace();
		}
		
		return lastUpdateStr;	
	}
}
