/*
 * Base activity for the app's screens. Subclasses call setupActionBar to show the up arrow. A tap
 * on that arrow (android.R.id.home) finishes the activity instead of opening a parent screen, and
 * every other menu item goes to the superclass.
 */
package com.zalrotra.arabdigitalclockweather;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Screens with an action bar whose up button closes them.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Does nothing when the activity has no support action bar, for example under a theme without
     * one.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
