/*
 * Calls JsonPost as the screens call it: network requests through doOperation and uploadFile, plus
 * favourites, trip plans and reminders. One listener set in setUp records each answer map, its
 * mode and the calling thread in three parallel lists, and last and details read the newest entry.
 * Requests go to the local WMATA server set up by useStandIn. Network answers are awaited with
 * waitFor, while the storage calls are checked right after they return, so the tests expect those
 * to answer before returning.
 */
package com.bravitix.washingtondctransitapp;

import static com.bravitix.washingtondctransitapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The shared request, favourite, trip plan and reminder layer, called as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class JsonPostTest {
    private Activity activity;
    private JsonPost jp;
    /**
     * The three lists are filled together, so index i in each belongs to the same listener call.
     */
    private final List<HashMap<String, Object>> answers = new ArrayList<>();
    private final List<Integer> modes = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.useStandIn();
        // A plain activity hosts the dialogs, the alarms and the notifications the calls create.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        jp = new JsonPost(activity);
        jp.setOnEventListener((map, source, mode) -> {
            answers.add(map);
            modes.add(mode);
            threads.add(Thread.currentThread());
        });
    }

    @Test
    public void requestAnswersTheListenerOnTheMainThreadWithTheParsedMap() {
        ProgressDialog refused = new ProgressDialog(activity);
        // The request carries no api_key; the test expects it to be refused, closing the dialog
        // without reaching the listener.
        jp.doOperation(refused, linesRequest(null), 109);
        waitFor(() -> !refused.isShowing());
        assertTrue("a refused request reaches no listener", modes.isEmpty());

        // A null progress dialog is accepted, and the answer must arrive on the main looper's
        // thread with the mode passed in.
        jp.doOperation(null, linesRequest("test-key"), 109);
        waitFor(() -> !modes.isEmpty());
        assertEquals(Arrays.asList(109), modes);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        HashMap<String, Object> answer = answers.get(0);
        assertEquals("success", answer.get("status"));
        List<?> lines = (List<?>) answer.get("Lines");
        // The parsed answer holds four lines, each nested JSON object turned into a HashMap.
        assertEquals(4, lines.size());
        for (Object line : lines) {
            assertTrue(line instanceof HashMap);
            assertTrue(((HashMap<?, ?>) line).get("LineCode") instanceof String);
        }
    }

    @Test
    public void uploadAnsweredWithoutJsonReachesNoListener() throws Exception {
        // Port 0 lets the system pick a free port; the server answers every path with HTML rather
        // than JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            File file = File.createTempFile("upload", ".txt");
            ProgressDialog progress = new ProgressDialog(activity);
            // Once the dialog closes, the upload must have reached no listener, because the answer
            // does not parse as JSON.
            jp.uploadFile(file, progress, map("baseurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    "url", "upload", "api_key", "test-key"), 3);
            waitFor(() -> !progress.isShowing());
            assertTrue(modes.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void favouriteStopIsListedByTypeAndDeleted() {
        HashMap<String, Object> stop = map("StopID", "1001195", "Name", "GEORGIA AVE + COLUMBIA RD");
        HashMap<String, Object> recent = map("StopID", "1001195", "Name", "recently seen");
        // The same StopID is stored under two types, which the test expects to be kept apart.
        jp.insertFavourite(stop, 49, "Stop");
        jp.insertFavourite(recent, 49, "Recent");

        // The answer holds the stored maps under details and their StopIDs under taglist.
        jp.getFavourites("Stop", 113);
        assertEquals(Arrays.asList(stop), last().get("details"));
        assertEquals(Arrays.asList("1001195"), last().get("taglist"));

        // Deleting re-lists the type through the given listener, so the last mode is 113 and both
        // lists come back empty.
        jp.deleteFavourite(stop, 50, jp, "Stop");
        assertEquals(113, (int) modes.get(modes.size() - 1));
        assertEquals(Arrays.asList(), last().get("details"));
        assertEquals(Arrays.asList(), last().get("taglist"));

        // Deleting the Stop favourite must leave the Recent one in place.
        jp.getFavourites("Recent", 113);
        assertEquals(Arrays.asList(recent), last().get("details"));
    }

    @Test
    public void tripPlansAreListedFromTheGivenDateOnInCalendarOrder() {
        Calendar now = Calendar.getInstance();
        // Dates are written without zero padding, the same form as the plans saved from the first
        // screen.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        jp.insertTripPlan(map("plan_date", today, "plan_time", "9:5"), 48);
        assertEquals(48, (int) modes.get(0));
        jp.getTripPLan(today, 7);
        List<HashMap<String, Object>> plans = details();
        assertEquals(1, plans.size());
        assertEquals(today, plans.get(0).get("plan_date"));
        assertEquals("9:5", plans.get(0).get("plan_time"));

        // Three later plans; a from-date between the second and third must list only the third. As
        // text "2099-12-16" sorts before "2099-12-9", so this holds only if dates are compared as
        // calendar dates, not strings.
        for (String date : new String[]{"2099-10-1", "2099-12-9", "2100-1-2"}) {
            jp.insertTripPlan(map("plan_date", date, "plan_time", "8:0"), 48);
        }
        jp.getTripPLan("2099-12-16", 7);
        assertEquals(Arrays.asList("2100-1-2"), planDates());
        jp.getTripPLan("2099-9-30", 7);
        assertEquals(Arrays.asList("2099-10-1", "2099-12-9", "2100-1-2"), planDates());
    }

    @Test
    public void reminderIsStoredAndItsAlarmsPostNotifications() throws Exception {
        HashMap<String, Object> reminder = map("id", "7", "start_d", "2099-01-05", "start_t", "07:30",
                "end_d", "2099-03-31", "end_t", "18:45", "message", "Red line to Glenmont", "DirectionText", "Glenmont");
        // The notification ids go in as Long but come back as the String "702".
        reminder.put("st_notification_id", 701L);
        reminder.put("nd_notification_id", 702L);
        jp.updateReminder(reminder, 0);

        List<HashMap<String, Object>> stored = jp.getReminderData("2099-01-05", "Red line to Glenmont", 0);
        assertEquals(1, stored.size());
        assertEquals("18:45", stored.get(0).get("end_t"));
        assertEquals("702", stored.get(0).get("nd_notification_id"));

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<Long> minutes = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            // Truncates each trigger to the whole minute, dropping seconds and milliseconds.
            minutes.add(alarm.getTriggerAtMs() / 60_000 * 60_000);
        }
        // The alarms are sorted, because the order the alarm manager lists them in is not relied
        // on.
        minutes.sort(null);
        assertEquals(Arrays.asList(local(2099, Calendar.JANUARY, 5, 7, 30), local(2099, Calendar.MARCH, 31, 18, 45)), minutes);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Firing the first alarm's PendingIntent must post exactly one notification.
        alarms.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    private static HashMap<String, Object> linesRequest(String apiKey) {
        // The request names its server in baseurl, its path in url and its method in requesttype.
        HashMap<String, Object> request = map("baseurl", Settings.WMATA_URL + "Rail.svc/json/", "url", "jLines", "requesttype", "get");
        if (apiKey != null) {
            request.put("api_key", apiKey);
        }
        return request;
    }

    private HashMap<String, Object> last() {
        assertFalse(answers.isEmpty());
        return answers.get(answers.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private List<HashMap<String, Object>> details() {
        // Asserts the newest answer came with mode 7, so it is a trip plan list.
        assertEquals(7, (int) modes.get(modes.size() - 1));
        return (List<HashMap<String, Object>>) last().get("details");
    }

    private List<Object> planDates() {
        List<Object> dates = new ArrayList<>();
        for (HashMap<String, Object> plan : details()) {
            dates.add(plan.get("plan_date"));
        }
        dates.sort(null);
        return dates;
    }

    private static long local(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field first, so seconds and milliseconds match the truncated
        // triggers; times are in the default zone.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static HashMap<String, Object> map(String... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Reads keys and values in pairs; an odd count of arguments throws an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
