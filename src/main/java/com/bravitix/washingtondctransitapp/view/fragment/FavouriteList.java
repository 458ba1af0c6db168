/*
 * Shows the user's favourite stops in a RecyclerView, or a placeholder text and image when there
 * are none. onCreate builds a JsonPost and registers one listener that receives every reply and
 * tells them apart by responseCode. onResume requests the favourite stops, and the listener's 113
 * branch stores the details, updates MainActivity.tagList and passes the rows to loadData.
 * loadData rebuilds EventsRecycleList from the maps as GlobalModel objects, and setAdapterApp
 * installs a new StopListAdapter over it. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.StopListAdapter;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing the user's favourite stops.
 * Activities that contain this fragment must implement
 * {@link FavouriteList.OnFragmentInteractionListener}.
 */
public class FavouriteList extends Fragment implements
        ConstVariable {
    /**
     * Public and static, so other classes can reach this fragment's search views directly; each
     * onViewCreated rebinds them to the newest view.
     */
    public static RelativeLayout search_bar;
    public static EditText route_search;
    static String TAG = "FavouriteList";
    private RecyclerView.LayoutManager mLayoutManagerApp;
    /**
     * Backing list for the adapter; it is created on the first non-empty load and reused by every
     * later load.
     */
    List<GlobalModel> EventsRecycleList;
    ProgressDialog progressDialog;
    JsonPost jp;
    RecyclerView recyclerView;
    Utils utils_obj;
    String page_no = "1";
    Handler handler;
    StopListAdapter stopListAdapter;
    /**
     * Holds the last "details" list, so a reply without "details" reloads the previous favourites,
     * or gives the empty state if none has arrived yet.
     */
    ArrayList<HashMap<String, Object>> favouriteList;
    private ImageView ig;
    private String mParam1;
    private String mParam2;
    private TextView tv_placeholder;

    private OnFragmentInteractionListener mListener;

    public FavouriteList() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is stored, and the fragment gets an empty arguments Bundle.
     */
    public static FavouriteList newInstance(String param1, String param2) {
        FavouriteList fragment = new FavouriteList();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils_obj = new Utils(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        handler = new Handler();

        jp = new JsonPost(getActivity());

        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String searchword, int responseCode) throws ClassNotFoundException {
                Utils.e("130", "tmpMap : " + tmpMap);
                if (responseCode == 113) {
                    if (tmpMap != null) {
                        Utils.e(TAG + "129", " : GETFAVOURITE : ok");
                        if (tmpMap.get("details") != null) {
                            favouriteList = (ArrayList<HashMap<String, Object>>) tmpMap.get("details");
                        }
                        // The host's tagList is overwritten even when "taglist" is absent.
                        MainActivity.tagList = (ArrayList<String>) tmpMap.get("taglist");

                        // searchword is passed on as the action, which loadData only writes to the
                        // log.
                        loadData(favouriteList, searchword);
                    }
                } else if (responseCode == 14) {
                    if (tmpMap != null) {
                        // With no map, the word "searched" gives the empty state, and any other
                        // word falls back to the host's selectedList, which requires the host to
                        // be a StopActivity or the cast throws ClassCastException.
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"), "live");
                    } else if (searchword.equals("searched")) {
                        loadData(null, "live");
                    } else {
                        loadData(((StopActivity) getActivity()).selectedList, "live");
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favourite_list, container, false);
    }

    /**
     * Forwards the uri to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.OnFragmentInteractionFavList(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycle);
        tv_placeholder = (TextView) view.findViewById(R.id.tv_placeholder);
        ig = (ImageView) view.findViewById(R.id.ig);
        search_bar = (RelativeLayout) view.findViewById(R.id.search_bar);
        route_search = (EditText) view.findViewById(R.id.route_search);
        search_bar.setVisibility(View.GONE);
        mLayoutManagerApp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManagerApp);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is accepted, so a wrong host fails at attach
        // time instead of later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests the favourite stops again, so favourites changed elsewhere show up
        // on return.
        jp.getFavourites("Stop", 113);
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void OnFragmentInteractionFavList(Uri uri);
    }

    public void loadData(List<HashMap<String, Object>> allvalues, String action) {
        Utils.e(TAG + "174", "loadData " + action + allvalues);
        // Null or empty input hides the list and shows the placeholder text and image instead.
        if (allvalues != null && allvalues.size() > 0) {
            try {
                if (EventsRecycleList == null) {
                    Utils.e(TAG + "178", "EventsRecycleList new");
                    EventsRecycleList = new ArrayList<>();
                } else {
                    Utils.e(TAG + "182", "EventsRecycleList new " + EventsRecycleList);
                    if (stopListAdapter != null && stopListAdapter.getItemCount() > 0) {
                        Utils.e(TAG + "182", "EventsRecycleList new11 " + EventsRecycleList);
                        // When the adapter already shows rows, the list is emptied so that each
                        // load replaces the rows rather than appending, e.g. 3 rows followed by a
                        // reply of 2 leave 2 rows; the notify call runs after the clear, with size
                        // 0.
                        EventsRecycleList.clear();
                        stopListAdapter.notifyItemRemoved(EventsRecycleList.size());
                    } else {
                        // When no rows are shown, a trailing null entry is dropped before the new
                        // rows are added.
                        if (EventsRecycleList.get(EventsRecycleList.size() - 1) == null) {
                            EventsRecycleList.remove(EventsRecycleList.size() - 1);
                            stopListAdapter.notifyItemRemoved(EventsRecycleList.size() - 1);
                        }
                    }
                }
                for (int i = 0; i < allvalues.size(); i++) {
                    HashMap<String, Object> tempMap = allvalues.get(i);
                    // contains() goes by GlobalModel's equals, so a map that GlobalModel treats as
                    // equal to one already added becomes a single row.
                    if (!EventsRecycleList.contains(new GlobalModel(tempMap, 1))) {
                        EventsRecycleList.add(new GlobalModel(tempMap, 1));
                    }
                }
            } catch (Exception e) {
                // Any exception above is only logged, and the finally block still installs an
                // adapter over whatever the list holds at that point.
                Utils.e(TAG + "210", "Exception" +
                        "======================Exception" +
                        "======================Exception");
                e.printStackTrace();
            } finally {
                Utils.e(TAG + "213", "EventsRecycleList " + EventsRecycleList);
                Utils.e(TAG + "215", "ok");
                setAdapterApp();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            tv_placeholder.setVisibility(View.VISIBLE);
            ig.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new StopListAdapter instead of notifying the old one, and switches the
     * view from the placeholder to the list.
     */
    public void setAdapterApp() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            tv_placeholder.setVisibility(View.GONE);
            ig.setVisibility(View.GONE);
        }
        Utils.e(TAG + "236", "setAdapter ok " + EventsRecycleList);
        stopListAdapter = new StopListAdapter(getActivity(), EventsRecycleList, recyclerView, R.layout.stoplist_item, 2, jp);
        Utils.e(TAG + "239", "setAdapter ok " + stopListAdapter.getItemCount());
        recyclerView.setAdapter(stopListAdapter);
    }
}
