/*
 * Hosts a stop list and a stop map for one route in a two-page ViewPager with a tab bar that is
 * hidden. In subway mode it reads the station list and two direction labels from the intent. In
 * bus mode it stores the route map in MainActivity.HM and shows its RouteID as the title. Choosing
 * the map tab sends a local "TAG_REFRESH" broadcast and hides the search and direction controls.
 * The search button opens or closes the static search bar of StopListFragment.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.PagerAdapter;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.fragment.StopListFragment;
import com.bravitix.washingtondctransitapp.view.fragment.StopListMapFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both fragments' interaction callbacks, which do nothing here, and handles its own
 * header clicks through onClick.
 */
public class StopActivity extends AppCompatActivity implements StopListFragment.OnFragmentInteractionListener, StopListMapFragment.OnFragmentInteractionListener, View.OnClickListener, ConstVariable {
    RelativeLayout rl_back, rl_search, search_bar;
    EditText route_search;
    ImageView searchicon;
    public RelativeLayout rl_direction;
    public TextView tv_title;
    /**
     * mode is "subway" or "busway", and stays null when the intent has no "mode" extra; title_1
     * and title_2 hold the two direction labels in subway mode.
     */
    public String mode, title_1, title_2;

    /**
     * Filled only in subway mode, from the "details" extra deserialized as a list.
     */
    public ArrayList<HashMap<String, Object>> selectedList;
    public ArrayList<HashMap<String, Object>> selectedListMetro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Stops List"));
        tabLayout.addTab(tabLayout.newTab().setText("Stops on Map"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The tab count, 2 here, tells PagerAdapter how many pages to create.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab, and selecting a tab moves the pager, so the
        // two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 1 is the second tab added, "Stops on Map". Search and direction
                // controls act on the list, so they are hidden there and shown again on the list
                // tab.
                if (tab.getPosition() == 1) {
                    LocalBroadcastManager.getInstance(StopActivity.this).sendBroadcast(new Intent("TAG_REFRESH"));
                    rl_search.setVisibility(View.GONE);
                    rl_direction.setVisibility(View.GONE);
                } else {
                    rl_search.setVisibility(View.VISIBLE);
                    rl_direction.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tab bar is hidden, but the pager and both listeners above stay set up.
        tabLayout.setVisibility(View.GONE);

        // The search icon and search button reuse the layout's notification ids, and the back
        // button uses rl_home.
        searchicon = (ImageView) findViewById(R.id.iv_notification);
        rl_search = (RelativeLayout) findViewById(R.id.rl_notification);
        rl_back = (RelativeLayout) findViewById(R.id.rl_home);
        rl_direction = (RelativeLayout) findViewById(R.id.rl_direction);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_direction.setVisibility(View.VISIBLE);
        if (getIntent().getStringExtra("mode") != null) {
            if (getIntent().getStringExtra("mode").equalsIgnoreCase("subway")) {
                selectedList = new ArrayList<>();
                mode = "subway";
                title_1 = getIntent().getStringExtra("DirectionText_1");
                title_2 = getIntent().getStringExtra("DirectionText_2");
                selectedList.addAll(new GsonClass().deSerializeArrayList(getIntent().getStringExtra("details")));
                Utils.e("105", "" + selectedList);
            } else {
                mode = "busway";
                if (getIntent().getStringExtra("details") != null) {
                    // Bus mode keeps the route in the static MainActivity.HM instead of a field,
                    // and uses RouteID as the title only when it is present.
                    MainActivity.HM = new GsonClass().deSerializeHashMap(getIntent().getStringExtra("details"));
                    if (MainActivity.HM.get("RouteID") != null) {
                        tv_title.setText(MainActivity.HM.get("RouteID").toString());
                    }
                }
            }
        }
        findViewById(R.id.rl_notification).setOnClickListener(this);
        findViewById(R.id.rl_home).setOnClickListener(this);
        findViewById(R.id.rl_direction).setOnClickListener(this);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void OnFragmentInteractionStopList(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        // rl_home works as the back button.
        if (R.id.rl_home == v.getId()) {
            Utils.e("StopActivity90", "back");
            onBackPressed();
        } else if (R.id.rl_notification == v.getId()) {
            Utils.e("StopActivity90", "back");
            // Works on StopListFragment's static views, which must exist before this is clicked.
            // Opening shows the bar, focuses the query field, asks for the soft keyboard and swaps
            // to a close icon. Closing hides the bar, clears the query and restores the search
            // icon.
            if (StopListFragment.search_bar.getVisibility() == View.GONE) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                StopListFragment.search_bar.setVisibility(View.VISIBLE);
                StopListFragment.route_search.requestFocus();
                imm.showSoftInput(StopListFragment.route_search, InputMethodManager.SHOW_IMPLICIT);
                searchicon.setImageResource(R.drawable.ic_not_interested_white);

            } else {
                StopListFragment.search_bar.setVisibility(View.GONE);
                StopListFragment.route_search.getText().clear();
                searchicon.setImageResource(R.drawable.ic_search_white);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
