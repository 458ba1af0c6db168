package com.bravitix.washingtondctransitapp.controller.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;

import java.util.HashMap;
import java.util.List;

/**
 * Lists predictions, or options in a dialog. A bus prediction shows its route, direction and
 * minutes, a train its line, destination and minutes, an option its DirectionText. A tap hands
 * the row to jp.getClikedData with this adapter's mode and closes the dialog, if any.
 */
public class AlertBoxAdapter extends RecyclerView.Adapter<AlertBoxAdapter.RowHolder> {
    private final List<HashMap<String, Object>> rows;
    private final Dialog dialog;
    private final JsonPost jp;
    private final int mode;

    public AlertBoxAdapter(Context context, List<HashMap<String, Object>> rows, String from, Dialog dialog, JsonPost jp, int mode) {
        this.rows = rows;
        this.dialog = dialog;
        this.jp = jp;
        this.mode = mode;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final HashMap<String, Object> row = rows.get(position);
        holder.route.setText(text(row, "RouteID", "Line"));
        holder.direction.setText(text(row, "DirectionText", "DestinationName"));
        holder.minutes.setText(text(row, "Minutes", "Min"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jp.getClikedData(row, mode);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** The first of the keys that the row holds, as text, or "". */
    private static String text(HashMap<String, Object> row, String busKey, String trainKey) {
        Object value = row.get(busKey) != null ? row.get(busKey) : row.get(trainKey);
        return value != null ? value.toString() : "";
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView route, direction, minutes;

        RowHolder(View view) {
            super(view);
            route = view.findViewById(R.id.tv_route);
            direction = view.findViewById(R.id.tv_direction);
            minutes = view.findViewById(R.id.tv_minutes);
        }
    }
}
