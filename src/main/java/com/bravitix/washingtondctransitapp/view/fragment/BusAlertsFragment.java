/*
 * Fetches the current WMATA bus incidents with Volley each time the fragment resumes and shows
 * them as a list of descriptions with their update times. onCreate loads three status texts into
 * static fields. onResume calls makeWebRequest, which shows the loading text, installs a fresh
 * VolleyAdapter and queues a GsonRequest tagged with this fragment. A successful reply replaces
 * the incidents field and notifies the adapter, and an error only changes the empty text. onStop
 * cancels every request carrying this fragment's tag.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.common.HttpHeaderParser;
import com.bravitix.washingtondctransitapp.controller.utils.GsonRequest;
import com.bravitix.washingtondctransitapp.controller.utils.MyVolley;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.model.bean.wmata.WmataBusIncident;
import com.bravitix.washingtondctransitapp.model.bean.wmata.WmataBusIncidentsResponse;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class BusAlertsFragment extends ListFragment {

    /**
     * The three status texts are static, so every instance shares them; onCreate fills them from
     * resources before onResume first reads them in makeWebRequest.
     */
    private static CharSequence LOADING_MESSAGE;
    private static CharSequence NO_DATA_FOUND;
    private static CharSequence ERROR_MESSAGE;
    /**
     * The adapter reads this field through the outer instance on every call, so replacing the
     * reference in onResponse is enough for it to see the new rows.
     */
    private List<WmataBusIncident> incidents = new ArrayList<>();
    private VolleyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOADING_MESSAGE = getResources().getString(R.string.loading);
        NO_DATA_FOUND = getResources().getString(R.string.no_data_found);
        ERROR_MESSAGE = getResources().getString(R.string.error_retrieving_data);
    }

    /**
     * Keeps ListFragment's own view, which holds the list and the empty-text view that
     * setEmptyText writes to.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        makeWebRequest();
    }

    private void makeWebRequest() {
        // The empty text shows only while the list has no rows, and the new adapter is installed
        // before the request is queued, so the list is already bound when the reply arrives.
        setEmptyText(LOADING_MESSAGE);
        RequestQueue queue = MyVolley.getRequestQueue();
        adapter = new VolleyAdapter();
        this.setListAdapter(adapter);
        String key = "YOUR_WMATA_API_KEY";
        // The URL is Settings.WMATA_URL followed by the bus incidents path, with the key sent as
        // the api_key query parameter.
        String url = String.format("%sIncidents.svc/json/BusIncidents?api_key=%s", Settings.WMATA_URL, key);
        GsonRequest<WmataBusIncidentsResponse> request =
                new GsonRequest<WmataBusIncidentsResponse>(
                    url,
                    WmataBusIncidentsResponse.class,
                    null,
                    new Response.Listener<WmataBusIncidentsResponse>() {
                        @Override
                        public void onResponse(WmataBusIncidentsResponse response) {
                            // Clearing first means an empty or null reply also drops the rows from
                            // the previous fetch before the no-data text is set.
                            incidents.clear();

                            if (response == null || response.getBusIncidents().size() == 0)
                                setEmptyText(NO_DATA_FOUND);
                            else
                                incidents = response.getBusIncidents();

                            // Without this the list keeps drawing the old count and rows.
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error ) {
                            // On error the rows are left as they were, and the empty text tells
                            // of the error.
                            Log.i(getClass().getSimpleName(), error.toString());
                            setEmptyText(ERROR_MESSAGE);
                        }
                    }
                ) {
                    @Override
                    protected Response<WmataBusIncidentsResponse> parseNetworkResponse(NetworkResponse response) {
                        // new String(byte[]) decodes the body with the platform default charset,
                        // and the request's gson then parses it into the response type.
                        String content = new String(response.data);
                        WmataBusIncidentsResponse targetObject = gson.fromJson(content, WmataBusIncidentsResponse.class);
                        int intMinutes = 5;
                        // The cache entry handed to Volley with the parsed object is built by
                        // HttpHeaderParser.parseIgnoreCacheHeaders from the response, 2 and
                        // intMinutes (5).
                        return Response.success(targetObject, HttpHeaderParser.parseIgnoreCacheHeaders(response, 2, intMinutes));
                    }
                };

        // The tag lets onStop cancel only this fragment's requests.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestQueue queue = MyVolley.getRequestQueue();
        // Volley does not deliver responses for cancelled requests, so neither callback changes
        // the list or the empty text after the fragment stops.
        queue.cancelAll(this);
    }

    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incidents.size();
        }

        @Override
        public WmataBusIncident getItem(int position) {
            return incidents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the incident's hashCode, so they are only as distinct as that
            // hashCode.
            return incidents.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so inflation and the
            // findViewById lookups run only for new rows.
            if (convertView == null) {
                convertView = getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.bus_alert_item, parent, false);

                holder = new ViewHolder();
                holder.textViewItem = (TextView) convertView.findViewById(R.id.alert_text);
                holder.textAlertDate = (TextView) convertView.findViewById(R.id.alert_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewItem.setText(getItem(position).getDescription());
            // Joda prints dateUpdated as month/day/year and a 12-hour time with an AM/PM marker,
            // so 17:05 prints as 5:05 PM.
            holder.textAlertDate.setText(DateTimeFormat.forPattern("M/d/yyyy h:mm a").print(new DateTime(getItem(position).getDateUpdated())));

            return convertView;
        }
    }

    static class ViewHolder {
        TextView textViewItem;
        TextView textAlertDate;
    }
}
