/*
 * Shows the trip plans returned by JsonPost.getTripPLan in a ListView. onCreate builds an
 * ArrayAdapter over the shared plans list, then creates jp and registers its listener, then asks
 * for today's plans under request code 7. The listener replaces the list's contents in place and
 * toggles the empty placeholder. Each row's delete icon sends its own plan map back through the
 * same jp.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

/**
 * Lists the saved trip plans from today on; a row's delete icon removes its plan and reloads the
 * list.
 */
public class TripPlans extends AppCompatActivity implements ConstVariable {
    /**
     * Created after the adapter, but rows, and so delete clicks, exist only once an answer under
     * code 7 has filled plans, by which time jp is set.
     */
    JsonPost jp;
    /**
     * The adapter's backing list: it is cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing the current contents.
     */
    ArrayList<HashMap<String, Object>> plans = new ArrayList<>();
    ArrayAdapter<HashMap<String, Object>> adapter;
    TextView tv_placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_plans);
        ((TextView) findViewById(R.id.tv_title)).setText("Trip Plans");
        findViewById(R.id.rl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_placeholder = (TextView) findViewById(R.id.tv_placeholder);
        // ArrayAdapter first fills tv_plan from the map's toString, and getView then overwrites
        // that text with the formatted plan.
        adapter = new ArrayAdapter<HashMap<String, Object>>(this, R.layout.trip_plan_item, R.id.tv_plan, plans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final HashMap<String, Object> plan = getItem(position);
                // With route_title "X2", the row reads "X2", two spaces, the date, two spaces, the
                // time; without route_title, it starts at the date.
                String route = plan.get("route_title") != null ? plan.get("route_title") + "  " : "";
                ((TextView) row.findViewById(R.id.tv_plan)).setText(route + plan.get("plan_date") + "  " + plan.get("plan_time"));
                row.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener below acts only on code 7, so whatever deletePlans answers
                        // under 50 does not touch the list by itself.
                        jp.deletePlans(plan, 50, jp);
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.lv_plans)).setAdapter(adapter);
        jp = new JsonPost(this);
        // 7 answers getTripPLan, here and in the reload after a delete.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String json, int requestCode) {
                if (requestCode == 7) {
                    plans.clear();
                    // Clearing first means a repeated answer, such as the reload after a delete,
                    // replaces rows instead of appending duplicates.
                    plans.addAll((Collection<? extends HashMap<String, Object>>) tmpMap.get("details"));
                    adapter.notifyDataSetChanged();
                    // The placeholder appears only when the answer holds no plans.
                    tv_placeholder.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Today, written as the date picker writes plan dates: month counted from 1, no padding.
        Calendar now = Calendar.getInstance();
        jp.getTripPLan(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), 7);
    }
}
