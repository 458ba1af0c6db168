package com.bravitix.washingtondctransitapp.controller.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;

import java.util.HashMap;

/**
 * The app's local database: favourite and recent stops, trip plans and reminders.
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "washingtondctransit.db";
    private static final String[] SCHEMA = {
            "CREATE TABLE favourites (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, tag TEXT, type TEXT)",
            "CREATE TABLE trip_plans (id INTEGER PRIMARY KEY AUTOINCREMENT, creation_date TEXT DEFAULT CURRENT_TIMESTAMP,"
                    + " Direction TEXT, direction_tag TEXT, route_title TEXT, route_tag TEXT, from_stop_title TEXT,"
                    + " from_stop_tag TEXT, from_lat TEXT, from_long TEXT, to_stop_title TEXT, to_lat TEXT, to_long TEXT,"
                    + " plan_date TEXT, plan_time TEXT)",
            "CREATE TABLE reminders (id INTEGER PRIMARY KEY, start_d TEXT, start_t TEXT, end_d TEXT, end_t TEXT,"
                    + " message TEXT, DirectionText TEXT, creation_date TEXT DEFAULT CURRENT_TIMESTAMP,"
                    + " st_notification_id INTEGER, nd_notification_id INTEGER)"};
    private static final String[] PLAN_COLUMNS = {"Direction", "direction_tag", "route_title", "route_tag",
            "from_stop_title", "from_stop_tag", "from_lat", "from_long", "to_stop_title", "to_lat", "to_long",
            "plan_date", "plan_time"};
    private static final String[] REMINDER_COLUMNS = {"id", "start_d", "start_t", "end_d", "end_t", "message",
            "DirectionText", "st_notification_id", "nd_notification_id"};
    /**
     * A "year-month-day" date without zero padding, as the date picker writes it, read as the
     * number year * 10000 + month * 100 + day, so that such dates compare in calendar order.
     */
    private static final String PLAN_DAY = "(CAST(plan_date AS INTEGER) * 10000 + CAST(substr(plan_date, 6) AS INTEGER) * 100"
            + " + CAST(substr(plan_date, 6 + instr(substr(plan_date, 6), '-')) AS INTEGER))";

    private SQLiteDatabase db;

    public DbManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the tables on first use. */
    public void CreateDataBase() {
        getWritableDatabase();
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** The column's text, or null when the cursor has no such column. */
    public static String GetColumnValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The plans dated on or after date, both written "year-month-day" without padding. */
    public Cursor getTripPlanList(String date) {
        String[] parts = date.split("-");
        int day = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        return db.rawQuery("SELECT * FROM trip_plans WHERE " + PLAN_DAY + " >= CAST(? AS INTEGER)", new String[]{String.valueOf(day)});
    }

    public void setTripPlan(HashMap<String, Object> trip) {
        db.insert("trip_plans", null, values(trip, PLAN_COLUMNS));
    }

    public void deletePlans(String id) {
        db.delete("trip_plans", "id = ?", new String[]{id});
    }

    /** The "from" or "to" stop (position) of the plans whose stop has that title, as Lat and long. */
    public Cursor getlatLong(String position, String name) {
        String prefix = position.equals("from") ? "from" : "to";
        return db.rawQuery("SELECT " + prefix + "_lat AS Lat, " + prefix + "_long AS long FROM trip_plans WHERE "
                + prefix + "_stop_title = ?", new String[]{name});
    }

    /** Keeps the map as JSON, tagged with its StopID. */
    public void setFavourite(HashMap<String, Object> favData, String type) {
        ContentValues values = new ContentValues();
        values.put("data", new GsonClass().serializeHashMap(favData));
        values.put("tag", String.valueOf(favData.get("StopID")));
        values.put("type", type);
        db.insert("favourites", null, values);
    }

    public Cursor getFavouriteList(String type) {
        return db.rawQuery("SELECT * FROM favourites WHERE type = ?", new String[]{type});
    }

    public void deleteFavourites(String stopId, String type) {
        db.delete("favourites", "tag = ? AND type = ?", new String[]{stopId, type});
    }

    /** Writes the reminder, replacing the row that has its id. */
    public void updateReminders(HashMap<String, Object> reminder) {
        db.insertWithOnConflict("reminders", null, values(reminder, REMINDER_COLUMNS), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The reminders that start on date with message msg. */
    public Cursor getReminderListSpcfc(String date, String msg, int mode) {
        return db.rawQuery("SELECT * FROM reminders WHERE start_d = ? AND message = ?", new String[]{date, msg});
    }

    private static ContentValues values(HashMap<String, Object> map, String[] columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            if (map.get(column) != null) {
                values.put(column, map.get(column).toString());
            }
        }
        return values;
    }
}
