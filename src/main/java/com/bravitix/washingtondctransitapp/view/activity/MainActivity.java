/*
 * Hosts the transit app's main screen: one fragment container whose content is swapped by five
 * bottom buttons, a side drawer list and the LoginFrom launch extra. Each path replaces the
 * container, sets the header title and search icon, and records a screen code in FTag. onCreate
 * must create the shared JsonPost before any click, because every tab switch asks it for
 * favourites, and its listener routes replies by request code. Picking a trip date opens a time
 * picker that completes the static HMTP map and submits it with code 48; that reply opens the
 * saved plans. Static fields expose header views and data lists to other classes.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.NavigationAdapter;
import com.bravitix.washingtondctransitapp.controller.common.AdvancedWebView;
import com.bravitix.washingtondctransitapp.controller.common.CustomFontTextView;
import com.bravitix.washingtondctransitapp.controller.common.Getlocation;
import com.bravitix.washingtondctransitapp.controller.common.Validations;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.receiver.NetworkUtil;
import com.bravitix.washingtondctransitapp.controller.utils.MyListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.model.bean.CountryList;
import com.bravitix.washingtondctransitapp.model.bean.NavigationItem;
import com.bravitix.washingtondctransitapp.view.fragment.FavouriteList;
import com.bravitix.washingtondctransitapp.view.fragment.MetroFragment;
import com.bravitix.washingtondctransitapp.view.fragment.NotificationFragment;
import com.bravitix.washingtondctransitapp.view.fragment.SettingsFragment;
import com.bravitix.washingtondctransitapp.view.fragment.StopSearch;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements each fragment's interaction listener so those fragments can attach to this activity;
 * all of those callbacks are empty here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ConstVariable, NotificationFragment.OnFragmentInteractionListenerNotofication, SettingsFragment.OnFragmentInteractionListener, FavouriteList.OnFragmentInteractionListener, StopSearch.OnFragmentInteractionListener, MetroFragment.OnFragmentInteractionListener {
    /**
     * Static so fragments and other classes can reach the header badge and header layout without a
     * reference to this activity; initViews points them at the views of the most recently created
     * instance.
     */
    public static TextView tv_no;
    public static RelativeLayout ll_header;
    Dialog countriesDialog;
    DisplayMetrics displaymetrics;
    ViewGroup.LayoutParams params;
    ListView nav_lv;
    public ImageView iv_home;
    ImageView direction;
    ImageView iv_notification;
    ImageView iv_privacy,iv_calender;
    public TextView tv_oldphonecode, tv_newphonecode;
    RelativeLayout ll_profile;
    List<NavigationItem> listViewItems;
    RecyclerView.LayoutManager mLayoutManager;
    NavigationAdapter mNavigationAdapter;
    RecyclerView rv_countryList;
    TextView tv_title;
    private AdvancedWebView mWebView;
    //------ For Navigation Drawer Initialisation--------------//
    public RelativeLayout rl_direction;
    private DrawerLayout drawerlayout;
    private RelativeLayout rl_drawer, rl_home;
    public LinearLayout rl_notification;
    public TextView tv_cart;
    ProgressBar progress;
    /**
     * Launch choice read from the Goto extra; it is empty when the extra is absent, and it selects
     * which drawer row is highlighted.
     */
    public String str_goto = "";
    ProgressDialog progressBar;
    public ImageView img_profile;
    private ActionBarDrawerToggle mDrawerToggle;
    public ArrayList<HashMap<String, Object>> menuItems;
    public ArrayList<HashMap<String, Object>> menuItemsWiS;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    FragmentManager fragmentManager;
    /**
     * fragment holds whichever fragment was most recently placed in fragment_container by any
     * navigation path.
     */
    Fragment fragment = null, currentFragment;
    /**
     * HMTP is the trip plan being built; the date and time pickers add plan_date and plan_time to
     * it only when it already exists.
     */
    public static HashMap<String, Object> HM,HMTP;
    /**
     * Last picked trip date and time, kept as unpadded strings built by the pickers.
     */
    public static String date,Time;
    private Dialog changeno_dialog;
    String TAG = "MainActivity";
    /**
     * Code for the current screen: 1 for the bus or train lists, 2 for favourites, 3 for stop
     * search, 12 for the default route screen, and others for drawer actions. The search icon
     * handler in onClick reads it.
     */
    String FTag = "";
    public static boolean boolean_messfragment;
    /**
     * Static so the static time picker can submit the trip plan through the same instance whose
     * listener onCreate set.
     */
    static JsonPost jp;
    String LoginFrom;
    Intent mIntent;
    HashMap<String, Object> mainMap;

    private Utils obj_utils;
    public static List<HashMap<String, Object>> notificationListAll;
    public static List<HashMap<String, Object>> notificationList;
    public static List<HashMap<String, Object>> notificationListCal;
    public static List<HashMap<String, Object>> notificationListCalAll;
    public static List<HashMap<String, Object>> notificationListLocal;
    public static List<HashMap<String, Object>> notificationListCalLocal;
    /**
     * Favourite stop tags, replaced each time a reply with code 113 carries a taglist entry.
     */
    public static ArrayList<String> tagList;
    ArrayList<CountryList> al_countries;

    /**
     * Drawer icon ids rebuilt by setNvColor, with nine normal and nine highlighted entries.
     */
    ArrayList<Integer> al_icons,al_selected_icons;

    String str_countrycode = null;
    String str_intentforcode = "";
    String dial_code = "";
    boolean boolean_messnotification = false;
    boolean boolean_globalmsg = false;
    String str_name, str_email, str_profile;

    Getlocation getlocation;
    Location location;
    Button fav;
    Button bus;
    Button train;
    Button maps;
    Button alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before initViews and fn_Clicks so every click handler and the trip plan flow
        // find it ready.
        jp = new JsonPost(this);
        // Starts the ad SDK and turns off its splash screen before any view is built.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        // initViews must run first, because fn_Clicks registers listeners on the views it looks
        // up.
        initViews();
        fn_Clicks();

        // Both login sources run the same two Utils calls; any exception they throw is swallowed
        // so the screen still opens.
        try {
            if (Utils.getLoginFrom(this) && Settings.LOGINFROM.equals("Phone")) {
                Utils.getAddress(this);
                Utils.getLOCT(this);
            } else if (Utils.getLoginFrom(this) && Settings.LOGINFROM.equals("Facebook")) {
                Utils.getAddress(this);
                Utils.getLOCT(this);
            }
        } catch (Exception e) {
        }
        try {
            // getStringExtra returns null when Goto is missing, so toString throws and the catch
            // falls back to an empty string.
            str_goto = getIntent().getStringExtra("Goto").toString();
        } catch (Exception e) {
            str_goto = "";
        }
        // Each known Goto value highlights one drawer row, and the register skip case also
        // highlights row 3. Any other value keeps the row 0 highlight that initViews set.
        if (str_goto.equals("oldbookstore")) {
            setNvColor(3);
        } else if (str_goto.equals("admission")) {
            setNvColor(0);
        } else if (str_goto.equals("newbook")) {
            setNvColor(1);
        } else if (Settings.Current_Class != null && Settings.Skip_Action != null && Settings.Skip_Action == "register") {
            try {
                setNvColor(3);
            } catch (Exception ignored) {
            }

        }

        try {
            // When globalnotification is true but globaltype is missing, the null dereference is
            // caught and printed rather than stopping onCreate.
            boolean_globalmsg = getIntent().getBooleanExtra("globalnotification", false);
            if (boolean_globalmsg == true) {
                getIntent().getStringExtra("globaltype").equalsIgnoreCase("Exam");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One listener serves every request made through jp; the request code passed with each
        // call picks the branch.
        jp.setOnEventListener(new MyListener() {
            @Override
            public void callback(HashMap<String, Object> tmpMap, String json, int requestCode) throws ClassNotFoundException {
                Utils.e("112","tmpMap : "+tmpMap);
                // Code 123 carries a map whose weather entry is a list and whose main and wind
                // entries are maps. Each is checked for null before its cast, so a missing key is
                // skipped, but an entry of another type throws ClassCastException.
                if (requestCode == 123) {
                    Utils.e("AndroidXMLParsingActivity112", " : result : " + tmpMap);
                    if (tmpMap != null) {
                        List<HashMap<String, Object>> weatherList = null;
                        if (null != tmpMap.get("weather")) {
                            weatherList = (List<HashMap<String, Object>>) tmpMap.get("weather");
                        }
                        if (null != weatherList && weatherList.size() > 0) {
                            HashMap<String, Object> hmWeather = weatherList.get(0);
                        }
                        if (null != tmpMap.get("main")) {
                            HashMap<String, Object> hmMain = (HashMap<String, Object>) tmpMap.get("main");
                        }
                        if (null != tmpMap.get("wind")) {
                            HashMap<String, Object> hmWind = (HashMap<String, Object>) tmpMap.get("wind");
                        }
                        tmpMap.get("name");
                    }

                } else if (requestCode == 48) {
                    // Code 48 answers the insertTripPlan call from timePickerDialogue: it confirms
                    // with a toast, closes the drawer through position 0, then opens the saved
                    // plans screen.
                    Toast.makeText(MainActivity.this, "Plan have been saved successfully.", Toast.LENGTH_LONG).show();
                    selectItemFragment(0);
                    Intent i =new Intent(MainActivity.this,TripPlans.class);
                    startActivity(i);
                }
                else if (requestCode == 113){
                    // Code 113 answers the getFavourites call made on each tab switch and drawer
                    // choice; a null map, or one without taglist, leaves the previous tagList in
                    // place.
                    if(tmpMap!=null) {
                        Utils.e(TAG + "129", " : GETFAVOURITE : ok");

                        if (null != tmpMap.get("taglist")) {
                            tagList = (ArrayList<String>) tmpMap.get("taglist");
                        }

                        Utils.e(TAG + "280", " : GETFAVOURITE : " + tagList);
                    }
                }
            }
        });

    }

    /**
     * Registers this activity as the click listener for the header controls and the five bottom
     * buttons; onClick tells them apart by view id.
     */
    private void fn_Clicks() {

        ll_profile.setOnClickListener(this);
        // The profile row keeps its click listener but is hidden, and INVISIBLE still reserves its
        // space in the layout.
        ll_profile.setVisibility(View.INVISIBLE);
        rl_home.setOnClickListener(this);
        iv_notification.setOnClickListener(this);
        rl_direction.setOnClickListener(this);
        iv_privacy.setOnClickListener(this);
        fav.setOnClickListener(this);
        bus.setOnClickListener(this);
        train.setOnClickListener(this);
        maps.setOnClickListener(this);
        alert.setOnClickListener(this);
    }


    /**
     * Looks up every view, builds the drawer, sizes the profile image and opens the default route
     * fragment. It then applies the LoginFrom extra, which can replace that fragment at once.
     */
    private void initViews() {
        // The icon lists must exist before the setNvColor(0) call below, which clears and refills
        // them.
        al_icons=new ArrayList<>();
        al_selected_icons=new ArrayList<>();
        obj_utils = new Utils(this);
        iv_notification = (ImageView) findViewById(R.id.iv_notification);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_cart = (TextView) findViewById(R.id.tv_cart);
        progress = (ProgressBar) findViewById(R.id.progress);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        ll_header = (RelativeLayout) findViewById(R.id.ll_header);

        rl_notification = (LinearLayout) findViewById(R.id.rl_notification);
        iv_privacy = (ImageView) findViewById(R.id.iv_privacy);
        rl_direction = (RelativeLayout) findViewById(R.id.rl_direction);
        direction = (ImageView) findViewById(R.id.direction);
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        rl_drawer = (RelativeLayout) findViewById(R.id.rl_drawer);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        ll_profile = (RelativeLayout) findViewById(R.id.ll_profile);

        //-------- navigation var ---------//
        nav_lv = (ListView) findViewById(R.id.nav_lv);
        tv_title.setText("TORONTO TRANSIT");
        fav = (Button) findViewById(R.id.fav);
        bus = (Button) findViewById(R.id.bus);
        train = (Button) findViewById(R.id.train);
        maps = (Button) findViewById(R.id.maps);
        alert = (Button) findViewById(R.id.alert);


        ///////////////////////Navigation Drawer/////////////////////
        listViewItems = new ArrayList<>();
        Utils.getUSERID(this);
        // The adapter is given listViewItems before the rows are added, so rows added afterwards
        // still show; setNvColor notifies it once they are styled.
        mNavigationAdapter = new NavigationAdapter(this, listViewItems);
        nav_lv.setAdapter(mNavigationAdapter);
        // One row for each position of selectItemFragment, 0 to 8; setNvColor gives their icons.
        for (String title : getResources().getStringArray(R.array.nav_titles)) {
            listViewItems.add(new NavigationItem(title));
        }
        // Styles every row and marks row 0 as selected, so listViewItems must already be filled.
        setNvColor(0);

        img_profile = (ImageView) findViewById(R.id.img_profile);

        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        params = img_profile.getLayoutParams();
        // The profile picture becomes a square a quarter of the screen width: a width of 1080 px
        // gives 1080 * 2 / 8 = 270 px per side, and integer division drops any remainder.
        params.height = width * 2 / 8;
        params.width = width * 2 / 8;
        img_profile.setLayoutParams(params);

        setUpNavigationView();
        // defaultOpen puts the route fragment in place first, so a LoginFrom value below replaces
        // it and adds a second back stack entry.
        defaultOpen();
        Bundle b = getIntent().getExtras();
        // Any intent with extras must carry LoginFrom, because its value is compared without a
        // null check. An unknown value keeps the default fragment.
        if (b != null) {
            LoginFrom = b.getString("LoginFrom");
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The three launch choices mirror the fav, bus and train cases in onClick, except that
            // no favourites request is sent from here.
            if (LoginFrom.equals("fav")) {

                tv_title.setText("Favourites");
                iv_notification.setVisibility(View.GONE);
                rl_direction.setVisibility(View.GONE);
                fragment = new FavouriteList();
                FTag = "2";

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                // The chosen bottom button takes the highlight color and the other four take the
                // unselected one; the same five-call pattern repeats for each tab.
                fav.setBackgroundColor(Color.parseColor("#005A51"));
                bus.setBackgroundColor(Color.parseColor("#0000ffff"));
                train.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));



            } else if (LoginFrom.equals("bus")) {

                tv_title.setText("DC BUS ROUTE");
                fragment = new NotificationFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);
                FTag = "1";
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                bus.setBackgroundColor(Color.parseColor("#005A51"));
                fav.setBackgroundColor(Color.parseColor("#0000ffff"));
                train.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));

            }else if (LoginFrom.equals("train")) {

                tv_title.setText("DC TRAIN ROUTE");
                fragment = new MetroFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);

                FTag = "1";

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                train.setBackgroundColor(Color.parseColor("#005A51"));
                bus.setBackgroundColor(Color.parseColor("#0000ffff"));
                fav.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));

            }
        }


    }

    @Override
    public void onClick(View v) {
        // Runs on every click before the id is checked, so tagList is refreshed through the code
        // 113 branch whatever was tapped.
        jp.getFavourites("Stop", 113);
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (v.getId()) {

            // Alert and maps hand over to another activity and finish this one, so the back key
            // will not return here.
            case R.id.alert:
                Intent i_act = new Intent(MainActivity.this, FeedsActivity.class);
                startActivity(i_act);
                finish();
                alert.setBackgroundColor(Color.parseColor("#005A51"));
                bus.setBackgroundColor(Color.parseColor("#0000ffff"));
                train.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                fav.setBackgroundColor(Color.parseColor("#0000ffff"));
                break;
            case R.id.maps:

                Intent i = new Intent(MainActivity.this, LSystemMapActivity.class);
                MainActivity.this.overridePendingTransition(0, 0);
                startActivity(i);
                finish();
                break;
            case R.id.fav:

                // Each tab case replaces fragment_container with a new fragment, tagged and named
                // on the back stack by its class simple name.
                FTag = "2";
                fragment = new FavouriteList();
                tv_title.setText("Favourites");
                iv_notification.setVisibility(View.GONE);
                rl_direction.setVisibility(View.GONE);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                fav.setBackgroundColor(Color.parseColor("#005A51"));
                bus.setBackgroundColor(Color.parseColor("#0000ffff"));
                train.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));

                break;
            case R.id.bus:

                // Bus and train show the search icon in its idle form and hide the badge count, so
                // the search toggle starts from a known state.
                tv_title.setText("DC BUS ROUTE");
                fragment = new NotificationFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);

                FTag = "1";

                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                bus.setBackgroundColor(Color.parseColor("#005A51"));
                fav.setBackgroundColor(Color.parseColor("#0000ffff"));
                train.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));
                break;
            case R.id.train:

                tv_title.setText("DC TRAIN ROUTE");
                fragment = new MetroFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);

                FTag = "1";


                FragmentTransaction transactionTrain = fragmentManager.beginTransaction();
                transactionTrain.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                train.setBackgroundColor(Color.parseColor("#005A51"));
                bus.setBackgroundColor(Color.parseColor("#0000ffff"));
                fav.setBackgroundColor(Color.parseColor("#0000ffff"));
                maps.setBackgroundColor(Color.parseColor("#0000ffff"));
                alert.setBackgroundColor(Color.parseColor("#0000ffff"));
                break;
            case R.id.rl_home:
                hiddenInputMethod();
                // Reads the newest back stack entry and looks up a fragment by its name only in
                // order to log it. This needs at least one entry, and defaultOpen adds one during
                // onCreate.
                int count = fragmentManager.getBackStackEntryCount();

                String fragmentBackStackTitle = fragmentManager.getBackStackEntryAt(count - 1).getName();
                Fragment isPresentFragment = fragmentManager.findFragmentByTag(fragmentBackStackTitle);
                Utils.e("404", isPresentFragment + " : " + fragmentBackStackTitle);
                break;

            case R.id.iv_notification:
                Utils.e("MainActivity312", "rl_notification");

                // search_bar is static in NotificationFragment; until that fragment sets it, it is
                // null and the tap does nothing.
                if (NotificationFragment.search_bar != null) {
                    // FTag "0" sends the tap to the trip plans screen instead of toggling search.
                    if (FTag.equals("0")) {
                        startActivity(new Intent(MainActivity.this, TripPlans.class));
                    } else {
                        // A hidden bar opens with focus in the search box and the icon switches to
                        // its cancel form. A shown bar closes, its text is cleared and the search
                        // icon returns.
                        if (NotificationFragment.search_bar.getVisibility() == View.GONE) {
                            NotificationFragment.search_bar.setVisibility(View.VISIBLE);

                            NotificationFragment.route_search.requestFocus();

                            iv_notification.setImageResource(R.drawable.ic_not_interested_white);
                        } else {
                            NotificationFragment.search_bar.setVisibility(View.GONE);
                            NotificationFragment.route_search.getText().clear();
                            iv_notification.setImageResource(R.drawable.ic_search_white);
                        }
                    }
                    Utils.e("MainActivity314", "rl_notification");
                }

                break;
            case R.id.iv_privacy:
                Toast.makeText(this, "Open Privacy Policy", Toast.LENGTH_LONG).show();
                // ACTION_VIEW with an https URI lets the device's browser open the policy page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy.html")));
                break;
            case R.id.ll_profile:
                // Closing the drawer is posted to the main thread queue, so it runs after this
                // click has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });
                // The boolean from getUSERID decides whether the user counts as logged in; only
                // then does the profile open, with Edit set to "true".
                boolean login = Utils.getUSERID(this);
                if (login) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("Edit", "true");
                    startActivity(intent);
                }
                break;
            case R.id.rl_direction:
                // Starts the trip date step; its result goes on to the time picker and then to the
                // trip plan request.
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "datePicker");
                break;

        }
    }

    /**
     * Static nested dialog so the system can recreate it; it reaches the activity only through the
     * static date, HMTP and timePickerDialogue.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date, read from the same Calendar.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Using the current moment as the minimum blocks every earlier day while today stays
            // selectable.
            dialog.getDatePicker().setMinDate(c.getTimeInMillis());
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months run from 0 to 11, so month index 2 becomes 3; the string has no
            // zero padding, so day 5 gives year-3-5.
            month = month + 1;
            Utils.e("969", year+", "+month+", "+day);
            date= year+"-"+month+"-"+day;
            // Without a plan map, the date is still kept in the static date field and the time
            // picker still opens.
            if (HMTP!=null)
            {
                HMTP.put("plan_date",date);
            }


            // Moves on to the time step, with the activity from getActivity serving as the
            // dialog's context.
            timePickerDialogue(getActivity());
        }
    }
    private void setUpNavigationView() {
        // Navigation menu item clicks
        nav_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectItemFragment(position);

            }

        });

    }

    /**
     * Carries out the drawer choice for a row position: 0 only closes the drawer, 1 to 4 swap the
     * fragment in the container, and 5 to 10 open another screen or an outside app. Like onClick,
     * it first requests favourites with code 113.
     */
    public void selectItemFragment(int position) {
        jp.getFavourites("Stop", 113);
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {

            case 0:
                // Row 0 keeps the current fragment; the code 48 branch also lands here after a
                // trip plan is saved.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;
            case 1:
                // Row 1 matches the bus tab but gives the header a different title and leaves the
                // bottom buttons' colors unchanged.
                tv_title.setText("BUS ROUTE");
                fragment = new NotificationFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);
                FTag = "1";

                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });
                break;
            case 2:

                tv_title.setText("METRO ROUTE");
                fragment = new MetroFragment();
                iv_notification.setVisibility(View.VISIBLE);
                rl_direction.setVisibility(View.GONE);
                iv_notification.setImageResource(R.drawable.ic_search_white);
                tv_no.setVisibility(View.GONE);

                FTag = "1";



                FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                transaction2.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;
            case 3:
                tv_title.setText("Favourites");

                iv_notification.setVisibility(View.GONE);
                rl_direction.setVisibility(View.GONE);

                fragment = new FavouriteList();
                FTag = "2";

                FragmentTransaction transaction3 = fragmentManager.beginTransaction();
                transaction3.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;
            case 4:
                // Stop search hides both the badge and the search icon, and FTag 3 marks this
                // screen.
                tv_title.setText("Stop Number");

                tv_no.setVisibility(View.GONE);
                iv_notification.setVisibility(View.GONE);

                rl_direction.setVisibility(View.GONE);

                fragment = new StopSearch();
                FTag = "3";

                FragmentTransaction transaction_search = fragmentManager.beginTransaction();
                transaction_search.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });


                break;
            case 5:

                // Unlike the maps button, the drawer opens the map without finishing this
                // activity, so back returns here.
                Intent i = new Intent(MainActivity.this, LSystemMapActivity.class);
                startActivity(i);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;
            case 6:

                // The feeds screen is also opened without finishing, so back returns here.
                Intent i_act=new Intent(MainActivity.this,FeedsActivity.class);
                startActivity(i_act);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;

            case 7:

                FTag = "8";
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with the
                // subject and body filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@studio.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback DC Transit");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;


            case 8:

                FTag = "9";
                // Opening the store page is wrapped so that a missing handler shows a toast
                // instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravitix.washingtondctransitapp"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;


            case 9:

                FTag = "11";

                // Position 9 opens the same store page as position 8, under FTag 11.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravitix.washingtondctransitapp"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;

            case 10:

                FTag = "11";


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text joins a heading, a short message and the store link with line
                // breaks; the chooser offers any app that accepts plain text.
                String shareBody = "TTC"+"\n\n"+"Hey!\n Check this app!"+"\n"+"https://play.google.com/store/apps/details?id=com.bravitix.washingtondctransitapp";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with Friends"));
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        drawerlayout.closeDrawer(rl_drawer);
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Highlights the row at value and resets all others; a value outside the list highlights
     * nothing.
     */
    public void setNvColor(int value) {
        al_icons.clear();
        al_selected_icons.clear();
        // The nine normal and nine selected icon drawables must have consecutive resource ids, so
        // that adding i to the first id gives the i-th icon. Each list holds nine ids, so the
        // drawer must hold at most nine rows.
        for (int i=0;i<9;i++){
            al_icons.add(R.drawable.nav_icon_0+i);
            al_selected_icons.add(R.drawable.nav_icon_sel_0+i);
        }
        for (int i = 0; i < listViewItems.size(); i++) {

            if (i == value) {
                listViewItems.get(i).setBackground(getResources().getColor(R.color.colorOtp));
                listViewItems.get(i).setImageId(al_selected_icons.get(i));
                listViewItems.get(i).setTextColor(getResources().getColor(R.color.colorWhite));
                mNavigationAdapter.notifyDataSetChanged();
            } else {
                listViewItems.get(i).setBackground(getResources().getColor(R.color.colorBackground));
                listViewItems.get(i).setImageId(al_icons.get(i));
                listViewItems.get(i).setTextColor(getResources().getColor(R.color.colorBlack));
                mNavigationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled. grantResults[0] is the only result checked, which
        // matches the single permission fn_permission asks for; a denial or an empty array shows a
        // reminder toast.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getApplicationContext(), "Please allow the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void fn_permission() {
        // Asks for fine location only when it is not yet granted and no rationale is due; when
        // Android says a rationale should be shown, nothing is requested.
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            if ((ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION))) {
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
            }
        } else {
        }
    }

    @Override
    public void OnFragmentInteractionListener(Uri uri) {

    }

    @Override
    public void OnFragmentInteractionFavList(Uri uri) {

    }

    @Override
    public void OnFragmentInteractionStopSearch(Uri uri) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked on every start, including returns from other screens; status 0 is taken to mean
        // no connection and only shows a toast.
        int status = NetworkUtil.getConnectivityStatus(getApplicationContext());
        if (status == 0) {
            Toast.makeText(MainActivity.this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the profile name, email and picture from a server map. mainMap must hold a user map,
     * because the containsKey calls on it run outside any try.
     */
    public void fn_setUserProfile(HashMap<String, Object> mainMap) {
        if (mainMap != null) {
            String profilePic = "", str_fname = "", str_lname = "";
            // profile_pic_url is a path prefix read from the top level, while every other field
            // comes from the nested user map.
            if (mainMap.containsKey("profile_pic_url")) {
                profilePic = mainMap.get("profile_pic_url").toString();
            }
            if ((((HashMap<String, Object>) mainMap.get("user")).containsKey("first_name"))) {
                str_fname = ((HashMap<String, Object>) mainMap.get("user")).get("first_name").toString();
            }
            if ((((HashMap<String, Object>) mainMap.get("user")).containsKey("last_name"))) {
                str_lname = ((HashMap<String, Object>) mainMap.get("user")).get("last_name").toString();
            }
            if ((((HashMap<String, Object>) mainMap.get("user")).containsKey("user_email"))) {
                str_email = ((HashMap<String, Object>) mainMap.get("user")).get("user_email").toString();
            }
            if ((((HashMap<String, Object>) mainMap.get("user")).containsKey("profile_pic"))) {
                str_profile = ((HashMap<String, Object>) mainMap.get("user")).get("profile_pic").toString();
            }

            // The name is set when at least one part is present, so first name A with no last name
            // gives "A " with a trailing space; with both parts empty, the previous name stays.
            if (!str_fname.equals("") || !str_lname.equals("")) {
                str_name = str_fname + " " + str_lname;
            }



            // A null str_profile or a loading failure is caught and ignored, leaving the image as
            // it was.
            try {
                Log.e(TAG, "profilePic :" + str_profile);
                // A URL containing https is loaded as is. Otherwise the address is the server
                // base, then profilePic with backslashes removed, then str_profile, so a prefix
                // \/uploads\/ and name pic.jpg become base/uploads/pic.jpg.
                if (str_profile.contains("https")) {
                    // col_logo is shown if the image fails to load.
                    Glide.with(this).load(str_profile)
                            .error(R.drawable.col_logo)
                            .into(img_profile);
                }else {
                    if (profilePic.contains("\\")) {
                        profilePic = profilePic.replace("\\","");
                    }
                    str_profile = "http://203.0.113.10:3000" + profilePic+str_profile;
                    Glide.with(this).load(str_profile)
                            .error(R.drawable.col_logo)
                            .into(img_profile);
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Places the route list as the starting screen and shows the search icon; the fragment is
     * tagged "12" in the fragment manager but named by class on the back stack.
     */
    public void defaultOpen() {
        FragmentManager fmg = getSupportFragmentManager();

        iv_notification.setVisibility(View.VISIBLE);
        tv_title.setText("ROUTE");

        fragment = new NotificationFragment();
        FTag = "12";

        fmg.beginTransaction().
                replace(R.id.fragment_container, fragment, FTag).
                addToBackStack(fragment.getClass().getSimpleName()).commit();

        // The drawer close is posted so it runs after the transaction has been queued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                drawerlayout.closeDrawer(rl_drawer);
            }
        });

    }

    @Override
    public void onFragmentInteractionNotification(Uri uri) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // Pops one entry from getFragmentManager's back stack when it has any; with none, it asks
        // for confirmation before leaving.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            fn_closeAppDialog();
        }


    }

    /**
     * Shows a dimmed confirmation with no title and a transparent window background, so the
     * layout's own shape shows through.
     */
    public void fn_closeAppDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so back presses and outside taps are ignored and only the two buttons
        // close it.
        dialog.setCancelable(false);

        TextView tv_deltitle = (TextView) dialog.findViewById(R.id.tv_deltitle);
        TextView tv_dialogtext = (TextView) dialog.findViewById(R.id.tv_dialogtext);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_dialogtext.setText("Are you sure you want to exit from app?");
        // OK dismisses the dialog first and then finishes the activity; cancel only dismisses.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view there is no window token
     * to use, so nothing happens.
     */
    public void hiddenInputMethod() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View w = getCurrentFocus();
        if (w != null)
            inputManager.hideSoftInputFromWindow(w.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Static so the static date fragment can call it; it completes the trip plan and submits it.
     */
    static void timePickerDialogue(final Context mcontext) {
        final Calendar c = Calendar.getInstance();
        // Starts at the current hour and minute. The false flag selects the 12-hour display, but
        // hourOfDay still arrives as 0 to 23.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

// Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(mcontext,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        Utils.e("985",hourOfDay + ":" + minute);
                        // Stored without padding, so 9 hours and 5 minutes give 9:5.
                        Time = hourOfDay + ":" + minute;
                        // With a plan map, the time is added and the whole map is sent with code
                        // 48, whose reply the listener in onCreate handles. Without one, the user
                        // is told to fill in the trip inputs first.
                        if (HMTP != null) {
                            HMTP.put("plan_time",Time);
                            Utils.e("1004", HMTP + "");
                            jp.insertTripPlan(HMTP, 48);
                        }else
                        {
                            Validations.fn_validation("Please enter trip planner inputs like route, from & to locations.",mcontext);
                        }
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }
    /**
     * Shows a message with one OK button. For request 48, OK also detaches and reattaches fg
     * through ft, which rebuilds the fragment's view, so ft must be an uncommitted transaction.
     */
    public static void resultdialog(final Context context, String message,final int request, final Fragment fg, final FragmentTransaction ft) {
        final Dialog login_dialog = new Dialog(context);
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.dialog_validation);

        WindowManager.LayoutParams lp = login_dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        login_dialog.getWindow().setAttributes(lp);
        // A transparent window background lets the dialog layout's own shape show through the
        // dimmed screen.
        login_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // tv_ok and tv_dialogtext in this layout must be CustomFontTextView, or these casts throw.
        CustomFontTextView tv_ok_validation = (CustomFontTextView) login_dialog.findViewById(R.id.tv_ok);
        CustomFontTextView tv_dialogtext = (CustomFontTextView) login_dialog.findViewById(R.id.tv_dialogtext);
        tv_dialogtext.setText(message);
        tv_ok_validation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_dialog.dismiss();
                if (request == 48) {
                ft.detach(fg).attach(fg).commit();
            }
            }
        });
        login_dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Zero animations are set before super so that leaving this screen runs with no
        // transition.
        overridePendingTransition(0, 0);
        super.onPause();
    }
    public double k_to_c(String kelvin) {
        // Converts Kelvin text to whole degrees Celsius: "300" gives 300 - 273.15 = 26.85, which
        // Math.round turns into 27, returned as 27.0. Text that is not a number throws
        // NumberFormatException, and null throws NullPointerException.
        return Math.round((Float.valueOf(kelvin) - 273.15));
    }

    /**
     * Converts the already rounded k_to_c result, so "300" (27 degrees Celsius) returns 81.
     */
    public int k_to_f(String kelvin) {
        // The log line already runs the conversion, so bad text throws here before the return line
        // is reached.
        Utils.e("1214", kelvin + " : " + k_to_c(kelvin));
        return (int) Math.round(1.8 * k_to_c(kelvin) + 32);
    }
}
