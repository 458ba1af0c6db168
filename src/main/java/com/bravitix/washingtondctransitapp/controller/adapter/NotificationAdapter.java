/*
 * Shows transit lines as RecyclerView rows, with paging driven by scrolling. The constructor
 * attaches a scroll listener that raises the shared Settings.loading flag and asks the
 * OnLoadMoreListener for more data once the last row comes into view. The caller then appends
 * items and calls setLoaded to clear the flag. Null list entries render as a blank progress row.
 * Data rows show route or line text and a bus or rail icon, and open a station or stop screen when
 * tapped.
 */
package com.bravitix.washingtondctransitapp.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.json.ConstVariable;
import com.bravitix.washingtondctransitapp.controller.json.JsonPost;
import com.bravitix.washingtondctransitapp.controller.utils.GlobalModel;
import com.bravitix.washingtondctransitapp.controller.utils.GsonClass;
import com.bravitix.washingtondctransitapp.controller.utils.OnLoadMoreListener;
import com.bravitix.washingtondctransitapp.controller.utils.Settings;
import com.bravitix.washingtondctransitapp.controller.utils.Utils;
import com.bravitix.washingtondctransitapp.view.activity.MainActivity;
import com.bravitix.washingtondctransitapp.view.activity.MetroTrainStation;
import com.bravitix.washingtondctransitapp.view.activity.StopActivity;

import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter implements ConstVariable {

    /**
     * Static, so every instance shares it: each constructor call overwrites the value for all
     * adapters.
     */
    public static int adapterMode;
    private static String Tag = "JobApplicationAdapter";
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public static Intent intent;
    int currPo = 0;
    int last_randomAndroidColor = 0;
    private int overallYScroll = 0;
    /**
     * How many rows from the end the last visible position may be before more data is requested.
     * With 1, a list of 20 triggers when position 19 is visible (20 <= 19 + 1).
     */
    private int visibleThreshold = 1;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Owned by the caller and read directly, so the caller must call notify methods after changing
     * it. A null element stands for the loading row.
     */
    private List<GlobalModel> adapterList;
    private int itemLayout;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    JsonPost jpl;
    Context context;


    /**
     * The list, layout id and context are kept for binding. Load-more detection is wired here and
     * nowhere else.
     */
    public NotificationAdapter(Context context, List<GlobalModel> adapterList, RecyclerView recyclerView, int itemLayout, int adapterMode, JsonPost jpl) {
        this.adapterList = adapterList;
        this.itemLayout = itemLayout;
        this.adapterMode = adapterMode;
        this.jpl = jpl;
        this.context = context;
        // Only linear layout managers get the scroll listener. With any other manager, onLoadMore
        // is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            overallYScroll = 0;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Running total of vertical scroll in pixels since construction; downward
                    // scrolls add, upward ones subtract.
                    overallYScroll = overallYScroll + dy;

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // request the next page once the end of the list comes into view
                    if (!Settings.loading && (totalItemCount <= (lastVisibleItem + visibleThreshold)) && lastVisibleItem >= 3) {
                        // The flag is raised before the callback so later scroll events in the
                        // same gesture don't request the same page again. It stays up until
                        // setLoaded runs. The lastVisibleItem >= 3 check keeps short lists, e.g. 3
                        // rows ending at position 2, from paging at all.
                        Settings.loading = true;
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Records the most recently queried position.
        this.currPo = position;
        // A null entry maps to the progress type, a non-null entry to a data row.
        return  (adapterList.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Data rows use the caller's layout. Progress rows use a fixed blank bar layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            vh = new StudentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blankbar, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    /**
     * Holds the icon, heading and subtitle views of a data row, plus the model last bound to it.
     */
    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        public TextView mainhead;
        public TextView reached_at;
        public ImageView imgView;
        public View gView;
        public GlobalModel globalModel;

        public StudentViewHolder(View view) {
            super(view);
            this.gView = view;

            // Lookup failures are logged and swallowed, so fields can stay null and binding then
            // fails inside onBindViewHolder's own catch.
            try
            {
                imgView = (ImageView) gView.findViewById(R.id.bus);
                mainhead =(TextView) gView.findViewById(R.id.mainhead);
                reached_at =(TextView) gView.findViewById(R.id.reached_at);

            }
            catch (Exception e)
            {
                Utils.e(Tag + 173, "Exception======================Exception======================Exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Holder for the loading row; it binds nothing.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public TextView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress rows need no binding, so only data holders are filled.
        if (holder instanceof StudentViewHolder) {
            final GlobalModel gml = adapterList.get(position);
            HashMap<String, Object> mapMain = gml.getMapMain();

            try {

                // When a map has both RouteID and LineCode, the LineCode check below runs second,
                // so the heading shows LineCode.
                if (mapMain.get("RouteID") != null) {
                    ((StudentViewHolder)holder).mainhead.setText( mapMain.get("RouteID")+"" );
                }
                if (mapMain.get("LineCode") != null) {
                    ((StudentViewHolder)holder).mainhead.setText( mapMain.get("LineCode")+"" );
                }
                // The text after the first '-' is shown; a Name without '-' is shown whole.
                if (mapMain.get("Name") != null) {
                    ((StudentViewHolder)holder).reached_at.setText( (mapMain.get("Name")+"").replaceFirst("^[^-]*-", "") );
                }
                // A DisplayName marks a rail line row: white rail icon, white heading, and the
                // subtitle becomes e.g. "Red Line". Rows without it get the bus icon. This branch
                // expects LineCode to be present; if it is missing, the exception is logged by the
                // catch below and no click listener is set.
                if (mapMain.get("DisplayName") != null) {


                    ((StudentViewHolder)holder).imgView.setImageResource(R.drawable.rail_white);
                    ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.colorWhite));

                    if (mapMain.get("DisplayName") != null) {
                        ((StudentViewHolder)holder).reached_at.setText( mapMain.get("DisplayName")+"" + " Line");
                    }

                    // Maps the two-letter line code, in any case, to a background colour for the
                    // icon and a cyan heading. Any other code keeps the white heading and the
                    // icon's current background.
                    if ( mapMain.get("LineCode").toString().equalsIgnoreCase("BL") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    } else if ( mapMain.get("LineCode").toString().equalsIgnoreCase("GR") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.greenway));
                    } else if ( mapMain.get("LineCode").toString().equalsIgnoreCase("OR") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.orange));
                    } else if ( mapMain.get("LineCode").toString().equalsIgnoreCase("RD") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.redway));
                    } else if ( mapMain.get("LineCode").toString().equalsIgnoreCase("SV") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.askquestionview));
                    } else if ( mapMain.get("LineCode").toString().equalsIgnoreCase("YL") ) {
                        ((StudentViewHolder)holder).mainhead.setTextColor(context.getResources().getColor(R.color.cyan));
                        ((StudentViewHolder)holder).imgView.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                    }

                } else {
                    ((StudentViewHolder)holder).imgView.setImageResource(R.drawable.bus_white);
                }

                ((StudentViewHolder)holder).gView.setTag(gml.getMapMain()); // the row's data map is read back in the click handler
                ((StudentViewHolder)holder).gView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map stored with setTag during binding, so the click handler reads
                        // the row's data from the view rather than from the position.
                        HashMap<String, Object> tag = (HashMap<String, Object>) view.getTag();
                        Utils.e(Tag + 193, "click " + tag);
                        if (tag != null) {
                            // Rows with a LineCode open the station screen in "subway" mode. All
                            // others open the stop screen in "busway" mode. Both get the map as
                            // JSON under "details".
                            if (tag.get("LineCode") != null) {
                                // The map is also kept in a static field on MainActivity for the
                                // station screen to read.
                                MainActivity.HMTP = tag;
                                Intent i = new Intent(context, MetroTrainStation.class);
                                i.putExtra("mode","subway");
                                i.putExtra("details", new GsonClass().serializeHashMap(tag));

                                context.startActivity(i);
                            } else {
                                Intent i = new Intent(context, StopActivity.class);
                                i.putExtra("mode","busway");
                                i.putExtra("details", new GsonClass().serializeHashMap(tag));
                                context.startActivity(i);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // Any binding failure is only logged. The model is still attached to the holder
                // below, but views set before the failure keep their values.
                Utils.e("EventDataAdapter 155", "Exception======================Exception======================Exception");
                e.printStackTrace();
            }

            ((StudentViewHolder) holder).globalModel = gml;
        }
    }

    /**
     * Must be called after a requested page is added. Otherwise the flag stays up and no further
     * onLoadMore calls happen. Because the flag is static, this also unblocks other adapters that
     * read it.
     */
    public void setLoaded() {
        Settings.loading = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (adapterList != null ? adapterList.size() : 0);
    }

    /**
     * Optional. If none is set, reaching the end still raises Settings.loading without requesting
     * data.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
