package com.bravitix.washingtondctransitapp.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the bus routes; MetroFragment's twin, with its layout, rows and search bar. The search
 * bar and field are MetroFragment's static ones, so MainActivity's search icon toggles the bar of
 * whichever of the two screens was shown last.
 */
public class NotificationFragment extends MetroFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recycle);
        search_bar = (RelativeLayout) view.findViewById(R.id.search_bar);
        route_search = (EditText) view.findViewById(R.id.route_search);
        search_bar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("baseurl", Settings.WMATA_URL + "Bus.svc/json/");
        map.put("url", "jRoutes");
        map.put("requesttype", "get");
        map.put("api_key", "YOUR_WMATA_API_KEY");
        jp.doOperation(progressDialog, map, 18);
        // 18 answers the routes request; 1 is the code handed to textWatcher, whose cleared
        // search restores all the routes.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String searchword, int responseCode) throws ClassNotFoundException {
                MainActivity host = (MainActivity) getActivity();
                if (responseCode == 1) {
                    if (tmpMap != null) {
                        loadData((List<HashMap<String, Object>>) tmpMap.get("data"), "live");
                    } else {
                        loadData(host.menuItems, "live");
                    }
                } else if (responseCode == 18 && tmpMap != null) {
                    Utils.e(TAG + "54", " : ROUTES : ok");
                    host.menuItems = new ArrayList<>();
                    if (tmpMap.get("Routes") != null) {
                        host.menuItems.addAll((Collection<? extends HashMap<String, Object>>) tmpMap.get("Routes"));
                    }
                    loadData(host.menuItems, "local");
                    jp.textWatcher(route_search, 1, null, host.menuItems);
                }
            }
        });
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListenerNotofication {
        void onFragmentInteractionNotification(Uri uri);
    }
}
