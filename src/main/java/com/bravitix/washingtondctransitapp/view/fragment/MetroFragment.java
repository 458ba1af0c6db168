/*
 * Loads the WMATA metro rail lines and lists them in a RecyclerView, with a search field that
 * filters them. onViewCreated binds the views, attaches a text watcher over the host's menuItems,
 * issues the jLines request under code 109 and registers one listener for all replies. The 109
 * branch replaces the host's menuItemsWiS with the returned "Lines", passes them to loadData and
 * rebinds the watcher to them. Code 1 carries the watcher's filtered results, and code 113, the
 * favourites fetched on each resume, only updates MainActivity.tagList. loadData rebuilds
 * EventsRecycleList as GlobalModel rows, and setAdapterApp installs a new NotificationAdapter over
 * it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.NotificationAdapter;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing the metro rail lines.
 * Activities that contain this fragment must implement
 * {@link MetroFragment.OnFragmentInteractionListener}.
 */
public class MetroFragment extends Fragment implements ConstVariable
{
    static String TAG = "NotificationAdapter";
    /**
     * Public and static, so other classes can reach this fragment's search views; each
     * onViewCreated rebinds them to the newest view.
     */
    public static RelativeLayout search_bar;
    public static EditText route_search;
    /**
     * Backing list for the adapter; it is created on the first non-empty load and reused by every
     * later load.
     */
    List<GlobalModel> EventsRecycleList;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    private String mParam1;
    private String mParam2;
    private RecyclerView.LayoutManager mLayoutManagerApp;
    NotificationAdapter mNotificatonAdapter;
    String page_no = "1";
    Handler handler;
    private OnFragmentInteractionListener mListener;
    JsonPost jp;
    Utils utils_obj;
    ArrayList<HashMap<String,Object>> menuItems;
    private TextView tv_placeholder;
    String xml;
    HashMap<String,Object> subwayMap;
    RecyclerView mycvlist;
    ArrayList<HashMap<String, Object>> Alist;
    ArrayList<HashMap<String, Object>> Blist;

    public MetroFragment()
    {
        // Required empty public constructor
    }

    /**
     * Neither parameter is stored, and the fragment gets an empty arguments Bundle.
     */
    public static MetroFragment newInstance(String param1, String param2) {
        MetroFragment fragment = new MetroFragment();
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

        // The single JsonPost serves the rail request, the text watchers and the favourites fetch;
        // its listener is set in onViewCreated.
        jp = new JsonPost(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_metro, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.OnFragmentInteractionListener(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= (RecyclerView)view.findViewById(R.id.notification_recycle);
        tv_placeholder = (TextView)view.findViewById(R.id.tv_placeholder);
        search_bar = (RelativeLayout)view.findViewById(R.id.search_bar);
        route_search = (EditText)view.findViewById(R.id.route_search);
        search_bar.setVisibility(View.GONE);
        mLayoutManagerApp = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManagerApp);
        subwayMap = new HashMap<String, Object>();
        // This first watcher filters the host's menuItems under code 1; once the lines arrive, the
        // 109 branch rebinds it to menuItemsWiS.
        jp.textWatcher(route_search,1, null, ((MainActivity)getActivity()).menuItems);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The map describes the request for JsonPost.doOperation: a GET of jLines under the Rail
        // service base URL, with the api_key parameter.
        map.put("baseurl", Settings.WMATA_URL + "Rail.svc/json/");
        map.put("url", "jLines");
        map.put("requesttype", "get");
        map.put("api_key", "YOUR_WMATA_API_KEY");
        // progressDialog, built in onCreate as non-cancelable, is handed to JsonPost with the
        // request, and the reply is handled in the listener's 109 branch.
        jp.doOperation(progressDialog, map, 109);
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String searchword, int responseCode) throws ClassNotFoundException {
                Utils.e("112", "tmpMap : " + tmpMap);
                // 1 is the code handed to textWatcher. With no data, "searched" shows the empty
                // state, and any other word restores the host's full menuItemsWiS, the lines.
                if (responseCode == 1) {
                    if (tmpMap != null) {
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"), "live");
                    } else if (searchword.equals("searched")) {
                        loadData(null, "live");
                    } else {
                        loadData(((MainActivity) getActivity()).menuItemsWiS, "live");
                    }
                }else if (responseCode == 113)
                {
                    if (tmpMap != null)
                    {
                        // This branch changes only MainActivity.tagList, and only when "taglist"
                        // is present, so the rows stay as they are.
                        Utils.e(TAG+"129", " : GETFAVOURITE : ok");
                        if(tmpMap.get("taglist")!=null) {
                            MainActivity.tagList = (ArrayList<String>) tmpMap.get("taglist");
                        }
                    }
                }else if (responseCode == 109)
                {
                    if (tmpMap != null)
                    {
                        Utils.e(TAG + "263", " : GETFAVOURITE : ok");

                        ((MainActivity) getActivity()).menuItemsWiS = new ArrayList<>();
                        // When "Lines" is absent or null the list stays empty, and loadData then
                        // hides the recycler.
                        if(tmpMap.containsKey("Lines") && tmpMap.get("Lines")!=null)
                        {
                            ((MainActivity) getActivity()).menuItemsWiS.addAll(0, (Collection<? extends HashMap<String, Object>>) tmpMap.get("Lines"));
                        }
                        loadData(((MainActivity) getActivity()).menuItemsWiS, "local");
                        // Rebinding the watcher to the new list makes later searches filter the
                        // fetched lines rather than menuItems.
                        jp.textWatcher(route_search, 1, null, ((MainActivity) getActivity()).menuItemsWiS);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is accepted, so a wrong host fails at attach
        // time.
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
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void OnFragmentInteractionListener(Uri uri);
    }

    public void loadData(List<HashMap<String,Object>> allvalues, String action)
    {
        Utils.e(TAG+"174", "loadData "+action+allvalues);
        // Null or empty input only hides the list, and no placeholder is shown here.
        if (allvalues != null && allvalues.size() > 0)
        {
            try
            {
                if (EventsRecycleList == null)
                {
                    Utils.e(TAG+"178" , "EventsRecycleList new" );
                    EventsRecycleList = new ArrayList<GlobalModel>();
                }else
                {
                    Utils.e(TAG+"182" , "EventsRecycleList new "+EventsRecycleList );
                    if (mNotificatonAdapter!=null && mNotificatonAdapter.getItemCount()>0)
                    {
                        Utils.e(TAG+"182" , "EventsRecycleList new11 "+EventsRecycleList );
                        // When the adapter already shows rows, the list is emptied so that each
                        // load replaces the rows, e.g. 5 lines followed by a filtered reply of 2
                        // leave 2 rows; the notify call runs after the clear, with size 0.
                        EventsRecycleList.clear();
                        mNotificatonAdapter.notifyItemRemoved(EventsRecycleList.size());
                    }else
                    {
                        // When no rows are shown, a trailing null entry is dropped before the new
                        // rows are added.
                        if (EventsRecycleList.get(EventsRecycleList.size() - 1) == null)
                        {
                            EventsRecycleList.remove(EventsRecycleList.size() - 1);
                            mNotificatonAdapter.notifyItemRemoved(EventsRecycleList.size() - 1);
                        }
                    }
                }
                for (int i=0; i<allvalues.size();i++)
                {
                    HashMap<String,Object> tempMap = allvalues.get(i);
                    // contains() goes by GlobalModel's equals, so a map that GlobalModel treats as
                    // equal to one already added becomes a single row.
                    if (!EventsRecycleList.contains(new GlobalModel(tempMap, 1)))
                    {
                        EventsRecycleList.add(new GlobalModel(tempMap, 1));
                    }
                }
            } catch (Exception e)
            {
                // Any exception above is only logged, and the finally block still installs an
                // adapter over whatever the list holds at that point.
                Utils.e(TAG+"210", "Exception" +
                        "======================Exception" +
                        "======================Exception");
                e.printStackTrace();
            } finally
            {
                Utils.e(TAG+"213" , "EventsRecycleList "+EventsRecycleList );
                Utils.e(TAG+"215", "ok");
                setAdapterApp();
            }
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new NotificationAdapter with the notification_item layout instead of
     * notifying the old one, and makes the list visible.
     */
    public void setAdapterApp()
    {
        if (recyclerView != null)
        {
            recyclerView.setVisibility(View.VISIBLE);
        }
        Utils.e(TAG+"236", "setAdapter ok "+EventsRecycleList);

        mNotificatonAdapter = new NotificationAdapter(getActivity(), EventsRecycleList, recyclerView, R.layout.notification_item, 1, jp);

        Utils.e(TAG+"239", "setAdapter ok "+mNotificatonAdapter.getItemCount());
        recyclerView.setAdapter(mNotificatonAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the favourite stops again, and only the tag list from that reply is
        // used here.
        jp.getFavourites("Stop", 113);
    }

}
