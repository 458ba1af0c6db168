/*
 * Drives MainActivity, StopActivity and Predictions under Robolectric against the local WMATA
 * server that AppTestSupport points Settings at, and checks what a user would see on each screen.
 * Every test starts from freshApp so static state from an earlier test cannot leak in. openRoute70
 * is the shared path from the route list into route 70's StopActivity. Rows are read through
 * AppTestSupport.rows, which lays a RecyclerView out so its child views exist, and shown evens out
 * the separator spacing so assertions compare plain strings. The map tests reach the private
 * mGoogleMap field by reflection, and the last test builds a NotificationAdapter directly to check
 * rebinding and load-more paging without the network.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.title;
import static com.bravitix.washingtondctransitapp.AppTestSupport.bottomButton;
import static com.bravitix.washingtondctransitapp.AppTestSupport.follow;
import static com.bravitix.washingtondctransitapp.AppTestSupport.latestDialog;
import static com.bravitix.washingtondctransitapp.AppTestSupport.launchMain;
import static com.bravitix.washingtondctransitapp.AppTestSupport.rows;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravitix.washingtondctransitapp.controller.adapter.NotificationAdapter;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.Predictions;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;
import com.bravitix.washingtondctransitapp.view.fragment.NotificationFragment;
import com.bravitix.washingtondctransitapp.view.fragment.StopListFragment;
import com.bravitix.washingtondctransitapp.view.fragment.StopListMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Bus routes: the route list, its search, a route's stops by direction and on the map. */
@RunWith(RobolectricTestRunner.class)
public class BusRoutesTest {
    /** The stand-in's routes: RouteID and the part of Name after the first '-'. */
    private static final List<String> ROUTES = Arrays.asList("70 | GEORGIA AVE-7TH STREET",
            "79 | GEORGIA AVE METROEXTRA", "S2 | 16TH STREET", "X2 | BENNING RD-H ST");
    /** Route 70's stops, direction 0 (NORTH), and where they are. */
    private static final List<String> STOPS_70 = Arrays.asList(
            "Stop # : 1003043 | 7TH ST NW + PENNSYLVANIA AVE NW",
            "Stop # : 1001930 | 7TH ST NW + MOUNT VERNON PL NW",
            "Stop # : 1001195 | GEORGIA AVE NW + COLUMBIA RD NW",
            "Stop # : 1001502 | GEORGIA AVE NW + KENNEDY ST NW",
            "Stop # : 1001768 | GEORGIA AVE NW + MISSOURI AVE NW");
    /**
     * Kept in the same order as STOPS_70, because the map test expects the markers and the
     * polyline points in exactly this order.
     */
    private static final List<LatLng> PLACES_70 = Arrays.asList(new LatLng(38.8937, -77.0219),
            new LatLng(38.9024, -77.022), new LatLng(38.9276, -77.0229),
            new LatLng(38.9568, -77.0272), new LatLng(38.9618, -77.0277));

    @Before
    public void setUp() throws Exception {
        // Clears HM, HMTP, tagList, linecode, the loading flag and the Volley queue; without this,
        // a route list or queue built by an earlier test's application would leak into this one.
        AppTestSupport.freshApp();
    }

    @Test
    public void firstScreenAndBusButtonListTheRoutes() {
        // A null intent opens the first screen, whose route list arrives on the main looper, so
        // routes waits for all four rows before reading them.
        MainActivity main = launchMain(null);
        assertEquals("ROUTE", title(main));
        assertEquals(ROUTES, routes(main));

        // bottomButton searches only the bottom bar, because the route rows also contain a view
        // with the id bus.
        bottomButton(main, R.id.bus).performClick();
        // Runs the fragment change the click posts, so the title is read after the bus screen has
        // replaced the first one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DC BUS ROUTE", title(main));
        assertEquals(ROUTES, routes(main));
    }

    @Test
    public void searchIconFiltersTheRoutes() {
        MainActivity main = launchMain(null);
        // The list must be loaded before the search opens, so the filter works on a full adapter.
        routes(main);
        main.findViewById(R.id.iv_notification).performClick();
        assertEquals(View.VISIBLE, NotificationFragment.search_bar.getVisibility());

        NotificationFragment.route_search.setText("S2");
        // "S2" matches a single route; "zz" matches none, and then the whole list is hidden (GONE)
        // rather than shown empty; clearing the text brings back all four routes in their first
        // order.
        assertEquals(Collections.singletonList("S2 | 16TH STREET"), shown(list(main)));
        NotificationFragment.route_search.setText("zz");
        assertEquals(View.GONE, list(main).getVisibility());
        NotificationFragment.route_search.setText("");
        assertEquals(ROUTES, shown(list(main)));
    }

    @Test
    public void routeShowsItsStopsByDirectionAndFiltersThem() {
        StopActivity stop = openRoute70();
        assertEquals("70", title(stop));
        assertEquals(STOPS_70, shown(stopList(stop)));

        // The direction dialog lists the route's directions; rows lays it out so that child 1
        // (SOUTH) exists to be clicked.
        stop.findViewById(R.id.rl_direction).performClick();
        RecyclerView options = latestDialog().findViewById(R.id.rv_options);
        assertEquals(Arrays.asList("NORTH", "SOUTH"), rows(options));
        options.getChildAt(1).performClick();
        // The test expects direction 1 to list direction 0's stops in reverse order.
        List<String> south = new ArrayList<>(STOPS_70);
        Collections.reverse(south);
        assertFalse(latestDialog().isShowing());
        assertEquals("SOUTH", title(stop));
        assertEquals(south, shown(stopList(stop)));

        // The filter works on the direction shown now, in its order.
        stop.findViewById(R.id.rl_notification).performClick();
        assertEquals(View.VISIBLE, StopListFragment.search_bar.getVisibility());
        StopListFragment.route_search.setText("georgia");
        // "georgia" matches regardless of case; in the reversed order the three GEORGIA AVE stops
        // come first, so only the first three rows remain.
        assertEquals(south.subList(0, 3), shown(stopList(stop)));
        StopListFragment.route_search.setText("");
        assertEquals(south, shown(stopList(stop)));
    }

    @Test
    public void mapPageMarksEveryStopAndJoinsThem() throws Exception {
        StopActivity stop = openRoute70();
        ((ViewPager) stop.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Field field = StopListMapFragment.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(fragment(stop, StopListMapFragment.class));
        // The markers are added only after the stops arrive, so the test waits until all five
        // exist.
        waitFor(() -> map.getMarkers().size() == PLACES_70.size());

        List<Marker> markers = map.getMarkers();
        for (int i = 0; i < markers.size(); i++) {
            assertEquals(PLACES_70.get(i), markers.get(i).getPosition());
            // With five markers, marker 0 must be green, marker 4 red and markers 1 to 3 blue; the
            // delta of 0 demands an exact hue.
            float hue = i == 0 ? BitmapDescriptorFactory.HUE_GREEN
                    : i == markers.size() - 1 ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_BLUE;
            assertEquals("marker " + i, hue, markers.get(i).getIcon().getHue(), 0f);
        }
        assertEquals(1, map.getPolylines().size());
        assertEquals(PLACES_70, map.getPolylines().get(0).getPoints());
        // Each stop must lie inside the camera bounds, southwest at or below and northeast at or
        // above it on both axes.
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        for (LatLng p : PLACES_70) {
            assertTrue(p + " outside the camera bounds",
                    bounds.southwest.latitude <= p.latitude && p.latitude <= bounds.northeast.latitude
                            && bounds.southwest.longitude <= p.longitude && p.longitude <= bounds.northeast.longitude);
        }
    }

    @Test
    public void tappingAStopOpensItsBusPredictions() {
        StopActivity stop = openRoute70();
        RecyclerView stops = stopList(stop);
        // rows lays the list out so that child 2 exists; in direction 0 that is stop 1001195,
        // GEORGIA AVE NW + COLUMBIA RD NW.
        rows(stops);
        stops.getChildAt(2).performClick();
        // peek leaves the intent queued, so follow can still start Predictions from it.
        Intent next = shadowOf(stop).peekNextStartedActivity();
        assertEquals("STL", next.getStringExtra("mode"));
        assertEquals("1001195", new GsonClass().deSerializeHashMap(next.getStringExtra("details")).get("StopID"));

        Predictions predictions = follow(stop, Predictions.class);
        RecyclerView list = predictions.findViewById(R.id.rv_allnotify);
        // Predictions load asynchronously, so the test waits until the adapter holds rows before
        // reading the title and list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("GEORGIA AVE NW + COLUMBIA RD NW", title(predictions));
        // Routes 70 and 79 stop here: two buses each way each.
        List<String> rows = rows(list);
        // Two routes, two directions and two buses each give 2 × 2 × 2 = 8 rows, each of the form
        // route | direction text | minutes.
        assertEquals(8, rows.size());
        for (String row : rows) {
            assertTrue(row, row.matches("(70|79) \\| (North to Silver Spring Station|South to Archives) \\| \\d+"));
        }
    }

    @Test
    public void mapLeavesOutAStopWithoutAPlace() throws Exception {
        // The first stop has no Lat or Lon; the test expects it left out of both markers and
        // polyline, leaving two points. The subway mode with a JSON array of stops opens
        // StopActivity directly, without the server.
        String stops = "[{\"Name\":\"no place yet\"},{\"Name\":\"Rosslyn\",\"Lat\":38.8961,\"Lon\":-77.0717},"
                + "{\"Name\":\"Foggy Bottom\",\"Lat\":38.9009,\"Lon\":-77.0505}]";
        Intent intent = new Intent().putExtra("mode", "subway").putExtra("details", stops);
        StopActivity stop = Robolectric.buildActivity(StopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Field field = StopListMapFragment.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(fragment(stop, StopListMapFragment.class));
        List<LatLng> places = Arrays.asList(new LatLng(38.8961, -77.0717), new LatLng(38.9009, -77.0505));
        assertEquals(places, map.getPolylines().get(0).getPoints());
        assertEquals(places.size(), map.getMarkers().size());
        // Foggy Bottom has both the larger latitude (38.9009 over 38.8961) and the larger
        // longitude (-77.0505 over -77.0717), so it must be the northeast corner of the bounds.
        assertEquals(places.get(1), map.getCameraUpdate().getBounds().northeast);
    }

    @Test
    public void routeRowRebindsWithItsOwnRouteAndPagingAsksAgainOnceLoaded() {
        // A plain Activity hosts the adapter; twelve rows are enough to overflow a 600 px list so
        // that it can be scrolled to its end.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<GlobalModel> rows = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            HashMap<String, Object> route = new HashMap<>();
            route.put("RouteID", "R" + i);
            // Row 1's name has no '-', unlike every other row's.
            route.put("Name", i == 1 ? "R1 SHUTTLE" : "R" + i + " - STREET " + i);
            rows.add(new GlobalModel(route, 1));
        }
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        NotificationAdapter adapter = new NotificationAdapter(screen, rows, list, R.layout.notification_item, 1, null);
        int[] pages = {0};
        // pages counts how often the load-more listener fires.
        adapter.setOnLoadMoreListener(() -> pages[0]++);
        list.setAdapter(adapter);

        // a row whose name has no '-' bound into a holder that showed another route opens its own
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 1);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("R1", new GsonClass().deSerializeHashMap(next.getStringExtra("details")).get("RouteID"));

        // the end of the list asks for a page; once that page is loaded, the end asks again
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // Scrolling far past the end fires the listener once; the assertion of 1 also shows no
        // second call before setLoaded. After setLoaded, scrolling back a little and down again
        // reaches the end anew and fires a second call.
        list.scrollBy(0, 10000);
        assertEquals(1, pages[0]);
        adapter.setLoaded();
        list.scrollBy(0, -200);
        list.scrollBy(0, 10000);
        assertEquals(2, pages[0]);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.notification_recycle);
    }

    /** Waits for the route list and gives its rows. */
    private static List<String> routes(MainActivity main) {
        // Waits for exactly ROUTES.size() rows rather than any rows, so a partly filled adapter is
        // never read.
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == ROUTES.size());
        return shown(list(main));
    }

    /** Rows with the spaces around " | " evened out. */
    private static List<String> shown(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (String row : rows(list)) {
            // For example "70  |GEORGIA AVE-7TH STREET " becomes "70 | GEORGIA AVE-7TH STREET".
            out.add(row.replaceAll("\\s*\\|\\s*", " | ").trim());
        }
        return out;
    }

    private static StopActivity openRoute70() {
        MainActivity main = launchMain(null);
        routes(main);
        // Child 0 is route 70, the first of ROUTES, and its tap must start StopActivity in busway
        // mode.
        list(main).getChildAt(0).performClick();
        assertEquals("busway", shadowOf(main).peekNextStartedActivity().getStringExtra("mode"));
        StopActivity stop = follow(main, StopActivity.class);
        // The route's stops come from the server after StopActivity starts, so the test waits for
        // them.
        waitFor(() -> stopList(stop).getAdapter() != null && stopList(stop).getAdapter().getItemCount() > 0);
        return stop;
    }

    private static <T extends Fragment> T fragment(StopActivity stop, Class<T> type) {
        // Looks the fragment up by type among the activity's fragments and fails the test when
        // none matches.
        for (Fragment f : stop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView stopList(StopActivity stop) {
        // requireView throws when the fragment has no view yet, which surfaces as a test failure.
        return fragment(stop, StopListFragment.class).requireView().findViewById(R.id.notification_recycle);
    }
}
