/*
 * Covers bus arrival predictions: opening a stop from a route, from favourites or by stop-number
 * search, and the "No predictions found." path. Steps chain as openFirstRoute, then openFirstStop,
 * and each waits through waitFor until its list or arrivals are loaded. Favourites and the
 * recent-search list persist between screens of one test, so the order of starring, finishing and
 * reopening matters. The helpers arrivals and dialogText return an empty list or null instead of
 * failing, so they can sit inside wait conditions before the screen is ready.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.title;
import static com.bravitix.washingtondctransitapp.AppTestSupport.follow;
import static com.bravitix.washingtondctransitapp.AppTestSupport.latestDialog;
import static com.bravitix.washingtondctransitapp.AppTestSupport.launchMain;
import static com.bravitix.washingtondctransitapp.AppTestSupport.rows;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.Predictions;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Arrival predictions, favourite stops and the stop-number search. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {
    /**
     * Matches one arrival row: route 70 or 79, one of the two directions, then digits.
     */
    private static final String ARRIVAL = "(70|79) \\| (North to Silver Spring Station|South to Archives) \\| \\d+";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void stopTappedInRouteShowsItsArrivals() {
        // Starting from the first route and its first stop, so the title and the expected routes
        // are those of that stop.
        Predictions predictions = openFirstStopOfFirstRoute(launchMain(null));
        assertEquals("7TH ST NW + PENNSYLVANIA AVE NW", title(predictions));
        List<String> arrivals = arrivals(predictions);
        assertEquals(8, arrivals.size()); // routes 70 and 79, two arrivals each way
        arrivals.forEach(row -> assertTrue(row, row.matches(ARRIVAL)));

        // The rno button opens a dialog whose rv_options list must hold as many rows as the
        // arrivals, each in the same format.
        predictions.findViewById(R.id.rno).performClick();
        List<String> options = rows(latestDialog().findViewById(R.id.rv_options));
        assertEquals(arrivals.size(), options.size());
        options.forEach(row -> assertTrue(row, row.matches(ARRIVAL)));
    }

    @Test
    public void starredStopIsListedInFavouritesAndCanBeRemoved() {
        MainActivity main = launchMain(null);
        Predictions predictions = openFirstStopOfFirstRoute(main);
        predictions.findViewById(R.id.fav).performClick();
        // Finishing the predictions screen returns control to main, where the favourites list is
        // then opened.
        predictions.finish();

        RecyclerView list = favourites(main);
        waitFor(() -> list.getAdapter() != null && rows(list).size() == 1);
        // A favourite row shows the stop number and name, separated by " | ".
        assertEquals("Stop # : 1003043 | 7TH ST NW + PENNSYLVANIA AVE NW", rows(list).get(0));

        list.getChildAt(0).performClick();
        Predictions again = follow(main, Predictions.class);
        waitFor(() -> !arrivals(again).isEmpty());
        // Reopened from favourites, the filled star fav_sel shows and the empty star fav is
        // hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.fav_sel).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.fav).getVisibility());
        again.finish();

        // The clock view in a row removes that favourite; with none left, the list is hidden and
        // the placeholder shown.
        list.getChildAt(0).findViewById(R.id.clock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_placeholder).getVisibility());
    }

    @Test
    public void stopNumberSearchOpensPredictionsAndKeepsItInRecent() {
        MainActivity main = launchMain(null);
        openStopSearch(main);
        assertEquals("Stop Number", title(main));

        search(main, "1003043");
        Predictions predictions = follow(main, Predictions.class);
        waitFor(() -> !arrivals(predictions).isEmpty());
        assertEquals("7TH ST NW + PENNSYLVANIA AVE NW", title(predictions));
        predictions.finish();

        RecyclerView recent = main.findViewById(R.id.notification_recycle);
        List<String> rows = rows(recent);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Stop # : 1003043"));
        recent.getChildAt(0).findViewById(R.id.clock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either a hidden list or an empty one counts as the entry having been removed.
        assertTrue(recent.getVisibility() != View.VISIBLE || rows(recent).isEmpty());
    }

    @Test
    public void stopNumberSearchRejectsEmptyAndUnservedStops() {
        MainActivity main = launchMain(null);
        openStopSearch(main);

        ((EditText) main.findViewById(R.id.route_search)).setText("");
        // An empty stop number must give the validation message instead of a search.
        main.findViewById(R.id.stopbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter stop number", dialogText(latestDialog()));
        // Dismissing it means the next latestDialog is a new dialog, not this one.
        latestDialog().dismiss();

        search(main, "1002999");
        assertEquals("No predictions found.", dialogText(latestDialog()));
        // getNextStartedActivity takes the next intent off the queue; null shows no screen was
        // opened for the unserved stop.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void stopWithoutArrivalsClosesPredictionsOnOk() {
        // Launches Predictions directly with the extras a stop search would pass, so main is not
        // involved.
        Intent intent = new Intent().putExtra("mode", "STL").putExtra("details", "{\"StopID\":\"1002999\"}");
        Predictions predictions = Robolectric.buildActivity(Predictions.class, intent).setup().get();
        waitFor(() -> dialogText(latestDialog()) != null);
        assertEquals("No predictions found.", dialogText(latestDialog()));
        latestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(predictions.isFinishing());
    }

    @Test
    public void starFollowsTheSavedFavourites() {
        MainActivity main = launchMain(null);
        StopActivity stops = openFirstRoute(main);
        Predictions first = openFirstStop(stops);
        first.findViewById(R.id.fav).performClick();
        first.finish();

        // the same stop opened again shows it is already a favourite
        Predictions second = openFirstStop(stops);
        assertEquals(View.VISIBLE, second.findViewById(R.id.fav_sel).getVisibility());

        // removed there, it stays removed when the predictions refresh a minute later
        second.findViewById(R.id.fav_sel).performClick();
        // Advancing the clock 61 seconds lets the one-minute refresh run; the star must stay unset
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, second.findViewById(R.id.fav).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.fav_sel).getVisibility());
    }

    // ---------------------------------------------------------------- steps

    private static StopActivity openFirstRoute(MainActivity main) {
        RecyclerView routes = main.findViewById(R.id.notification_recycle);
        waitFor(() -> routes.getAdapter() != null && !rows(routes).isEmpty());
        routes.getChildAt(0).performClick();
        return follow(main, StopActivity.class);
    }

    private static Predictions openFirstStop(StopActivity stops) {
        RecyclerView list = stops.findViewById(R.id.notification_recycle);
        waitFor(() -> list.getAdapter() != null && !rows(list).isEmpty());
        list.getChildAt(0).performClick();
        Predictions predictions = follow(stops, Predictions.class);
        waitFor(() -> !arrivals(predictions).isEmpty());
        return predictions;
    }

    private static Predictions openFirstStopOfFirstRoute(MainActivity main) {
        return openFirstStop(openFirstRoute(main));
    }

    private static RecyclerView favourites(MainActivity main) {
        main.findViewById(R.id.fav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Favourites", title(main));
        return main.findViewById(R.id.notification_recycle);
    }

    private static void openStopSearch(MainActivity main) {
        ListView drawer = main.findViewById(R.id.nav_lv);
        // The drawer is measured 800 wide and up to 4000 tall and then laid out, so the ListView
        // creates its item views and getChildAt(4) is not null.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        drawer.layout(0, 0, 800, drawer.getMeasuredHeight());
        // Item 4 is the fifth drawer entry, which opens the stop-number search titled Stop Number.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(MainActivity main, String stop) {
        ((EditText) main.findViewById(R.id.route_search)).setText(stop);
        // The dialog showing before the click is remembered so the wait can tell a new dialog from
        // an old one.
        Dialog before = latestDialog();
        main.findViewById(R.id.stopbtn).performClick();
        // A search ends either by starting a screen or by showing a new dialog with text, so the
        // wait accepts either.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                || (latestDialog() != before && dialogText(latestDialog()) != null));
    }

    private static List<String> arrivals(Predictions predictions) {
        RecyclerView list = predictions.findViewById(R.id.rv_allnotify);
        // Before an adapter is set this returns an empty list, so wait conditions do not throw.
        return list.getAdapter() == null ? List.of() : rows(list);
    }

    private static String dialogText(Dialog dialog) {
        // A null dialog, or one without tv_dialogtext, gives null instead of an exception.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_dialogtext);
        return text == null ? null : text.getText().toString();
    }
}
