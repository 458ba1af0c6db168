/*
 * Draws the host StopActivity's selected stops on a Google Map. Each stop with a position gets one
 * marker, a polyline joins those stops in list order, and the camera moves to fit them all. The
 * MapView supplies its map asynchronously, so onMapReady stores the map and triggers the first
 * draw. getMapLoaded then redraws from scratch when a TAG_REFRESH local broadcast arrives, and
 * also from onSaveInstanceState and onLowMemory. Lifecycle callbacks are forwarded to the MapView,
 * and the receiver is registered in onResume and unregistered in onPause, so refreshes are handled
 * only while the fragment is resumed.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;

/**
 * The host must be a StopActivity for the casts in getMapLoaded, and it must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
public class StopListMapFragment extends Fragment  implements OnMapReadyCallback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    MapView map;
    /**
     * Null until onMapReady runs. getMapLoaded checks it before each drawing call, so a call made
     * before then walks the list but draws nothing.
     */
    GoogleMap mGoogleMap;
    /**
     * A fresh instance is made in each onResume, and onPause unregisters that same instance, so
     * each registration is paired with one removal.
     */
    MyReceiver myReceiver;


    MarkerOptions optionsM;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before drawing because getMapLoaded reads this field rather than taking the map
        // as a parameter.
        mGoogleMap = googleMap;
        getMapLoaded();
    }

    public StopListMapFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StopListMapFragment.
     */
    public static StopListMapFragment newInstance(String param1, String param2) {
        StopListMapFragment fragment = new StopListMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These are the values put in by newInstance. A fragment built with the bare
            // constructor has no arguments and leaves both fields null.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_stop_list_map, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = (MapView) view.findViewById(R.id.map);
        // MapView needs its onCreate called with the saved state before getMapAsync. The later
        // lifecycle overrides forward the remaining calls.
        map.onCreate(savedInstanceState);
        map.getMapAsync(this);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Rebuilds every marker and the route line from selectedList. A null or empty list leaves the
     * map as it was, because clear() is only reached inside this check.
     */
    void getMapLoaded(){


        if(((StopActivity) getActivity()).selectedList!=null && ((StopActivity) getActivity()).selectedList.size()>0) {

            Utils.e("139", "getMapLoaded" + ((StopActivity) getActivity()).selectedList);
            // One MarkerOptions is reused for every stop, so a title or snippet not set for a stop
            // keeps the value from the stop before it.
            MarkerOptions options = new MarkerOptions();

            // bounds of all stops, used to move the camera
            LatLngBounds.Builder builder = new LatLngBounds.Builder();


            PolylineOptions routeLine = new PolylineOptions();
            if (mGoogleMap != null) {
                // Clearing first removes the previous markers and polyline, so repeated refreshes
                // do not stack copies on the map.
                mGoogleMap.clear();
            }
            for (int i = 0; i < ((StopActivity) getActivity()).selectedList.size(); i++) {

                HashMap<String, Object> tmpMap = ((StopActivity) getActivity()).selectedList.get(i);

                // The title comes from the first of DirectionText, Name and StopName that is
                // present in the stop's map.
                if (tmpMap.get("DirectionText") != null) {
                    options.title(tmpMap.get("DirectionText").toString().trim());
                } else if (tmpMap.get("Name") != null) {
                    options.title(tmpMap.get("Name").toString().trim());
                } else if (tmpMap.get("StopName") != null) {
                    options.title(tmpMap.get("StopName").toString().trim());
                }


                if (tmpMap.get("Lat") != null && tmpMap.get("Lon") != null) {
                    options.position(new LatLng(Double.parseDouble(tmpMap.get("Lat").toString().trim()), Double.parseDouble(tmpMap.get("Lon").toString().trim())));

                } else if (options.getPosition() == null) {
                    // No earlier stop has given a place to reuse, so this stop is left off the map.
                    continue;
                }

                // Each placed stop adds its point to the line, in list order, and to the bounds
                // before its marker is styled.
                routeLine.add(options.getPosition());
                routeLine.color(Color.parseColor("#062e6b"));
                routeLine.width(15);
                builder.include(options.getPosition());


                // Colour is chosen by list index, not by which stops are drawn: index 0 is green,
                // the last index is red and the rest are blue. With a one-stop list, index 0 is
                // also the last index and takes the green branch. If stop 0 has no position and is
                // skipped, no green marker appears.
                if (i == 0) {


                    if (tmpMap.get("StopID") != null) {
                        options.snippet("Stop ID : " + tmpMap.get("StopID").toString().trim() + " :- Starting Point");
                    } else if (tmpMap.get("id") != null) {
                        // Only the part of the id before the first dot is kept, so an id of "12.0"
                        // with Name "Union" gives "Station # : 12(Union) :- Starting Point".
                        options.snippet("Station # : " + tmpMap.get("id").toString().trim().split("\\.")[0] + "(" + tmpMap.get("Name").toString().trim() + ")" + " :- Starting Point");
                    }
                    options.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                } else if (i == ((StopActivity) getActivity()).selectedList.size() - 1) {
                    if (tmpMap.get("StopID") != null) {
                        options.snippet("Stop ID : " + tmpMap.get("StopID").toString().trim() + " :- End Point");
                    } else if (tmpMap.get("id") != null) {
                        options.snippet("Station # : " + tmpMap.get("id").toString().trim().split("\\.")[0] + "(" + tmpMap.get("Name").toString().trim() + ")" + " :- End Point");
                    }
                    options.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
                } else {
                    if (tmpMap.get("StopID") != null) {
                        options.snippet("Stop ID : " + tmpMap.get("StopID").toString().trim());
                    } else if (tmpMap.get("id") != null) {
                        options.snippet("Station # : " + tmpMap.get("id").toString().trim().split("\\.")[0] + "(" + tmpMap.get("Name").toString().trim() + ")");
                    }
                    options.icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                }

                if (mGoogleMap != null) {
                    mGoogleMap.addMarker(options);
                }

            }
            // An empty route line means no stop had a position. In that case the camera is left
            // alone and no polyline is added.
            if (mGoogleMap != null && !routeLine.getPoints().isEmpty()) {

                // Some stop has a place here, so the builder holds at least one point, which
                // build() requires. 50 is the padding in pixels around the bounds. The screen's
                // size is given, as the map may not be laid out yet when it first draws.
                final CameraUpdate center =
                        CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50);
                mGoogleMap.addPolyline(routeLine);
                mGoogleMap.animateCamera(center);

            }


        }

    }
    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
        myReceiver = new MyReceiver();
        // Registered through Utils.context for the TAG_REFRESH action; onPause unregisters through
        // the same context.
        LocalBroadcastManager.getInstance(Utils.context).registerReceiver(myReceiver,
                new IntentFilter("TAG_REFRESH"));
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
        LocalBroadcastManager.getInstance(Utils.context).unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        map.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
        getMapLoaded();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
        getMapLoaded();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.e("271","BroadcastReceiver");
            // Any TAG_REFRESH broadcast triggers a full redraw, and the intent's extras are not
            // read.
            getMapLoaded();
        }
    }

}
