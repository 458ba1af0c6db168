package com.bravitix.washingtondctransitapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.controller.utils.MyVolley;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.fragment.TrainLineStopsListFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.wmata.WmataStubServer;

/** Runs the app against the WMATA stand-in and drives it as a user would. */
public final class AppTestSupport {
    private static WmataStubServer server;

    private AppTestSupport() {
    }

    /** Points the app at the stand-in, started once for the whole run. */
    public static synchronized void useStandIn() {
        if (server == null) {
            server = WmataStubServer.start(0);
        }
        Settings.WMATA_URL = server.baseUrl();
    }

    /** Points the app at the stand-in and drops what earlier tests left in the app's statics. */
    public static void freshApp() throws Exception {
        useStandIn();
        MainActivity.HM = null;
        MainActivity.HMTP = null;
        MainActivity.tagList = null;
        TrainLineStopsListFragment.linecode = "";
        Settings.loading = false;
        // Volley's queue is static too: drop the one an earlier test built on its own application.
        if (MyVolley.getRequestQueue() != null) {
            MyVolley.getRequestQueue().stop();
        }
        Field queue = MyVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /** A button of the bottom bar (the bus list's rows also hold a view with the id bus). */
    public static View bottomButton(Activity screen, int id) {
        return ((View) screen.findViewById(R.id.maps).getParent()).findViewById(id);
    }

    /** Runs the main looper, with short waits, until the condition holds (answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static MainActivity launchMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity that from last asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of a list's rows, each row's TextViews joined with " | ". */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
