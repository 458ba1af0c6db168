package com.bravitix.washingtondctransitapp.controller.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.adapter.AlertBoxAdapter;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared helpers: logging, the stored user preferences, the service address, reminder dates and
 * the options dialog.
 */
public class Utils {
    /** The context of the last Utils made; screens make one as they start. */
    public static Context context;
    /** The address that ServiceGenerator builds on. */
    static String serviceUrl;
    /** A reminder's date and time as stored: "year-month-day hour:minute", zero padded. */
    public static final String localFormat = "yyyy-MM-dd HH:mm";
    /** An alarm time as JsonPost.SendNotification takes it: year-month-day-hour-minute, the month counted from 0. */
    public static final String alarmFormat = "%d-%d-%d-%d-%d";
    private static final String PREFS = "washingtondctransitapp";

    public Utils(Context context) {
        Utils.context = context;
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether a user has signed in. */
    public static boolean getLoginFrom(Context context) {
        return prefs(context).getBoolean("login", false);
    }

    /** Whether a signed-in user's id is stored. */
    public static boolean getUSERID(Context context) {
        return prefs(context).getString("user_id", "").length() > 0;
    }

    public static String getAddress(Context context) {
        return prefs(context).getString("address", "");
    }

    public static String getLOCT(Context context) {
        return prefs(context).getString("loct", "");
    }

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    /**
     * Gives a "year-month-day" date, whose month counts from monthBase, as localFormat's zero
     * padded date: ("2026-3-5", 1) gives "2026-03-05".
     */
    public static String getCalDate(String date, int monthBase) {
        String[] parts = date.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - monthBase, Integer.parseInt(parts[2]));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Reads value in fromFormat (a SimpleDateFormat pattern) and writes its year, month (counted
     * from 0, as Calendar counts it), day, hour and minute with toFormat.
     */
    public static String getFormattedDate(Context context, String value, String fromFormat, String toFormat) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(fromFormat, Locale.US).parse(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException(value, e);
        }
        return String.format(Locale.US, toFormat, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Lists the rows in a dialog; a tap hands the row to jp.getClikedData with mode and closes the
     * dialog.
     */
    public static void alertBoxOptions(Context context, ArrayList<HashMap<String, Object>> list, JsonPost jp, int mode) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_options);
        RecyclerView options = dialog.findViewById(R.id.rv_options);
        options.setLayoutManager(new LinearLayoutManager(context));
        options.setAdapter(new AlertBoxAdapter(context, list, "options", dialog, jp, mode));
        dialog.show();
    }
}
