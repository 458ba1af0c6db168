/*
 * Builds a new fragment each time the pager asks for a page. Position 0 gets the list fragment and
 * every other position gets the map fragment, and the page count is whatever the caller passes in.
 */
package com.bravitix.washingtondctransitapp.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravitix.washingtondctransitapp.view.fragment.StopListFragment;
import com.bravitix.washingtondctransitapp.view.fragment.StopListMapFragment;

/**
 * StopActivity's pages: the stop list, then the stops on a map.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int numOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        // With this behaviour only the visible page's fragment is resumed, while the other pages
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any count above 2 shows the map fragment again on each extra page.
        return position == 0 ? new StopListFragment() : new StopListMapFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
