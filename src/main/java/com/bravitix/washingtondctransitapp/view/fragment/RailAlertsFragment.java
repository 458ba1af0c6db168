/*
 * Loads WMATA rail incidents with a Volley GsonRequest and lists them through RailAdapter. Each
 * onResume builds a fresh adapter, shows the loading text and queues one request. Its success
 * listener swaps the incidents field and notifies the adapter, and the adapter reads that field on
 * every call. The ListFragment's empty text carries the state: loading, no data or error. onStop
 * cancels what is still queued, and the next resume fetches again.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.utils.GsonRequest;
import com.bravitix.washingtondctransitapp.controller.utils.MyVolley;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.model.bean.wmata.WmataRailIncident;
import com.bravitix.washingtondctransitapp.model.bean.wmata.WmataRailIncidentsResponse;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Shows the rail incidents in a list, as BusAlertsFragment shows the bus incidents: fetched on
 * every resume, requests tagged with this fragment so that onStop cancels them.
 */
public class RailAlertsFragment extends ListFragment {
    /**
     * RailAdapter reads this field on every call, so reassigning it in onResponse followed by
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private List<WmataRailIncident> incidents = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        makeWebRequest();
    }

    private void makeWebRequest() {
        setEmptyText(getString(R.string.loading));
        // Each fetch gets a new adapter; because it reads the same incidents field, any rows
        // already held stay visible while the request is pending.
        adapter = new RailAdapter();
        setListAdapter(adapter);
        // Appends the Incidents.svc path and the api_key query parameter to Settings.WMATA_URL.
        String url = String.format("%sIncidents.svc/json/Incidents?api_key=%s", Settings.WMATA_URL, "YOUR_WMATA_API_KEY");
        GsonRequest<WmataRailIncidentsResponse> request = new GsonRequest<WmataRailIncidentsResponse>(url,
                WmataRailIncidentsResponse.class, null,
                new Response.Listener<WmataRailIncidentsResponse>() {
                    @Override
                    public void onResponse(WmataRailIncidentsResponse response) {
                        // Old rows are dropped first, so an empty or null answer leaves the list
                        // empty and lets the no-data text show.
                        incidents.clear();
                        if (response == null || response.getIncidents().size() == 0)
                            setEmptyText(getString(R.string.no_data_found));
                        else
                            incidents = response.getIncidents();
                        // Needed whether the field was cleared or reassigned, because the ListView
                        // only re-reads getCount and getView after this notification.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the empty text changes, and ListFragment shows it only while the
                        // adapter has no rows.
                        Log.i(getClass().getSimpleName(), error.toString());
                        setEmptyText(getString(R.string.error_retrieving_data));
                    }
                });
        // The fragment instance is the tag, so cancelAll(this) in onStop matches only this
        // fragment's requests.
        request.setTag(this);
        MyVolley.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here keeps responses from arriving at a stopped fragment; onResume starts a
        // fresh request anyway.
        MyVolley.getRequestQueue().cancelAll(this);
    }

    private class RailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incidents.size();
        }

        @Override
        public WmataRailIncident getItem(int position) {
            return incidents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and inflates bus_alert_item only for new rows.
         * Joda's DateTime parses DateUpdated as ISO text and prints it with M/d/yyyy h:mm a, so a
         * time of T17:30:00 shows as "5:30 PM", with the hour unpadded.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.bus_alert_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.alert_text)).setText(getItem(position).getDescription());
            ((TextView) convertView.findViewById(R.id.alert_date)).setText(DateTimeFormat.forPattern("M/d/yyyy h:mm a").print(new DateTime(getItem(position).getDateUpdated())));
            return convertView;
        }
    }
}
