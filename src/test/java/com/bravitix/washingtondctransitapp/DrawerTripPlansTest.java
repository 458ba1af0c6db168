/*
 * Tests MainActivity's navigation drawer and the trip plan saved from the first screen.
 * drawerRowsOpenTheirScreens taps each drawer row and reduces what follows to one string through
 * outcome: the started activity's name, a chooser's inner action and scheme, a view intent's
 * action and data, or the title and fragment class when nothing is started. The trip plan tests
 * use pickDateAndTime to press OK on the date picker and then the time picker, and open TripPlans
 * to see whether a plan was stored. A plan is only saved once MainActivity.HMTP has been set by
 * tapping a metro line, so the saving test relaunches MainActivity after that tap.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.latestDialog;
import static com.bravitix.washingtondctransitapp.AppTestSupport.rows;
import static com.bravitix.washingtondctransitapp.AppTestSupport.texts;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.MetroTrainStation;
import com.bravitix.washingtondctransitapp.view.activity.TripPlans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The drawer's rows and the trip plan saved from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTripPlansTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = AppTestSupport.launchMain(null);
        ListView nav = main.findViewById(R.id.nav_lv);
        // Lays the drawer out so that all nine rows have child views.
        layout(nav);
        String[] titles = {"Home", "Bus Routes", "Metro Routes", "Favourites", "Stop Number",
                "System Maps", "Alerts", "Feedback", "Rate the App"};
        assertEquals(titles.length, nav.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = nav.getChildAt(i);
            assertEquals(titles[i], texts(row));
            ImageView icon = row.findViewById(R.id.nav_icon);
            // The Home row's icon comes from one resource id; every other row i is expected to use
            // a base id plus i.
            assertEquals(i == 0 ? 2131231417 : 2131231408 + i,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        String store = "VIEW https://play.google.com/store/apps/details?id=" + main.getPackageName();
        String[] outcomes = {null, "BUS ROUTE / NotificationFragment", "METRO ROUTE / MetroFragment",
                "Favourites / FavouriteList", "Stop Number / StopSearch", "LSystemMapActivity",
                "FeedsActivity", "chooser: SENDTO mailto", store};
        // Starts at 1: Home is the screen already shown, so its outcome entry is never checked.
        for (int i = 1; i < titles.length; i++) {
            // Position and id are both i; the idle then commits the fragment change before outcome
            // reads the screen.
            nav.performItemClick(nav.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], outcomes[i], outcome(main));
        }
    }

    @Test
    public void tripPlanWithoutALineAsksForInputsAndSavesNothing() {
        MainActivity main = AppTestSupport.launchMain(null);
        // With no values the pickers are accepted with their defaults; HMTP was cleared by
        // freshApp, so no line is chosen and only the prompt dialog should appear.
        pickDateAndTime(main, null);
        TextView message = latestDialog().findViewById(R.id.tv_dialogtext);
        assertEquals("Please enter trip planner inputs like route, from & to locations.", message.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        TripPlans plans = Robolectric.buildActivity(TripPlans.class).setup().get();
        assertEquals(View.VISIBLE, plans.findViewById(R.id.tv_placeholder).getVisibility());
    }

    @Test
    public void tripPlanForATappedLineIsSavedListedAndDeleted() {
        MainActivity main = AppTestSupport.launchMain(null);
        main.findViewById(R.id.train).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment metro = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView lines = metro.getView().findViewById(R.id.notification_recycle);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() > 0);
        rows(lines);
        lines.getChildAt(0).performClick();
        // Tapping a line sets HMTP and starts MetroTrainStation; getNextStartedActivity takes that
        // intent off the queue.
        assertNotNull(MainActivity.HMTP);
        assertEquals(MetroTrainStation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The plan button is in the header of the first screen: the user reopens the app there.
        main = AppTestSupport.launchMain(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_direction).getVisibility());

        // A date next year lies after today, so the plan cannot fall before the date TripPlans
        // lists from.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDateAndTime(main, new int[]{year, Calendar.JANUARY, 2, 9, 5});
        assertEquals("Plan have been saved successfully.", ShadowToast.getTextOfLatestToast());

        TripPlans plans = AppTestSupport.follow(main, TripPlans.class);
        ListView list = plans.findViewById(R.id.lv_plans);
        layout(list);
        assertEquals(1, list.getChildCount());
        // Month index 0 is saved as 1 and nothing is zero-padded, so January 2, 9:05 ends the row
        // as "-1-2  9:5".
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).endsWith(year + "-1-2  9:5"));
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        layout(list);
        // Deleting the only plan empties the list and brings back the placeholder.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.tv_placeholder).getVisibility());
    }

    @Test
    public void offlineStartWarnsAndPrivacyIconOpensThePolicy() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the app warns with a toast as it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = AppTestSupport.launchMain(null);
        assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.iv_privacy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://privacy.example/privacy.html", next.getDataString());
    }

    @Test
    public void kelvinReadsInFahrenheit() {
        assertEquals(81, new MainActivity().k_to_f("300")); // 27 C
    }

    /** Taps the plan button, then presses OK on the date and the time picker (values: y, m, d, h, min). */
    private static void pickDateAndTime(MainActivity main, int[] values) {
        // The plan button opens the date picker, whose OK opens the time picker; each idle lets
        // the next dialog be shown before latestDialog reads it.
        main.findViewById(R.id.rl_direction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog date = latestDialog();
        assertTrue(date instanceof DatePickerDialog);
        if (values != null) {
            ((DatePickerDialog) date).updateDate(values[0], values[1], values[2]);
        }
        ((AlertDialog) date).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = latestDialog();
        assertTrue(time instanceof TimePickerDialog);
        if (values != null) {
            ((TimePickerDialog) time).updateTime(values[3], values[4]);
        }
        ((AlertDialog) time).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the last drawer tap led to: the activity it started, or the title and screen shown. */
    private static String outcome(MainActivity main) {
        // getNextStartedActivity takes the intent off the queue, so each tap's check sees only the
        // intent that tap started.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return ((TextView) main.findViewById(R.id.tv_title)).getText() + " / " + shown.getClass().getSimpleName();
        }
        if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
            // A chooser is described by the intent it wraps, so the Feedback row reads "chooser:
            // SENDTO mailto".
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser: " + inner.getAction().replace("android.intent.action.", "") + " " + inner.getScheme();
        }
        if (next.getComponent() != null) {
            // Drops everything up to the last dot, so a class such as FeedsActivity is named by
            // its simple name.
            return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        }
        // An intent with no component, such as the Rate the App row's view intent, is shown as its
        // short action plus its data.
        return next.getAction().replace("android.intent.action.", "") + " " + next.getDataString();
    }

    private static void layout(ListView list) {
        // An exact 5000 px height leaves room for every row to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }
}
