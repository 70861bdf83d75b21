package com.zalrotra.arabdigitalclockweather;

import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class WidgetTest extends AppTestBase {

    @Test
    public void placingTheWidgetDrawsTimeAndDate() throws Exception {
        int id = placeWidget();
        runStartedServices();

        View view = widgetView(id);
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgHours)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgMinutes)).getDrawable()).getBitmap());
        String weekday = DateUtils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
        assertEquals(weekday.toUpperCase(), ((TextView) view.findViewById(R.id.txtWeekday)).getText().toString());
    }
}
