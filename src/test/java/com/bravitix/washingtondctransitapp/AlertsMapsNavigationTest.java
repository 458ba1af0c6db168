/*
 * Drives the real screens under Robolectric and checks what the user sees: the alert lists' row
 * texts, the PDF asset and button colours on the maps screen, the screen titles after bottom-bar
 * taps, and the exit dialog. setUp calls AppTestSupport.freshApp before each test. Screens are
 * reached either by clicking launcher buttons and then calling follow, or by building them
 * directly with Robolectric. The private steps at the end do the waiting, the layout and the
 * reflection, so each test reads as a sequence of taps and assertions.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.title;
import static com.bravitix.washingtondctransitapp.AppTestSupport.bottomButton;
import static com.bravitix.washingtondctransitapp.AppTestSupport.follow;
import static com.bravitix.washingtondctransitapp.AppTestSupport.latestDialog;
import static com.bravitix.washingtondctransitapp.AppTestSupport.launchMain;
import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.bravitix.washingtondctransitapp.controller.utils.MyVolley;
import com.bravitix.washingtondctransitapp.view.activity.FeedsActivity;
import com.bravitix.washingtondctransitapp.view.activity.LSystemMapActivity;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rail and bus alerts, the PDF maps, the bottom buttons and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class AlertsMapsNavigationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * The rail list appears first; clicking closure_alert swaps in the bus list. Each bus row's
     * texts come back joined with " | ", so the description and the formatted update time are
     * checked together.
     */
    @Test
    public void alertButtonShowsRailThenBusIncidents() {
        FeedsActivity feeds = open(FeedsActivity.class);
        assertEquals("DC Metro Alerts", title(feeds));
        List<String> rail = alerts(feeds, 3);
        assertTrue(rail.get(0), rail.get(0).startsWith("Red Line: Expect residual delays to Glenmont"));
        assertTrue(rail.get(1), rail.get(1).startsWith("Judiciary Square station is closed"));
        assertTrue(rail.get(2), rail.get(2).startsWith("Blue/Orange/Silver Lines: Trains single tracking"));

        feeds.findViewById(R.id.closure_alert).performClick();
        List<String> bus = alerts(feeds, 3);
        assertEquals("70, 79: Buses detoured from Georgia Ave NW between Kennedy St and Missouri Ave"
                + " due to utility work. | 12/15/2026 9:05 AM", bus.get(0));
        assertTrue(bus.get(1), bus.get(1).startsWith("S2: Delays") && bus.get(1).endsWith(" | 12/16/2026 8:12 AM"));
        assertTrue(bus.get(2), bus.get(2).startsWith("X2: Stop") && bus.get(2).endsWith(" | 12/14/2026 5:30 PM"));
    }

    @Test
    public void mapsButtonShowsTheThreePdfMaps() throws Exception {
        LSystemMapActivity maps = open(LSystemMapActivity.class);
        assertEquals("DC Metro Maps", title(maps));
        PDFView pdf = maps.findViewById(R.id.pdfView);
        assertEquals("system_map.pdf", document(pdf));

        String[] documents = {"system_map.pdf", "dcbusmap.pdf", "metro_guide.pdf"};
        int[] buttons = {R.id.b1, R.id.b2, R.id.b3};
        // The order 1, 2, 0 moves away from the initially shown map and then back to it, so every
        // button is tested as a switch from another one.
        for (int chosen : new int[]{1, 2, 0}) {
            maps.findViewById(buttons[chosen]).performClick();
            assertEquals(documents[chosen], document(pdf));
            // All three buttons are checked after each click: the chosen one must be #FF8440 and
            // the other two #005A51, so a leftover highlight fails.
            for (int b = 0; b < 3; b++) {
                int colour = ((ColorDrawable) maps.findViewById(buttons[b]).getBackground()).getColor();
                assertEquals(documents[chosen] + " button " + b,
                        Color.parseColor(b == chosen ? "#FF8440" : "#005A51"), colour);
            }
        }
    }

    /**
     * From MainActivity a bottom button changes the title in place. From the alerts and maps
     * screens it must start a new MainActivity showing that title and finish the screen it came
     * from.
     */
    @Test
    public void bottomButtonsOpenBusTrainAndFavouritesFromEveryScreen() {
        Map<Integer, String> titles = Map.of(R.id.bus, "DC BUS ROUTE", R.id.train, "DC TRAIN ROUTE",
                R.id.fav, "Favourites");
        MainActivity main = launchMain(null);
        for (Map.Entry<Integer, String> button : titles.entrySet()) {
            bottomButton(main, button.getKey()).performClick();
            // Runs the work posted to the main looper so the title has been updated before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button.getValue(), title(main));

            for (Class<? extends Activity> screen : List.of(FeedsActivity.class, LSystemMapActivity.class)) {
                Activity from = Robolectric.buildActivity(screen).setup().get();
                bottomButton(from, button.getKey()).performClick();
                MainActivity opened = follow(from, MainActivity.class);
                assertEquals(screen.getSimpleName(), button.getValue(), title(opened));
                assertTrue(from.isFinishing());
            }
        }
    }

    @Test
    public void backAsksBeforeLeavingEveryScreen() {
        List<Activity> screens = List.of(launchMain(null),
                Robolectric.buildActivity(FeedsActivity.class).setup().get(),
                Robolectric.buildActivity(LSystemMapActivity.class).setup().get());
        // Each screen is tested twice: Cancel must close the dialog and leave the screen running,
        // then OK must finish it.
        for (Activity screen : screens) {
            screen.onBackPressed();
            Dialog dialog = latestDialog();
            TextView text = dialog.findViewById(R.id.tv_dialogtext);
            assertEquals("Are you sure you want to exit from app?", text.getText().toString());
            dialog.findViewById(R.id.tv_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(screen.getLocalClassName(), screen.isFinishing());

            screen.onBackPressed();
            latestDialog().findViewById(R.id.tv_ok).performClick();
            assertTrue(screen.getLocalClassName(), screen.isFinishing());
        }
    }

    // ---------------------------------------------------------------- steps

    /** Opens the alerts or maps screen from the launcher's bottom bar. */
    private static <T extends Activity> T open(Class<T> screen) {
        MainActivity main = launchMain(null);
        // Any class other than FeedsActivity is opened through the maps button.
        main.findViewById(screen == FeedsActivity.class ? R.id.alert : R.id.maps).performClick();
        return follow(main, screen);
    }

    /** Waits for the shown alert list to hold count rows and returns their texts. */
    private static List<String> alerts(FeedsActivity feeds, int count) {
        // Runs posted main-thread work, such as the fragment transaction, before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment fragment = (ListFragment) feeds.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView list = fragment.getListView();
        // The Volley response arrives asynchronously, so this polls until the adapter holds
        // exactly count rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // A ListView creates child views only when laid out, so without this getChildCount would
        // be 0. The AT_MOST height of 20000 lets every row fit in one pass at a width of 1080.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppTestSupport.texts(list.getChildAt(i)));
        }
        // Fails if the layout produced fewer row views than the adapter reported.
        assertEquals(count, rows.size());
        return rows;
    }

    /** The asset the PDF viewer was last handed, waiting for a size or already decoding. */
    private static String document(PDFView pdf) throws Exception {
        Object source = null;
        Object configurator = field(pdf, "waitingDocumentConfigurator");
        if (configurator != null) {
            source = field(configurator, "documentSource");
        } else if (field(pdf, "decodingAsyncTask") != null) {
            source = field(field(pdf, "decodingAsyncTask"), "docSource");
        }
        return source == null ? null : (String) field(source, "assetName");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's exact class, so each named field must be
        // declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
