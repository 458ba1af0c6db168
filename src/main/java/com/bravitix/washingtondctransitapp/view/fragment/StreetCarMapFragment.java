/*
 * Shows a street car map screen by inflating its layout. The layout is set in onCreateView, which
 * also records the address of a bundled PDF in mFilePath and logs it. The pause and destroy
 * overrides only call through to the base class.
 */
package com.bravitix.washingtondctransitapp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;

public class StreetCarMapFragment extends Fragment {



    private static final String TAG = "StreetCarMapFragment";
    private String mFilePath;
    private RelativeLayout mainLayout;
    private Context mContext;
    Bundle args = new Bundle();


    public StreetCarMapFragment() {
        // Required empty public constructor
    }


    public static StreetCarMapFragment newInstance(String param1, String param2) {
        StreetCarMapFragment fragment = new StreetCarMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext =getActivity();
        // newInstance attaches an empty Bundle, so a fragment made that way gets a non-null args
        // with no keys.
        args = getArguments();
        mFilePath= "file:///android_asset/ttc_streetcar_map.pdf";
        Utils.e("PdfFragment41","mFilePath : " + mFilePath);
        return inflater.inflate(R.layout.activity_asset_on_xml, container, false);
    }
    @Override
    public void onPause() {

        super.onPause();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
