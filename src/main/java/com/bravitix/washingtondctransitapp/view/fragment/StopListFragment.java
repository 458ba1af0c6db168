/*
 * Fetches one bus route's details once the view exists, turns its Direction0 and Direction1
 * entries into choosable directions, and shows the first direction's stops in a RecyclerView. A
 * single JsonPost carries every request and reply, and its one listener tells replies apart by
 * code. showStops is the shared path: it stores the stops as the host's selectedList, draws them
 * and registers them with the search text watcher. That is why clearing the search brings back the
 * current direction's stops.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.StopListAdapter;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the stops of the bus route in MainActivity.HM, one direction at a time, and lets the user
 * filter them; a tapped stop opens its predictions. The host must be a StopActivity. In "subway"
 * mode the host already holds the stops and nothing is requested.
 */
public class StopListFragment extends Fragment implements ConstVariable {
    /**
     * Prefix for Utils.e log tags, to which the calling point's suffix is appended.
     */
    static String TAG = "StopListFragment";
    /** Static, as StopActivity's search icon toggles them; they hold the last created views. */
    public static RelativeLayout search_bar;
    public static EditText route_search;
    /**
     * Assigned in onViewCreated; loadData and setAdapterApp depend on it, so they must not run
     * before the view exists.
     */
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each non-empty loadData call, never appended to.
     */
    List<GlobalModel> EventsRecycleList;
    /** The route's directions, each with its DirectionText and its stops under "tag". */
    ArrayList<HashMap<String, Object>> itemDirections = new ArrayList<>();
    /**
     * Not cancelable, and handed to doOperation for the route request.
     */
    ProgressDialog progressDialog;
    /**
     * Passed to textWatcher, to the options dialog and to each StopListAdapter, so all of their
     * answers reach the listener registered in onCreate.
     */
    JsonPost jp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Utils(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        jp = new JsonPost(getActivity());
        // 4 answers the route request, 109 the direction chosen in the options dialog and 14 the
        // search field.
        jp.setOnEventListener(new MyListener() {
            // Looks up the host on each call, so it needs a StopActivity at answer time, not only
            // at registration.
            @Override
            public void callback(HashMap<String, Object> tmpMap, String searchword, int requestCode) throws ClassNotFoundException {
                StopActivity host = (StopActivity) getActivity();
                // Each present direction becomes an option holding its DirectionText and its stop
                // list under "tag"; a missing direction is skipped. If both are present, the first
                // option, from Direction0, is shown.
                if (requestCode == 4 && tmpMap != null) {
                    itemDirections.clear();
                    for (String key : new String[]{"Direction0", "Direction1"}) {
                        HashMap<String, Object> direction = (HashMap<String, Object>) tmpMap.get(key);
                        if (direction != null) {
                            HashMap<String, Object> option = new HashMap<>();
                            option.put("DirectionText", direction.get("DirectionText"));
                            // Storing the stops inside the option means the options dialog hands
                            // the chosen option back whole, as tmpMap under code 109.
                            option.put("tag", direction.get("Stops"));
                            itemDirections.add(option);
                        }
                    }
                    if (!itemDirections.isEmpty()) {
                        showStops((ArrayList<HashMap<String, Object>>) itemDirections.get(0).get("tag"));
                    }
                } else if (requestCode == 109 && tmpMap != null) {
                    // The chosen direction's text becomes the page title, trimmed of surrounding
                    // spaces.
                    host.tv_title.setText(tmpMap.get("DirectionText").toString().trim());
                    showStops((ArrayList<HashMap<String, Object>>) tmpMap.get("tag"));
                } else if (requestCode == 14) {
                    if (tmpMap != null) {
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"), "live");
                    } else {
                        loadData(host.selectedList, "live");
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stop_list, container, false);
    }

    /**
     * Runs after onCreate has registered the listener, so the route answer under code 4 always has
     * a handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycle);
        search_bar = (RelativeLayout) view.findViewById(R.id.search_bar);
        route_search = (EditText) view.findViewById(R.id.route_search);
        // Starts hidden; StopActivity's search icon shows it through the static field.
        search_bar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        StopActivity host = (StopActivity) getActivity();
        // Until the code 4 answer arrives, itemDirections is empty, so the dialog has nothing to
        // offer.
        host.rl_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertBoxOptions(getActivity(), itemDirections, jp, 109);
            }
        });
        // Calling equals on the literal handles a null mode, which falls through to the route
        // request.
        if ("subway".equals(host.mode)) {
            showStops(host.selectedList);
        } else if (MainActivity.HM != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("baseurl", Settings.WMATA_URL + "Bus.svc/json/");
            map.put("url", "jRouteDetails");
            map.put("RouteID", MainActivity.HM.get("RouteID").toString());
            map.put("api_key", "YOUR_WMATA_API_KEY");
            map.put("requesttype", "get");
            jp.doOperation(progressDialog, map, 4);
        }
    }

    /** Makes stops the host's selected list, shows them and filters them from now on. */
    void showStops(ArrayList<HashMap<String, Object>> stops) {
        ((StopActivity) getActivity()).selectedList = stops;
        // Draws the full list; filtered results later arrive through the listener under code 14.
        loadData(stops, "live");
        // Handing over the current stops makes a cleared search fall back to this direction, not
        // the previous one.
        jp.textWatcher(route_search, 14, null, stops);
    }

    /**
     * Shows the given stops; a null or empty list only hides the RecyclerView.
     */
    public void loadData(List<HashMap<String, Object>> tempList, String status) {
        Utils.e(TAG + "139", "loadData " + status + tempList);
        // An empty result hides the RecyclerView but keeps its old adapter; the next non-empty
        // load makes it visible again.
        if (tempList != null && tempList.size() > 0) {
            EventsRecycleList = new ArrayList<>();
            for (HashMap<String, Object> stop : tempList) {
                EventsRecycleList.add(new GlobalModel(stop, 1));
            }
            setAdapterApp();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new StopListAdapter every time, passing jp so the adapter can use the same JsonPost
     * as this fragment.
     */
    public void setAdapterApp() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new StopListAdapter(getActivity(), EventsRecycleList, recyclerView, R.layout.stoplist_item, 1, jp));
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void OnFragmentInteractionStopList(Uri uri);
    }
}
