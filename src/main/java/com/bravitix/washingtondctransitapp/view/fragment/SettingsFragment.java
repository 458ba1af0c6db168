package com.bravitix.washingtondctransitapp.view.fragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Only its listener interface is used, by MainActivity.
 */
public class SettingsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
