/*
 * Builds the screen for one metro line's stations. onCreate looks up the header views, reads the
 * JSON map passed in the "details" extra to set the title, and makes the home button act as back.
 * On first creation it puts a TrainLineStopsListFragment into fragment_container.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.view.fragment.TrainLineStopsListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the stations of the metro line passed in "details" with TrainLineStopsListFragment,
 * titled with the line's name; the home button goes back.
 */
public class MetroTrainStation extends AppCompatActivity implements TrainLineStopsListFragment.OnFragmentInteractionListener, ConstVariable {
    /**
     * Public, so other code can read or assign it; nothing in this class fills it.
     */
    public ArrayList<HashMap<String, Object>> selectedList;
    public TextView tv_title;
    public RelativeLayout rl_search;
    public ImageView iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_train_station);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        // Without the extra, the title keeps the layout's text. With it, a "DisplayName" of "Red"
        // gives "Red Line", and a map lacking that key also leaves the title unchanged.
        if (getIntent().getStringExtra("details") != null) {
            HashMap<String, Object> line = new GsonClass().deSerializeHashMap(getIntent().getStringExtra("details"));
            if (line.get("DisplayName") != null) {
                tv_title.setText(line.get("DisplayName") + " Line");
            }
        }
        findViewById(R.id.rl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through back handling rather than finish, so the home button behaves
                // exactly like the system back key.
                onBackPressed();
            }
        });
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new TrainLineStopsListFragment())
                    .commit();
        }
    }

    @Override
    public void OnFragmentInteractionStopList(Uri uri) {

    }
}
