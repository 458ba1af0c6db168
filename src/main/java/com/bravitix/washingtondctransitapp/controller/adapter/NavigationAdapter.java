/*
 * Backs a list with a list of NavigationItem. Each row is inflated from nav_item only when the
 * list has no recycled row to offer, and it is filled from the item at that position.
 */
package com.bravitix.washingtondctransitapp.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.model.bean.NavigationItem;

import java.util.List;

/**
 * The drawer rows: each shows its item's icon and title in the item's colours.
 */
public class NavigationAdapter extends BaseAdapter {
    private final Context context;
    private final List<NavigationItem> items;

    public NavigationAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an id only stays tied to an item while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView and is reused. Inflating with the parent, but not
        // attached to it, gives the row the parent's layout params and leaves attaching to the
        // list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_item, parent, false);
        }
        NavigationItem item = getItem(position);
        TextView title = convertView.findViewById(R.id.nav_title);
        ImageView icon = convertView.findViewById(R.id.nav_icon);
        // Title, colour and background are set on every bind, because a recycled row still shows
        // the previous item's values.
        title.setText(item.getTitle());
        title.setTextColor(item.getTextColor());
        convertView.setBackgroundColor(item.getBackground());
        // An image id of 0 skips setImageResource, which leaves the icon view as it was.
        if (item.getImageId() != 0) {
            icon.setImageResource(item.getImageId());
        }
        return convertView;
    }
}
