/*
 * Lets the user enter a bus stop number, fetch its next-bus predictions and see a list of recent
 * stops. All network work goes through one JsonPost whose listener, set in onCreate, dispatches
 * each reply by request code. Code 36 carries predictions, 113 carries the saved Recent
 * favourites, and 14 carries a list under "data" that is shown in live mode. A successful
 * prediction reply saves the stop as a Recent favourite, which re-requests the favourites so the
 * list refreshes, and then opens the Predictions screen. loadData turns a list of maps into
 * GlobalModel rows, and setAdapterApp shows them through a new StopListAdapter.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.StopListAdapter;
import com.bravitix.washingtondctransitapp.controller.common.Validations;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.Predictions;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class StopSearch extends Fragment implements ConstVariable {
    static String TAG = "FavouriteList";
    private RecyclerView.LayoutManager mLayoutManagerApp;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerView;
    private TextView tv_placeholder, stopbtn;
    ProgressDialog progressDialog;
    public RelativeLayout search_bar;
    /**
     * Rows behind the adapter. The list is created on the first loadData call, then reused,
     * cleared and refilled on later loads.
     */
    List<GlobalModel> EventsRecycleList;

    public EditText route_search;
    StopListAdapter stopListAdapter;
    Handler handler;
    String page_no = "1";
    HashMap<String, Object> TmpMap, intentMap;
    /**
     * The last favourites received. It is kept when a 113 reply has no details, so the previous
     * list is shown again.
     */
    ArrayList<HashMap<String, Object>> favouriteList;
    ArrayList<HashMap<String, Object>> predictionList;
    Utils utils_obj;
    JsonPost jp;

    public StopSearch() {
        // Required empty public constructor
    }


    public static StopSearch newInstance(String param1, String param2) {
        StopSearch fragment = new StopSearch();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    String xml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils_obj = new Utils(getActivity());
        // Made non-cancelable. It is handed to doOperation with each prediction request.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        jp = new JsonPost(getActivity());
        // The listener is set here, before onViewCreated sends the first getFavourites request, so
        // that reply already has a handler.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(final HashMap<String, Object> tmpMap, String modes, int requestcode) throws ClassNotFoundException {
                Utils.e("130", "tmpMap : " + tmpMap);


                // 113 answers getFavourites, which runs on view creation and after every insert.
                // 36 answers the prediction request sent by requestPredictions.
                if (requestcode == 113) {


                    if (tmpMap != null) {
                        Utils.e(TAG + "129", " : GETFAVOURITE : ok");

                        if (tmpMap.get("details") != null) {
                            favouriteList = (ArrayList<HashMap<String, Object>>) tmpMap.get("details");
                        }
                        // taglist is copied to MainActivity's static field even when details is
                        // missing from the reply.
                        MainActivity.tagList = (ArrayList) tmpMap.get("taglist");

                        loadData(favouriteList, modes);
                    }


                } else if (requestcode == 14) {

                    if (tmpMap != null) {
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"),"live");

                    } else {

                        // With no reply map, the "searched" mode hides the list through
                        // loadData(null). Other modes fall back to the host's selectedList, which
                        // needs a StopActivity host.
                        if (modes.equals("searched")) {
                            loadData(null,"live");
                        } else {
                            loadData(((StopActivity) getActivity()).selectedList,"live");
                        }
                    }

                } else if (requestcode == 36) {
                    // The status is trimmed and compared ignoring case. Any status other than
                    // success shows nothing.
                    if (tmpMap.get("status").toString().trim().equalsIgnoreCase("success")) {
                        predictionList = new ArrayList<HashMap<String, Object>>();
                        // The StopID saved is the trimmed search box text at the moment the reply
                        // arrives.
                        tmpMap.put("StopID", route_search.getText().toString().trim());
                        // The stop is saved as Recent before predictions are checked, so it is
                        // stored even when the reply has none. insertFavourites also adds type
                        // Recent to this same map.
                        insertFavourites(tmpMap);

                        try {
                        if (tmpMap.get("Predictions") != null) {
                            predictionList.addAll((Collection<? extends HashMap<String, Object>>) tmpMap.get("Predictions"));
                        }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Utils.e("202", "Exception" + "==================Exception" + "==================Exception" + " : ");
                        }
                        finally {
                            // Runs even if the Predictions cast throws, so the user sees either
                            // the Predictions screen or the no-predictions message.
                            Utils.e("202", "predictionList : " + predictionList);
                            if (predictionList != null && predictionList.size() > 0) {
                                Intent intent = new Intent(getActivity(), Predictions.class);

                                // The whole reply goes to Predictions as a serialized map with
                                // mode STL. By this point it also holds StopID and type.
                                intent.putExtra("details", new GsonClass().serializeHashMap(tmpMap));
                                intent.putExtra("mode", "STL");
                                startActivity(intent);

                            } else {
                                Validations.fn_validation("No predictions found.", getActivity());
                            }
                        }

                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stop_search, container, false);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.OnFragmentInteractionStopSearch(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycle);
        tv_placeholder = (TextView) view.findViewById(R.id.tv_placeholder);
        stopbtn = (TextView) view.findViewById(R.id.stopbtn);
        search_bar = (RelativeLayout) view.findViewById(R.id.search_bar);
        route_search = (EditText) view.findViewById(R.id.route_search);

        /* Stop list*/
        mLayoutManagerApp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.recyclerView.setLayoutManager(mLayoutManagerApp);
        }
        stopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked and sent, so spaces alone count as no stop number.
                if (route_search.getText().toString().trim().length() > 0) {
                    requestPredictions(route_search.getText().toString().trim());

                } else {
                    Validations.fn_validation("Please enter stop number",getActivity());
                }
            }
        });
        // Loads the Recent favourites, and the reply arrives as request code 113.
        jp.getFavourites("Recent",113);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this fragment's listener, or attaching throws.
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

    public interface OnFragmentInteractionListener {
        void OnFragmentInteractionStopSearch(Uri uri);
    }

    /**
     * A null or empty list hides the RecyclerView and leaves the adapter as it was. Otherwise the
     * rows are rebuilt and a new adapter is set.
     */
    public void loadData(List<HashMap<String, Object>> favouriteList, String modes) {
        Utils.e(TAG + "174", "loadData " + modes + favouriteList);

        if (favouriteList != null && favouriteList.size() > 0) {


            try {
                if (EventsRecycleList == null) {
                    Utils.e(TAG + "178", "EventsRecycleList new");
                    EventsRecycleList = new ArrayList<GlobalModel>();
                } else {
                    Utils.e(TAG + "182", "EventsRecycleList new " + EventsRecycleList);
                    // When the adapter already shows rows, the old rows are cleared so the new
                    // list replaces them instead of adding to them.
                    if (stopListAdapter != null && stopListAdapter.getItemCount() > 0) {
                        Utils.e(TAG + "182", "EventsRecycleList new11 " + EventsRecycleList);

                        EventsRecycleList.clear();
                        stopListAdapter.notifyItemRemoved(EventsRecycleList.size());

                    } else if (EventsRecycleList.get((EventsRecycleList.size() - 1)) == null) {
                        EventsRecycleList.remove(EventsRecycleList.size() - 1);
                        stopListAdapter.notifyItemRemoved(EventsRecycleList.size() - 1);
                    }
                }


                for (int i = 0; i < favouriteList.size(); i++) {

                    HashMap<String, Object> tmp = favouriteList.get(i);

                    // Rows already in the list, as judged by GlobalModel's equals, are not added a
                    // second time.
                    if (!EventsRecycleList.contains(new GlobalModel(tmp, 1))) {
                        EventsRecycleList.add(new GlobalModel(tmp, 1));

                    }

                }

            } catch (Exception e) {
                Utils.e(TAG + "210", "Exception" + "======================Exception" + "======================Exception");
                e.printStackTrace();
            } finally {

                Utils.e(TAG + "213", "EventsRecycleList " + EventsRecycleList);
                Utils.e(TAG + "215", "ok");
                // Called from finally, so the list is shown with whatever rows were added even
                // when a step above throws.
                setAdapterApp();
            }


        } else {
            recyclerView.setVisibility(View.GONE);

        }


    }

    /**
     * Builds a new StopListAdapter over EventsRecycleList on every call and passes it the shared
     * jp, then makes the list visible.
     */
    public void setAdapterApp() {
        /* Set recycler adapter*/

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

            Utils.e(TAG + "236", "setAdapter ok " + EventsRecycleList);
            stopListAdapter = new StopListAdapter(getActivity(), EventsRecycleList, recyclerView, R.layout.stoplist_item, 3, jp);
            Utils.e(TAG + "239", "setAdapter ok " + stopListAdapter.getItemCount());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                recyclerView.setAdapter(stopListAdapter);
            }

    }

    /**
     * Tags the map as Recent and stores it with request code 49. It then fetches the Recent list,
     * so the 113 branch reloads the rows.
     */
    void insertFavourites(HashMap<String, Object> data) {
        data.put("type", "Recent");
        jp.insertFavourite(data, 49, "Recent");
        jp.getFavourites("Recent",113);
    }

    /**
     * Builds a GET request to the NextBusService jPredictions endpoint under Settings.WMATA_URL
     * with the given stop ID, and sends it with the progress dialog.
     */
    void requestPredictions(String text) {
        Utils.e("Predictions653", "startRepeatingTask" + intentMap);
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        postMap.put("baseurl", Settings.WMATA_URL + "NextBusService.svc/json/");
        postMap.put("url", "jPredictions");
        postMap.put("requesttype", "get");
        postMap.put("StopID", text);
        postMap.put("api_key", "YOUR_API_KEY");
        jp.doOperation(progressDialog, postMap, 36);
    }

}
