/*
 * Shows live arrival predictions for one bus stop or subway station, picked by the intent extras
 * "mode" and "details". onStart schedules mHandlerTask and calls requestPredictions right away.
 * The task calls requestPredictions again every minute until onStop or a back press removes it.
 * Each request goes through JsonPost.doOperation with code 36 for a bus stop or 115 for a station.
 * The JsonPost listener set up in initViews fills predictionList or predictionSubwayList, and
 * loadData and setAdapterApp show that list in the RecyclerView. The star buttons add or delete
 * the stop as a favourite, and MainActivity.tagList decides which star is shown.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.AlertBoxAdapter;
import com.bravitix.washingtondctransitapp.controller.common.CustomFontTextView;
import com.bravitix.washingtondctransitapp.controller.common.Validations;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Predictions extends Activity implements ConstVariable {
    String TAG = "Predictions";
    public JsonPost jp;
    /**
     * predictionList holds the bus stop results and predictionSubwayList the station results;
     * setAdapterApp picks between them by mode.
     */
    ArrayList<HashMap<String, Object>> predictionList, predictionSubwayList, headerList;
    RelativeLayout rl_back, rl_filter, rl_home;
    ProgressDialog progressDialog;
    TextView rno, ptime, descr, mnt, tv_placeholder, tv_title;
    ImageView rlocation, fav, fav_sel;
    HashMap<String, Object> TmpMap;
    LinearLayout ll_right;
    RecyclerView rv_allnotify;
    LinearLayoutManager manager;
    public AlertBoxAdapter mNotificatonAdapter;
    String mode;
    HashMap<String, Object> intentMap;
    public List<GlobalModel> EventsRecycleList;
    Handler mHandler;
    /**
     * 60 * 1000 = 60000 ms, so the next refresh comes one minute after the previous one.
     */
    int INTERVAL = 60 * 1000;
    HashMap<String, Object> scheduleFull;
    /**
     * True only until the first requestPredictions call, which is the only call that hands
     * progressDialog to JsonPost.
     */
    boolean isFirst = true;
    /**
     * Each run fetches and then schedules itself again, so the chain keeps going until
     * stopRepeatingTask removes the pending run.
     */
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            requestPredictions(mode);
            mHandler.postDelayed(this, INTERVAL);
            Utils.e("531", "requestPredictions");
        }
    };

    /**
     * Holds the raw "data" string of a request code 38 response before it is fed to the XML
     * parser.
     */
    String xml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewallnotification);
        initViews();
    }

    private void initViews() {
        jp = new JsonPost(this);
        mHandler = new Handler();

        rv_allnotify = findViewById(R.id.rv_allnotify);
        manager = new LinearLayoutManager(this);
        tv_placeholder = findViewById(R.id.tv_placeholder);
        tv_title = findViewById(R.id.tv_title);
        ll_right = findViewById(R.id.ll_right);
        rl_back = findViewById(R.id.rl_back);
        fav = findViewById(R.id.fav);
        fav_sel = findViewById(R.id.fav_sel);
        rl_home = findViewById(R.id.rl_home);
        rl_filter = findViewById(R.id.rl_filter);

        rv_allnotify.setLayoutManager(manager);
        rv_allnotify.setHasFixedSize(true);
        rl_home.setVisibility(View.GONE);
        // This placeholder stays until a bus response supplies StopName or requestPredictions sets
        // the subway station Name.
        tv_title.setText("Stop Title");
        // Without a "details" extra, mode and intentMap stay null and onStart skips polling.
        if (getIntent().getStringExtra("details") != null) {
            mode = getIntent().getStringExtra("mode");
            intentMap = new GsonClass().deSerializeHashMap(getIntent().getStringExtra("details"));
            if (mode.equalsIgnoreCase("subway")) {
                // Subway stations arrive keyed by "Code". Copying it into "StopID" and "tag" lets
                // the favourite buttons and the tagList check in requestPredictions treat a station
                // like a bus stop.
                intentMap.put("StopID", intentMap.get("Code").toString().trim());
                intentMap.put("tag", intentMap.get("Code").toString().trim());
            }

            Utils.e(TAG + "106", "" + intentMap);
        }

        rno = findViewById(R.id.rno);
        ptime = findViewById(R.id.ptime);
        descr = findViewById(R.id.descr);
        mnt = findViewById(R.id.mnt);
        rlocation = findViewById(R.id.rlocation);


        // Both descr and rno open the same options dialog with option 1, passing predictionList as
        // it is at click time.
        descr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertBoxOptions(Predictions.this, predictionList, jp, 1);
                Utils.e("93", "setOnClickListener : rlocation");
            }
        });

        rno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertBoxOptions(Predictions.this, predictionList, jp, 1);
                Utils.e("93", "setOnClickListener : rlocation");
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Not cancellable, so the first load can't be dismissed by the user; requestPredictions
        // hands it to JsonPost only on that first call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);

        Utils.e("230", "NotificationsCalListLocal : " + MainActivity.notificationListLocal);

        // Every response from jp comes through this one callback, and requestCode decides which
        // branch handles it.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String responseState, int requestCode) throws ClassNotFoundException {
                Utils.e("109", "tmpMap : " + tmpMap);
                // These request codes match requestPredictions: 36 is the bus stop response and 115
                // the subway one.
                if (requestCode == 36) {
                    // A response whose status is not "success" leaves the list and the screen
                    // unchanged.
                    if (tmpMap.get("status").toString().trim().equalsIgnoreCase("success")) {
                        // A fresh list on each response, so a new poll replaces the previous
                        // predictions instead of adding to them.
                        predictionList = new ArrayList<>();
                        if (tmpMap.get("StopName") != null) {
                            tv_title.setText(tmpMap.get("StopName").toString().trim());
                        }

                        try {
                            if (tmpMap.get("Predictions") != null) {
                                predictionList.addAll((Collection<? extends HashMap<String, Object>>) tmpMap.get("Predictions"));
                            }
                        } catch (Exception e) {
                            Utils.e("202", "Exception=================Exception=================Exception");
                            e.printStackTrace();
                        } finally {
                            // The finally block runs even when the cast above throws, so the
                            // screen gets either the list or the "No predictions found." message.
                            Utils.e("202", "predictionList : " + predictionList);
                            if (predictionList != null && predictionList.size() > 0) {
                                // "local" makes loadData clear EventsRecycleList and build a new
                                // adapter through setAdapterApp.
                                loadData(predictionList, "local");
                            } else {
                                Validations.fn_validation("No predictions found.", Predictions.this);
                            }
                        }

                    }
                } else if (requestCode == 38) {
                    if (tmpMap.get("status").toString().trim().equalsIgnoreCase("success")) {
                        // The XML steps below each catch their own exception, so a failure logs a
                        // stack trace and the next step still runs; parsing stops at the first
                        // start tag.
                        xml = tmpMap.get("data").toString().trim();

                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        try {
                            parser.setInput(new StringReader(xml));
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        try {
                            parser.nextTag();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (requestCode == 1) {
                } else if (requestCode == 113) {
                    // The saved favourites, reloaded after the star saves or removes this stop;
                    // requestPredictions reads their tags to choose the star.
                    MainActivity.tagList = (ArrayList<String>) tmpMap.get("taglist");
                } else if (requestCode == 115) {
                    predictionSubwayList = new ArrayList<>();
                    // An empty "Trains" array prints as "[]", and that case shows the message
                    // instead of loading the list.
                    if (tmpMap.get("Trains") != null && !tmpMap.get("Trains").toString().equalsIgnoreCase("[]")) {
                        predictionSubwayList.addAll((Collection<? extends HashMap<String, Object>>) tmpMap.get("Trains"));
                        // responseState is passed through from JsonPost unchanged and decides in
                        // loadData whether the list is rebuilt or updated.
                        loadData(predictionSubwayList, responseState);
                    } else {
                        Validations.fn_validation("No predictions found", Predictions.this);
                    }
                }
            }
        });

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is tagged "Stop" before saving with code 49, and the favourites are
                // then reloaded with code 113 so tagList takes in this stop.
                intentMap.put("type", "Stop");
                jp.insertFavourite(intentMap, 49, "Stop");
                jp.getFavourites("Stop", 113);
                // The star flips right away, without waiting for the save response.
                fav.setVisibility(View.GONE);
                fav_sel.setVisibility(View.VISIBLE);
            }
        });

        fav_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav.setVisibility(View.VISIBLE);
                fav_sel.setVisibility(View.GONE);
                // Deletes with code 50; tagList is not reloaded here.
                jp.deleteFavourite(intentMap, 50, jp, "Stop");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // intentMap is null only when initViews found no "details" extra.
        if (intentMap != null) {
            // Both modes poll the same way, and mode only changes the request built in
            // requestPredictions.
            if (getIntent().getStringExtra("mode").equalsIgnoreCase("subway")) {
                startRepeatingTask();
                requestPredictions(mode);
            } else {
                startRepeatingTask();
                requestPredictions(mode);
            }
        } else {
            Utils.e("119", "getExtras : no value");
        }
    }

    /**
     * Wraps each map in a GlobalModel and adds it to EventsRecycleList unless an equal one is
     * already there. "local" and "live" clear the list first; any other state removes a trailing
     * null entry. "update" notifies the existing adapter, and every other state builds a new
     * adapter through setAdapterApp. For example, a bus response of 3 predictions with state
     * "local" on the first load creates the list, adds 3 entries and sets a new adapter. A null or
     * empty list only hides the RecyclerView.
     */
    public void loadData(List<HashMap<String, Object>> notificationList, String responseState) {
        Utils.e(TAG + "174", "loadData " + responseState + notificationList);
        if (notificationList != null && notificationList.size() > 0) {
            try {
                // EventsRecycleList is made on this screen's first load and kept for its later ones.
                if (EventsRecycleList == null) {
                    EventsRecycleList = new ArrayList<>();
                } else if (responseState.equalsIgnoreCase("local") || responseState.equalsIgnoreCase("live")) {
                    EventsRecycleList.clear();
                    // The list was just cleared, so the removed position passed here is 0.
                    mNotificatonAdapter.notifyItemRemoved(EventsRecycleList.size());
                } else if (EventsRecycleList.get(EventsRecycleList.size() - 1) == null) {
                    EventsRecycleList.remove(EventsRecycleList.size() - 1);
                    mNotificatonAdapter.notifyItemRemoved(EventsRecycleList.size() - 1);
                }
                for (int i = 0; i < notificationList.size(); i++) {
                    HashMap<String, Object> tmp = notificationList.get(i);
                    if (!EventsRecycleList.contains(new GlobalModel(tmp, 1))) {
                        EventsRecycleList.add(new GlobalModel(tmp, 1));
                    }
                }
            } catch (Exception e) {
                Utils.e(TAG + "210", "Exception======================Exception======================Exception");
                e.printStackTrace();
            } finally {
                Utils.e(TAG + "213", "EventsRecycleList " + EventsRecycleList);
                if (responseState.equalsIgnoreCase("update")) {
                    mNotificatonAdapter.notifyItemInserted(EventsRecycleList.size());
                    mNotificatonAdapter.notifyDataSetChanged();
                } else {
                    setAdapterApp();
                }
            }
        } else {
            rv_allnotify.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter on every call from predictionSubwayList with code 127 for a station, or
     * from predictionList with code 1 for a bus stop; EventsRecycleList is not passed in.
     */
    public void setAdapterApp() {
        if (rv_allnotify != null) {
            rv_allnotify.setVisibility(View.VISIBLE);
        }
        if (mode.equalsIgnoreCase("subway")) {
            mNotificatonAdapter = new AlertBoxAdapter(Predictions.this, predictionSubwayList, "login", null, jp, 127);
        } else {
            mNotificatonAdapter = new AlertBoxAdapter(Predictions.this, predictionList, "login", null, jp, 1);
        }
        rv_allnotify.setAdapter(mNotificatonAdapter);
    }

    void startRepeatingTask() {
        Utils.e("557", "startRepeatingTask");
        // onStart fetches right away; the task fetches again each INTERVAL from now on.
        mHandler.postDelayed(mHandlerTask, INTERVAL);
    }

    void stopRepeatingTask() {
        // Removing a task that is not pending does nothing, so both onStop and onBackPressed can
        // call this.
        mHandler.removeCallbacks(mHandlerTask);
    }

    /**
     * The mode parameter hides the field of the same name; onStart and the repeating task pass the
     * field's value in.
     */
    void requestPredictions(String mode) {
        HashMap<String, Object> TmpMap = new HashMap<>();
        Utils.e("Predictions653", "startRepeatingTask" + intentMap);
        if (mode.equalsIgnoreCase("subway")) {
            // For a station, the station Code from intentMap is sent as the url part after
            // GetPrediction/.
            TmpMap.put("baseurl", Settings.WMATA_URL + "StationPrediction.svc/json/GetPrediction/");
            TmpMap.put("url", intentMap.get("Code").toString());
            TmpMap.put("api_key", "YOUR_API_KEY");
            TmpMap.put("searchCriteria", "");
            TmpMap.put("requesttype", "get");
            tv_title.setText(intentMap.get("Name").toString().trim());
            // Only the first request shows the progress dialog
            if (isFirst) {
                isFirst = false;
            } else {
                progressDialog = null;
            }
            jp.doOperation(progressDialog, TmpMap, 115);
        } else {
            // For a bus stop, the jPredictions call is sent with StopID as its own entry in the
            // request map.
            TmpMap.put("baseurl", Settings.WMATA_URL + "NextBusService.svc/json/");
            TmpMap.put("url", "jPredictions");
            TmpMap.put("requesttype", "get");
            TmpMap.put("StopID", intentMap.get("StopID"));
            TmpMap.put("api_key", "YOUR_API_KEY");
            // With no "Lat" key in the details, the location icon is hidden.
            if (!intentMap.containsKey("Lat")) {
                rlocation.setVisibility(View.GONE);
            }
            if (isFirst) {
                isFirst = false;
            } else {
                progressDialog = null;
            }

            jp.doOperation(progressDialog, TmpMap, 36);
        }

        // This check can only turn the selected star on; only a fav_sel click turns it back off.
        if (MainActivity.tagList != null && MainActivity.tagList.contains(intentMap.get("StopID"))) {
            fav_sel.setVisibility(View.VISIBLE);
            fav.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Polling stops whenever the screen is no longer visible, and onStart starts it again.
        stopRepeatingTask();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Removes the pending refresh before the activity finishes, so no request fires after
        // leaving by back.
        stopRepeatingTask();
        super.onBackPressed();
    }

    /**
     * Passes the message straight to Validations.fn_validation, so anything holding a Predictions
     * can show the same alert.
     */
    public void fn_validation(String valueText, final Context context) {
        Validations.fn_validation(valueText, context);
    }
}
