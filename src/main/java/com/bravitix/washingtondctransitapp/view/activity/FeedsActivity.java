/*
 * Shows transit alerts in a fragment container and switches between a rail-alerts fragment and a
 * bus-alerts fragment from two tab views, whose background colors mark the active one. Bottom
 * navigation buttons restart MainActivity with a LoginFrom extra or open the maps screen, and back
 * press asks for confirmation before closing. The class also holds a pull-parser RSS reader:
 * readFeed walks a feed element, readEntry turns each item into a map appended to serviceList, and
 * readTitle, readText and skip move the parser through elements. loadData merges maps into
 * EventsRecycleList as GlobalModel entries and then calls setAdapterApp.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.AlertTTCAdapter;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.MyVolley;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.fragment.BusAlertsFragment;
import com.bravitix.washingtondctransitapp.view.fragment.RailAlertsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedsActivity extends AppCompatActivity implements ConstVariable,View.OnClickListener   {
    static String TAG = "FavouriteList";
    JsonPost jp;
     /**
      * Filled by readEntry with one map per RSS item; readFeed replaces it with a fresh list on
      * each call, so items from an earlier feed are dropped.
      */
     ArrayList<HashMap<String,Object>> serviceList;
     ArrayList<HashMap<String,Object>> closureList;
    private static RecyclerView.LayoutManager mLayoutManagerApp;
    AlertTTCAdapter stopListAdapter;
    /**
     * Created by loadData on its first non-empty call and reused afterwards; holds GlobalModel
     * entries, one per map not already present.
     */
    List<GlobalModel> EventsRecycleList;
    TextView service_alert,closure_alert;

    HashMap<String, Object> TmpMapX;
    RelativeLayout rl_home;
    TextView tv_title;
    ImageView iv_notification,iv_privacy;
    LinearLayout rl_notification;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);

        tv_title=(TextView)findViewById(R.id.tv_title);
        rl_notification=(LinearLayout) findViewById(R.id.rl_notification);
        rl_home=(RelativeLayout) findViewById(R.id.rl_home);


        tv_title.setText("DC Metro Alerts");
        mLayoutManagerApp = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        jp = new JsonPost(this);
        // Finishing, rather than starting a new activity, returns the user to whatever screen is
        // below this one in the task.
        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedsActivity.this.finish();
            }
        });
        // Not cancelable, so once shown, touching outside it or pressing back does not dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        service_alert=(TextView)findViewById(R.id.service_alert);
        closure_alert=(TextView)findViewById(R.id.closure_alert);

        //Initialize View
        iv_notification=(ImageView)findViewById(R.id.iv_notification) ;
        iv_notification.setVisibility(View.GONE);
        Button fav=findViewById(R.id.fav);
        fav.setOnClickListener(this);
        Button bus=findViewById(R.id.bus);
        bus.setOnClickListener(this);
        Button train=findViewById(R.id.train);
        train.setOnClickListener(this);
        Button maps=findViewById(R.id.maps);
        maps.setOnClickListener(this);
        Button alert=findViewById(R.id.alert);
        alert.setOnClickListener(this);
        iv_privacy=(ImageView)findViewById(R.id.iv_privacy);
        iv_privacy.setOnClickListener(this);
        // The service tab loads the rail fragment and the closure tab loads the bus fragment. Each
        // click builds a new fragment, replaces whatever is in fragment_container and pushes the
        // transaction on the back stack under the fragment's simple class name. It then swaps the
        // two tab backgrounds, giving the chosen tab the orange resource color and the other the
        // cyan one.
        service_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.e("55", "");

                RailAlertsFragment fragment = new RailAlertsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
                service_alert.setBackgroundColor(getResources().getColor(R.color.orange));
                closure_alert.setBackgroundColor(getResources().getColor(R.color.cyan));
        }
        });
        closure_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.e("62", "");
                BusAlertsFragment fragment = new BusAlertsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
                service_alert.setBackgroundColor(getResources().getColor(R.color.cyan));
                closure_alert.setBackgroundColor(getResources().getColor(R.color.orange));
            }
        });

        // The rail fragment is shown on creation, matching the service tab; no tab color is set
        // here, so the layout's own backgrounds apply until a tab is clicked.
        RailAlertsFragment fragment = new RailAlertsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();

    }

    /**
     * Does nothing when dataList is null or empty. Otherwise it prepares EventsRecycleList, wraps
     * each map as new GlobalModel(map, 1) and appends it unless an equal entry is already present,
     * then calls setAdapterApp; load_more is only logged.
     */
    public void loadData(List<HashMap<String, Object>> dataList, String load_more) {
        Utils.e("174","loadData "+load_more+dataList);


        if (dataList != null && dataList.size() > 0) {

            try {

                if (EventsRecycleList == null) {
                    Utils.e(TAG + "178", "EventsRecycleList new");
                    EventsRecycleList = new ArrayList<>();
                } else {
                    Utils.e(TAG + "182", "EventsRecycleList new " + EventsRecycleList);
                    // When the adapter already shows items, the list is emptied first, so a new
                    // load replaces the old entries rather than appending to them;
                    // notifyDataSetChanged tells the adapter its whole range changed.
                    if (stopListAdapter != null && stopListAdapter.getItemCount() > 0) {
                        Utils.e(TAG + "182", "EventsRecycleList new11 " + EventsRecycleList);
                        EventsRecycleList.clear();
                        stopListAdapter.notifyDataSetChanged();

                    } else if (EventsRecycleList.get(EventsRecycleList.size() - 1) == null) {
                        EventsRecycleList.remove(EventsRecycleList.size() - 1);
                        stopListAdapter.notifyItemRemoved(EventsRecycleList.size());

                    }
                }

                for (int i = 0; i < dataList.size(); i++) {
                    HashMap<String, Object> list = dataList.get(i);
                    // contains relies on GlobalModel's equals, so a map repeated within one call,
                    // or one left over from a previous call, is not added twice.
                    if (! EventsRecycleList.contains(new GlobalModel(list, 1))) {
                        EventsRecycleList.add(new GlobalModel(list, 1));
                         }

                }

            } catch (Exception e) {
                Utils.e(TAG + "210", "Exception======================Exception======================Exception");
                e.printStackTrace();
            } finally {
                // Runs whether or not the merge threw, so setAdapterApp sees whatever entries were
                // added before any failure.
                Utils.e(TAG + "213", "EventsRecycleList " + EventsRecycleList);
                Utils.e(TAG + "215", "ok");
                setAdapterApp();
            }

        }
    }

    /**
     * Logs the current EventsRecycleList; it is the last step of every non-empty loadData call.
     */
    public void setAdapterApp() {
        Utils.e(TAG + "236", "setAdapter ok "+ EventsRecycleList);
    }


    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.iv_privacy){
            // Hands the URL to whatever app handles ACTION_VIEW for it; startActivity throws
            // ActivityNotFoundException if no app can.
            Toast.makeText(FeedsActivity.this, "Open Privacy Policy", Toast.LENGTH_LONG).show();
            String url = "https://privacy-policy.example/privacy.html";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }



        // Each navigation target finishes this activity after starting the next one, so this
        // screen is not left in the task. MainActivity receives the tapped button's name as the
        // LoginFrom extra.
        if (view.getId() == R.id.bus) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "bus");
            startActivity(i);
            finish();
        } else if (view.getId() == R.id.train) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "train");
            startActivity(i);
            finish();
        }else if (view.getId() == R.id.fav) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "fav");
            startActivity(i);
            finish();
        }else if (view.getId() == R.id.maps) {
            Intent i = new Intent(this, LSystemMapActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Expects the parser on the start tag named tag and reads that element's children up to its
     * end tag. Each item child goes through readEntry and every other child is skipped whole. A
     * failed require is only printed, and an exception inside one child is caught so the loop
     * continues with the next event. loadMore is not read.
     */
    private void readFeed(XmlPullParser parser, String tag, int loadMore)
            throws XmlPullParserException, IOException {
        try {
            parser.require(XmlPullParser.START_TAG, null, tag);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            // Reset before parsing, so readEntry always has a list to append to and each feed
            // starts empty.
            serviceList= new ArrayList<HashMap<String,Object>>();

            // A child's end tag cannot end this loop, because readEntry and skip each consume
            // their child up to and including its end tag; the first END_TAG that next() returns
            // here is therefore the feed element's own.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                try {
                    String name = parser.getName();
                    Utils.e("readFeed442",""+parser.getAttributeCount()+" : "+name);

                    if (name.equalsIgnoreCase("item")) {
                        Utils.e("readFeed447", " : "+TmpMapX);
                        readEntry(parser, "item", "",1);
                    }
                    // Children not named item are skipped together with all their nested content.
                    if (name.equals("item")) {

                    } else {
                        skip(parser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.e("458","Exception===================Exception==================Exception");
                }
            }

        } catch (
                XmlPullParserException e) {
            e.printStackTrace();
            Utils.e("500",""+"Exception===================Exception==================Exception");
        } catch (
                IOException e) {
            e.printStackTrace();
            Utils.e("500",""+"Exception===================Exception==================Exception");
        }  finally {
            Utils.e("readFeed439", "predictionList : " + TmpMapX);
        }
    }

    /**
     * Turns one item into a map with the keys DirectionText, url, Description and date, taken from
     * title, link, description and dc:date. A key is absent when its element is missing; other
     * children are skipped whole. serviceList must already exist, which readFeed ensures.
     */
    private void readEntry(XmlPullParser parser, String tag ,String fetchUrl ,int loadMore)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        HashMap<String, Object> TmpMap = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            Utils.e("readEntry538", ""+name);

            // Child names are matched ignoring case. For example,
            // <item><title>A</title><guid>x</guid><link>B</link></item> yields {DirectionText=A,
            // url=B}, and guid is skipped. dc:date matches only when the parser reports prefixed
            // names, which it does with namespace processing off.
            if (name.equalsIgnoreCase("title")) {
                TmpMap.put("DirectionText",  readTitle(parser, "title"));
            }
            else if (name.equalsIgnoreCase("link")) {
                TmpMap.put("url",  readTitle(parser, "link"));
            }
            else if (name.equalsIgnoreCase("description")) {
                TmpMap.put("Description",  readTitle(parser, "description"));
            }
            else if (name.equalsIgnoreCase("dc:date")) {
                TmpMap.put("date",  readTitle(parser, "dc:date"));
            }
            else {
                skip(parser);
            }
        }

          // An item with no recognised children still adds an empty map.
          serviceList.add(TmpMap);
    }

    //parser methods for RSS
    private String readTitle(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Each require throws XmlPullParserException unless the parser sits on the expected tag,
        // so the caller must be on the element's start tag, and the method leaves the parser on
        // its end tag.
        parser.require(XmlPullParser.START_TAG, null, tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return title;
    }

    /**
     * Returns the element's text and leaves the parser on its end tag. For an empty element such
     * as <title/>, next() yields END_TAG directly, so the method returns an empty string without
     * moving further.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag steps to the next start or end tag. For mixed content such as
            // <title>a<b/></title> it lands on <b>, and readTitle's end-tag require then throws.
            parser.nextTag();
        }
        return result;
    }

    // Skips the current element together with all of its nested children
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();

        }
        // depth counts open elements from the current start tag, and events other than tags leave
        // it unchanged. Example for <a><b/></a>, starting at <a>: the start of <b> makes depth 2,
        // </b> makes it 1 and </a> makes it 0, leaving the parser on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Builds a title-less confirmation dialog with the window behind it dimmed by 0.8 and a
     * transparent window background. OK dismisses the dialog and finishes this activity; Cancel
     * only dismisses it.
     */
    public void fn_closeAppDialog() {
        final Dialog closeDialog = new Dialog(FeedsActivity.this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.setContentView(R.layout.dialog_confirm);
        WindowManager.LayoutParams lp = closeDialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        closeDialog.getWindow().setAttributes(lp);
        closeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so touching outside the dialog or pressing back while it is up does not
        // close it; only the two buttons do.
        closeDialog.setCancelable(false);
        final TextView tv_deltitle = (TextView) closeDialog.findViewById(R.id.tv_deltitle);
        final TextView tv_dialogtext = (TextView) closeDialog.findViewById(R.id.tv_dialogtext);
        final TextView tv_cancel = (TextView) closeDialog.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) closeDialog.findViewById(R.id.tv_ok);

        tv_dialogtext.setText("Are you sure you want to exit from app?");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeDialog.dismiss();
                finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeDialog.dismiss();
            }
        });

        closeDialog.show();
    }


    @Override
    public void onBackPressed() {

        fn_closeAppDialog();
    }


    @Override
    protected void onPause() {
        // Passing zero for both animations turns off the transition animation when leaving this
        // screen.
        overridePendingTransition(0, 0);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on creation, so it repeats each time the activity becomes
        // visible again.
        MyVolley.init(this);
    }

}
