/*
 * Drives the Metro screens under Robolectric, from the train button's list of lines through one
 * line's stations to one station's train predictions. Each test starts with freshApp and
 * launchMain, then chains the private steps: openLines waits for exactly the four lines, openLine
 * clicks one and checks the intent before following it to MetroTrainStation, and openStation
 * clicks a station row and follows it to Predictions. Lists fill after their screen appears, so
 * each step waits with waitFor on the adapter's contents. Row texts are compared with the fixed
 * LINES and ORANGE_STATIONS lists, so their order matters.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.title;
import static com.bravitix.washingtondctransitapp.AppTestSupport.bottomButton;
import static com.bravitix.washingtondctransitapp.AppTestSupport.follow;
import static com.bravitix.washingtondctransitapp.AppTestSupport.launchMain;
import static com.bravitix.washingtondctransitapp.AppTestSupport.rows;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.MetroTrainStation;
import com.bravitix.washingtondctransitapp.view.activity.Predictions;
import com.bravitix.washingtondctransitapp.view.fragment.MetroFragment;
import com.bravitix.washingtondctransitapp.view.fragment.TrainLineStopsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Metro: the lines, their search, a line's stations with badges, and a station's trains. */
@RunWith(RobolectricTestRunner.class)
public class MetroTest {
    /**
     * Expected line rows, in display order; openLine finds a line's row index by its position
     * here.
     */
    private static final List<String> LINES = Arrays.asList(
            "RD | Red Line", "BL | Blue Line", "OR | Orange Line", "SV | Silver Line");
    /**
     * Orange Line stations in list order; index 0 is Clarendon and index 5 is Metro Center, which
     * the badge and prediction tests rely on.
     */
    private static final List<String> ORANGE_STATIONS = Arrays.asList("K02 | Clarendon", "K01 | Court House",
            "C05 | Rosslyn", "C04 | Foggy Bottom-GWU", "C03 | Farragut West", "C01 | Metro Center");
    /** The badges of a station row, LineCode1 to LineCode4. */
    private static final int[] BADGES = {R.id.mainhead4, R.id.mainhead1, R.id.mainhead2, R.id.mainhead3};

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh app so favourites or earlier screens from another test
        // cannot change what is listed.
        AppTestSupport.freshApp();
    }

    @Test
    public void trainButtonListsTheLinesInTheirColours() {
        MainActivity main = launchMain(null);
        RecyclerView lines = openLines(main);
        assertEquals("DC TRAIN ROUTE", title(main));
        assertEquals(LINES, rows(lines));
        // One colour per entry of LINES, by index; the Silver Line row is expected in
        // askquestionview, not silver.
        int[] colours = {R.color.redway, R.color.blue, R.color.orange, R.color.askquestionview};
        for (int i = 0; i < colours.length; i++) {
            View image = lines.getChildAt(i).findViewById(R.id.bus);
            assertEquals(LINES.get(i), main.getColor(colours[i]), ((ColorDrawable) image.getBackground()).getColor());
        }
    }

    @Test
    public void searchIconFiltersTheLinesAndClearingBringsBackLinesNotRoutes() {
        MainActivity main = launchMain(null);
        bottomButton(main, R.id.bus).performClick();
        // The bus list must finish loading its four routes, the first starting with 70, before the
        // train button is pressed, so the later check shows that clearing the search restores
        // lines rather than these routes.
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 4
                && rows(list(main)).get(0).startsWith("70"));
        RecyclerView lines = openLines(main);

        main.findViewById(R.id.iv_notification).performClick();
        // search_bar and route_search are static fields of MetroFragment, read here without a
        // fragment instance.
        assertEquals(View.VISIBLE, MetroFragment.search_bar.getVisibility());
        MetroFragment.route_search.setText("orange");
        assertEquals(Collections.singletonList("OR | Orange Line"), rows(lines));
        // Clearing the text must restore all four lines in their original order, not keep the
        // filtered list.
        MetroFragment.route_search.setText("");
        assertEquals(LINES, rows(lines));
    }

    @Test
    public void lineShowsItsStationsWithLineBadgesAndFiltersThem() {
        MainActivity main = launchMain(null);
        MetroTrainStation station = openLine(main, "OR");
        assertEquals("Orange Line", title(station));
        RecyclerView list = stations(station);
        assertEquals(ORANGE_STATIONS, rows(list));
        int blue = main.getColor(R.color.blue), orange = main.getColor(R.color.orange), silver = main.getColor(R.color.silver);
        // Row 5 is Metro Center, served by Blue, Orange and Silver; row 0 is Clarendon, with only
        // Orange and Silver.
        assertEquals(new HashSet<>(Arrays.asList(blue, orange, silver)), badgeColours(list.getChildAt(5)));
        assertEquals(new HashSet<>(Arrays.asList(orange, silver)), badgeColours(list.getChildAt(0)));

        station.findViewById(R.id.rl_search).performClick();
        // The search field here is on the fragment inside the station screen, not on the activity.
        TrainLineStopsListFragment fragment = (TrainLineStopsListFragment)
                station.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(View.VISIBLE, fragment.search_bar.getVisibility());
        fragment.route_search.setText("farragut");
        assertEquals(Collections.singletonList("C03 | Farragut West"), rows(list));
    }

    @Test
    public void stationShowsTheTrainsDue() {
        MainActivity main = launchMain(null);
        Predictions predictions = openStation(openLine(main, "OR"), 0);
        assertEquals("Clarendon", title(predictions));
        RecyclerView list = predictions.findViewById(R.id.rv_allnotify);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Clarendon is on OR and SV: two trains each way on each line.
        List<String> trains = new ArrayList<>();
        for (String row : rows(list)) {
            // Each row ends in " | " and either ARR or digits; only the part before that last
            // separator is kept.
            assertTrue(row, row.matches(".* \\| (ARR|\\d+)"));
            trains.add(row.substring(0, row.lastIndexOf(" | ")));
        }
        // Sorting makes the check independent of the order in which predictions arrive.
        Collections.sort(trains);
        assertEquals(Arrays.asList("OR | New Carrollton", "OR | New Carrollton", "OR | Vienna", "OR | Vienna",
                "SV | Ashburn", "SV | Ashburn", "SV | Largo", "SV | Largo"), trains);
    }

    @Test
    public void closedStationSaysNoPredictionsAndOkClosesTheScreen() {
        MainActivity main = launchMain(null);
        // Red Line row 4 is Judiciary Square, which the expected dialog treats as having no
        // predictions.
        Predictions predictions = openStation(openLine(main, "RD"), 4);
        assertEquals("Judiciary Square", title(predictions));
        waitFor(() -> !messages().isEmpty());
        // Opening asks once, so one message shows (not one per duplicate request).
        List<Dialog> messages = messages();
        assertEquals(1, messages.size());
        TextView text = messages.get(0).findViewById(R.id.tv_dialogtext);
        assertEquals("No predictions found", text.getText().toString());
        messages.get(0).findViewById(R.id.tv_ok).performClick();
        // Pressing OK must both finish the screen and dismiss the dialog.
        assertTrue(predictions.isFinishing());
        assertTrue(messages().isEmpty());
    }

    /** The dialog_validation dialogs showing now. */
    private static List<Dialog> messages() {
        // Idling the main looper first lets any pending dialog show before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeping only showing dialogs with tv_dialogtext skips dismissed ones and any dialog
            // of another layout.
            if (d.isShowing() && d.findViewById(R.id.tv_dialogtext) != null) {
                shown.add(d);
            }
        }
        return shown;
    }

    private static RecyclerView openLines(MainActivity main) {
        bottomButton(main, R.id.train).performClick();
        // Waits until the rows equal LINES exactly, so no partial or stale list is returned.
        waitFor(() -> list(main).getAdapter() != null && rows(list(main)).equals(LINES));
        return list(main);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.notification_recycle);
    }

    private static MetroTrainStation openLine(MainActivity main, String code) {
        RecyclerView lines = openLines(main);
        for (int i = 0; i < LINES.size(); i++) {
            // Matching on the code plus " |" keeps a code from matching a longer code that starts
            // with it.
            if (LINES.get(i).startsWith(code + " |")) {
                lines.getChildAt(i).performClick();
            }
        }
        // Peeking leaves the started intent queued for follow while its extras are checked.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("subway", next.getStringExtra("mode"));
        // The details extra is JSON that GsonClass turns into a map; its LineCode must be the line
        // clicked.
        assertEquals(code, new GsonClass().deSerializeHashMap(next.getStringExtra("details")).get("LineCode"));
        MetroTrainStation station = follow(main, MetroTrainStation.class);
        waitFor(() -> stations(station).getAdapter() != null && stations(station).getAdapter().getItemCount() > 0);
        return station;
    }

    private static RecyclerView stations(MetroTrainStation station) {
        // The stations are in the fragment held in fragment_container; requireView throws if that
        // fragment has no view yet.
        return station.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .requireView().findViewById(R.id.notification_recycle);
    }

    private static Predictions openStation(MetroTrainStation station, int row) {
        RecyclerView list = stations(station);
        rows(list);
        list.getChildAt(row).performClick();
        assertEquals("subway", shadowOf(station).peekNextStartedActivity().getStringExtra("mode"));
        return follow(station, Predictions.class);
    }

    /** The colours of a station row's visible badges; one badge per line. */
    private static Set<Integer> badgeColours(View row) {
        Set<Integer> colours = new HashSet<>();
        int visible = 0;
        for (int id : BADGES) {
            View badge = row.findViewById(id);
            if (badge.getVisibility() == View.VISIBLE) {
                visible++;
                colours.add(((ColorDrawable) badge.getBackground()).getColor());
            }
        }
        // A visible-badge count larger than the number of distinct colours means two badges share
        // a colour, so this fails on duplicates.
        assertEquals("badges of " + AppTestSupport.texts(row), colours.size(), visible);
        return colours;
    }
}
