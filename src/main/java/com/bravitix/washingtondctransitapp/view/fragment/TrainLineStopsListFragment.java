/*
 * Shows the stations of one rail line as a searchable list inside a MetroTrainStation host.
 * onCreate builds a single JsonPost whose listener receives every result, told apart by request
 * id. onViewCreated wires the host's search toggle and sends the stations request (id 4), using
 * the line code from MainActivity.HMTP. The listener stores the station list in the host's
 * selectedList, renders it through loadData and setAdapterApp, and attaches a text watcher that
 * sends filtered results back on id 14. The host must be a MetroTrainStation, because of the
 * casts, and must implement OnFragmentInteractionListener, because onAttach requires it.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.MetroTrainStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainLineStopsListFragment extends Fragment implements ConstVariable {
    static String TAG = "NotificationAdapter";
    private RecyclerView.LayoutManager mLayoutManagerApp;
    public EditText route_search;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    RecyclerView recyclerView,mycvlist;
    StopListAdapter stopListAdapter;
    ArrayList<HashMap<String, Object>> subWayAlert = new ArrayList<HashMap<String, Object>>();

    ArrayList<HashMap<String, Object>> menuItems,
            menuItemsBoundF, menuItemsBoundS,itemDirections;
    JsonPost jp;
    Utils utils_obj;
    String xml;
    private TextView tv_placeholder;

    /**
     * Created lazily by loadData and handed to each new StopListAdapter, so clearing and refilling
     * this one list object is what changes the rows shown.
     */
    List<GlobalModel> EventsRecycleList;
    String page_no = "1";
    public RelativeLayout search_bar;
    Handler handler;
    HashMap<String, Object> selectedMap,directionsMap;
    ProgressDialog progressDialog;
    ArrayList<HashMap<String, Object>> stopListTemp;
    /**
     * Static, so the last line code loaded stays readable without a fragment reference and is
     * shared by all instances; it changes only when HMTP holds a LineCode.
     */
    public static String linecode="";
    public TrainLineStopsListFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method creating a new station list fragment with an empty argument bundle.
     *
     * @param param1 Parameter 1 (unused).
     * @param param2 Parameter 2 (unused).
     * @return A new instance of fragment TrainLineStopsListFragment.
     */
    public static TrainLineStopsListFragment newInstance(String param1, String param2) {
        // Both parameters are ignored and the bundle stays empty, so the line to show comes from
        // MainActivity.HMTP in onViewCreated, not from the arguments.
        TrainLineStopsListFragment fragment = new TrainLineStopsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils_obj = new Utils(getActivity());
        // Not cancelable, so the user cannot dismiss it; it is handed to doOperation for the
        // station request.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        handler=new Handler();
        jp = new JsonPost(getActivity());
        // Every JsonPost result arrives here, told apart by requestCode. Id 4 answers the
        // station request made in onViewCreated. Id 14 is the id handed to textWatcher, so search
        // results come back on that branch. Ids 55 and 109 each replace the host's selectedList.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String searchword, int requestCode) throws ClassNotFoundException {
                Utils.e("130", requestCode + "  tmpMap : " + tmpMap);
                // A null map or a non-success status leaves the screen unchanged, since only the
                // success case loads data or attaches the search watcher.
                if(requestCode==4){
                    Utils.e("AndroidXMLParsingActivity112",  " : result : " + tmpMap);
                    if(tmpMap!=null&&tmpMap.get("status").toString().trim().equalsIgnoreCase("success")){
                        ((MetroTrainStation)getActivity()).selectedList= (ArrayList<HashMap<String, Object>>) tmpMap.get("Stations");
                        loadData(((MetroTrainStation)getActivity()).selectedList,"live");
                        // The watcher filters against the full station list just stored and
                        // reports its results with id 14, the branch below.
                        jp.textWatcher(route_search,14, null,((MetroTrainStation)getActivity()).selectedList);
                    }
                }else  if (requestCode == 14) {
                    // Three outcomes. A map holds matches under "data" and they are shown. A null
                    // map with "searched" means no match, and loadData(null) hides the list. Any
                    // other null restores the full selectedList.
                    if(tmpMap!=null){
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"),"live");
                    }else if(searchword.equals("searched")){
                        loadData(null,"live");
                    }else {
                        loadData(((MetroTrainStation)getActivity()).selectedList,"live");
                    }
                } else if (requestCode == 55) {
                    if(tmpMap!=null){
                        // The chosen direction's "tag" value is used as the key into directionsMap
                        // to pick that direction's station list, which then replaces selectedList.
                        selectedMap=tmpMap;
                        ((MetroTrainStation)getActivity()).tv_title.setText(selectedMap.get("DirectionText").toString().trim());
                        Utils.e("130","tmpMap : "+(List<HashMap<String, Object>>)directionsMap.get(tmpMap.get("tag").toString().trim()));
                        ((MetroTrainStation)getActivity()).selectedList= (ArrayList<HashMap<String, Object>>) directionsMap.get(tmpMap.get("tag").toString().trim());
                        loadData(((MetroTrainStation)getActivity()).selectedList,"live");
                        // The watcher is attached again with the new list, so later searches
                        // filter the direction now shown and not the previous one.
                        jp.textWatcher(route_search,14, null,((MetroTrainStation)getActivity()).selectedList);

                    }else if(searchword.equals("searched")){
                        loadData(null,"live");
                    }
                } else  if (requestCode == 109) {
                    if(tmpMap!=null){
                        ((MetroTrainStation)getActivity()).tv_title.setText(tmpMap.get("DirectionText").toString().trim());
                        Utils.e("219","tmpMap : "+(List<HashMap<String, Object>>)tmpMap.get("tag"));
                        ((MetroTrainStation)getActivity()).selectedList= (ArrayList<HashMap<String, Object>>) tmpMap.get("tag");
                        loadData(((MetroTrainStation)getActivity()).selectedList,"live");
                        jp.textWatcher(route_search,14, null,((MetroTrainStation)getActivity()).selectedList);
                    }else if(searchword.equals("searched")){
                        loadData(null,"live");
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stop_list, container, false);
    }

    /**
     * Forwards to the host only while attached, because onDetach sets mListener to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.OnFragmentInteractionStopList(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycle);
        tv_placeholder = (TextView) view.findViewById(R.id.tv_placeholder);
        search_bar = (RelativeLayout) view.findViewById(R.id.search_bar);
        route_search = (EditText) view.findViewById(R.id.route_search);
        // Hidden at start; only the host's rl_search click below shows or hides it.
        search_bar.setVisibility(View.GONE);
        ((MetroTrainStation)getActivity()).rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the search bar and swap the toolbar icon accordingly
                if(search_bar.getVisibility()==View.GONE){
                    Utils.e("222","View.VISIBLE");
                    search_bar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    route_search.requestFocus();
                    imm.showSoftInput(route_search, InputMethodManager.SHOW_IMPLICIT);
                    ((MetroTrainStation)getActivity()). iv_search.setImageResource(R.drawable.ic_not_interested_white);
                }else{
                    Utils.e("222","View.GONE");
                    search_bar.setVisibility(View.GONE);
                    route_search.getText().clear();
                    ((MetroTrainStation)getActivity()). iv_search.setImageResource(R.drawable.ic_search_white);
                }
            }
        });
        mLayoutManagerApp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManagerApp);
        HashMap<String,Object>map=new HashMap<>();
        // baseurl and url together name the jStations endpoint under Rail.svc/json, fetched with a
        // GET. Id 4 routes the reply to the first listener branch.
        map.put("baseurl",Settings.WMATA_URL + "Rail.svc/json/");
        map.put("url","jStations");
        // LineCode is optional. Without it, no LineCode entry is put in the request and the static
        // linecode keeps its earlier value.
        if(MainActivity.HMTP.get("LineCode")!=null){
            map.put("LineCode",MainActivity.HMTP.get("LineCode").toString());
            linecode=MainActivity.HMTP.get("LineCode").toString();
        }
        map.put("api_key","YOUR_WMATA_API_KEY");
        map.put("requesttype","get");
        jp.doOperation(progressDialog,map,4);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time, not later when
        // onButtonPressed runs.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void OnFragmentInteractionStopList(Uri uri);
    }

    /**
     * The status argument is only logged. A null or empty list just hides the RecyclerView and
     * leaves EventsRecycleList and the adapter as they were; the next non-empty load makes the
     * view visible again through setAdapterApp.
     */
    public void loadData(List<HashMap<String, Object>> tempList, String status) {
        Utils.e(TAG+"174", "loadData "+status+ tempList);
        if (tempList != null && tempList.size() > 0) {

            try {
                if (EventsRecycleList==null){
                    Utils.e(TAG+"178", "EventsRecycleList new");
                    EventsRecycleList=new ArrayList<>();
                }else{
                    Utils.e(TAG+"182", "EventsRecycleList new "+ EventsRecycleList);
                    // When the adapter already has rows, the list is cleared, so a new result
                    // replaces the old rows instead of being appended to them.
                    if(stopListAdapter!=null&&stopListAdapter.getItemCount()>0){
                        Utils.e(TAG+"182", "EventsRecycleList new11 "+ EventsRecycleList);
                        EventsRecycleList.clear();
                        stopListAdapter. notifyItemRemoved(EventsRecycleList.size());
                    }else{
                        // If the adapter is missing or empty, only a trailing null entry is
                        // removed before the new rows are added.
                        if(EventsRecycleList.get(EventsRecycleList.size()-1)==null){
                            EventsRecycleList.remove(EventsRecycleList.size()-1);
                            stopListAdapter.notifyItemRemoved(EventsRecycleList.size()-1);
                        }
                    }
                }
                for (int i = 0; i < tempList.size(); i++) {
                    HashMap<String, Object> repoMap=tempList.get(i);
                    // The duplicate check relies on GlobalModel.equals. Each candidate is a new
                    // object, so it is skipped only when equals matches it to an entry already in
                    // the list. For example, if the same station map arrives twice and equals
                    // compares the wrapped map, one row results.
                    if(!EventsRecycleList.contains(new GlobalModel(repoMap, 1))){
                        EventsRecycleList.add(new GlobalModel(repoMap, 1));
                    }
                }
            }catch (Exception e){
                Utils.e(TAG+"210","Exception======================Exception======================Exception");
                e.printStackTrace();
            }finally {
                Utils.e(TAG+"213", "EventsRecycleList "+ EventsRecycleList);
                Utils.e(TAG+"215","ok"); setAdapterApp();
            }
        }else{
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter is built on every call instead of notifying the old one, so the rows always
     * reflect the current contents of EventsRecycleList.
     */
    public void setAdapterApp() {
        if(recyclerView!=null){
            recyclerView.setVisibility(View.VISIBLE);
        }
        Utils.e(TAG+"236", "setAdapter ok "+ EventsRecycleList);
        // The adapter gets the same JsonPost, so any request it makes through jp reports to the
        // listener set in onCreate.
        stopListAdapter = new StopListAdapter(getActivity(), EventsRecycleList,
                recyclerView, R.layout.train_list_item,5,jp);
        Utils.e(TAG+"239", "setAdapter ok "+stopListAdapter.getItemCount());
        recyclerView.setAdapter(stopListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
