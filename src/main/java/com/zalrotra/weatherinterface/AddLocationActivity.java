/*
 * Lets the user search places by name and pick one. A tap on the search button reads the trimmed
 * field and calls search(). search() fetches a JSON array of matches from the place server's /find
 * endpoint on a worker thread, then fills places and adapter on the UI thread in the same order.
 * Because both lists grow together, a row's position is also the index of its JSON object in
 * places. Tapping a row stores that place as location 0 through Locations.setLocation, returns
 * RESULT_OK and finishes.
 */
package com.zalrotra.weatherinterface;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrotra.arabdigitalclockweather.ActivityBase;
import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.WidgetScheduler;
import com.zalrotra.location.Locations;
import com.zalrotra.utilities.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches places by name on the place-search server; the one picked becomes location 0.
 */
public class AddLocationActivity extends ActivityBase {
    /**
     * Kept parallel to adapter: entry i is the JSON object whose fullName is shown in row i. It is
     * changed only on the UI thread.
     */
    private final ArrayList<JSONObject> places = new ArrayList<JSONObject>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_location);
        setupActionBar();
        // Sets up the app's shared static state before the search reads the server URL setting,
        // since this screen can be the first one opened.
        WidgetScheduler.initWidgetStaticFields(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject place = places.get(position);
                // optDouble gives NaN when the latitude or longitude key is missing, and that
                // value is passed on unchanged.
                Locations.setLocation(AddLocationActivity.this, place, place.optDouble("latitude"), place.optDouble("longitude"));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(((EditText) findViewById(R.id.et_search)).getText().toString().trim());
            }
        });
    }

    /**
     * Lists the matches on a background thread; an empty text lists nothing.
     */
    private void search(final String text) {
        // Both lists are cleared before the empty-text return, so they stay the same length and an
        // empty search also removes an earlier result.
        places.clear();
        adapter.clear();
        if (text.equals("")) {
            return;
        }
        // The network call blocks, so it runs off the UI thread. Any failure, such as no network
        // or a reply that is not a JSON array, is only printed, and the list stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray found = new JSONArray(NetworkUtils.get(Locations.getServerUrl(AddLocationActivity.this)
                            + "/find?q=" + URLEncoder.encode(text, "UTF-8")));
                    // The adapter backs a view, so rows are added back on the UI thread, where the
                    // click listener also reads places.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < found.length(); i++) {
                                places.add(found.optJSONObject(i));
                                adapter.add(found.optJSONObject(i).optString("fullName"));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
