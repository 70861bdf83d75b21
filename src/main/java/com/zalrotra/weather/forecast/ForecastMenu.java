/*
 * Builds a popup menu from a layout and shows it below an anchor view. The constructor creates the
 * popup and inflates its content once. addItem adds one inflated row per item to that content, and
 * show measures the content and places it so its right edge lines up with the anchor's. A tap on a
 * row sends the item's id to the listener and closes the popup, so setListener must be called
 * before any row can be tapped.
 */
package com.zalrotra.weather.forecast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrotra.weather.R;

public final class ForecastMenu {

    PopupWindow popup;
    private LinearLayout contentLayout;
    private LayoutInflater inflater;
    
    ForecastMenuListener listener;    

    // constructor
    public ForecastMenu(Context context) {
    	popup = new PopupWindow(context);

        // Being focusable and outside-touchable together lets a tap outside the popup close it.
        popup.setFocusable(true);

        popup.setAnimationStyle(android.R.style.Animation_Toast);
        popup.setOutsideTouchable(true);

    	inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated without a parent, so its root layout params are not applied; show
		// sets wrap-content size explicitly instead.
		contentLayout = (LinearLayout) inflater.inflate(
				R.layout.w_forecast_layout_menu, null);
    }

    // show window
    public void show(View anchorView) {
        // show
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setContentView(contentLayout);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // The content is measured here because the x position needs its width before the popup has
        // laid it out.
        contentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Example: an anchor at x 500 that is 100 wide, with a 250 wide menu, gives x = 350, so
        // both right edges sit at 600. y is the anchor's bottom edge, so the menu opens just below
        // it.
        int x = location[0] + anchorView.getWidth() - contentLayout.getMeasuredWidth();
        int y = location[1] + anchorView.getHeight();
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }
    
    public void setListener(ForecastMenuListener listener) {
        this.listener = listener;
    }
	
	public void addItem(final ForecastMenuItem item) {
		final LinearLayout itemLayout = (LinearLayout) inflater.inflate(
				R.layout.w_forecast_layout_menu_item, null);
		final TextView tvItemLabel = (TextView) itemLayout.findViewById(R.id.tv_item_label);
		tvItemLabel.setText(item.getLabel());		
		// Rows go into the inner content_layout container in the order addItem is called.
		final LinearLayout itemsLayout = (LinearLayout) contentLayout.findViewById(R.id.content_layout);
		itemsLayout.addView(itemLayout);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// The listener is told first, then the row fades in briefly, then the popup
	    		// closes. A failure in dismiss is printed, not thrown.
	    		listener.onItemSelected(item.getId());

                Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
                fadeInAnimation.setDuration(10);
                v.startAnimation(fadeInAnimation);
                
                try {
                	popup.dismiss();
                } catch (Exception e) {
                	e.printStackTrace();
                }
			}
		};
		
		tvItemLabel.setOnClickListener(onClickListener);
	}
}
