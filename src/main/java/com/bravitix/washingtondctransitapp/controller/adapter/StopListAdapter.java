/*
 * A RecyclerView adapter that shows a list of transit stops or stations. Each entry is a
 * GlobalModel whose map fills a row, and a null entry is shown as a blank bar. The static
 * adapterMode picks how rows look: mode 5 adds coloured line badges, mode 2 adds a
 * favourite-removal star, and mode 3 adds a delete icon. A scroll listener asks the
 * OnLoadMoreListener for more data near the list's end and sets the shared Settings.loading flag,
 * which stays set until setLoaded clears it. Tapping a row opens Predictions with the row's map
 * serialized.
 */
package com.bravitix.washingtondctransitapp.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.bravitix.washingtondctransitapp.view.activity.Predictions;
import com.bravitix.washingtondctransitapp.view.fragment.TrainLineStopsListFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Used for display row item in vertical and grid view
 */
public class StopListAdapter extends RecyclerView.Adapter implements ConstVariable {

    /**
     * Public static slot for an Intent; the click handlers below build their own local intents
     * instead.
     */
    public static Intent intent = null;
    /**
     * Prefix for log tags, combined with a suffix in each Utils.e call.
     */
    private static String Tag = "StopListAdapter";
    /**
     * Static, so the mode passed to the most recently built adapter applies to every instance and
     * to each StudentViewHolder built afterward, which reads it in its constructor.
     */
    public static int adapterMode = 0;
    /**
     * View type for a real row; getItemViewType returns it for non-null list entries.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for a null list entry, which is inflated from the blankbar layout.
     */
    private final int VIEW_PROG = 0;
    JsonPost jpl;
    /**
     * Holds the last position passed to getItemViewType.
     */
    int currPo = 0;
    int last_randomAndroidColor = 0;
    private List<GlobalModel> adapterList;
    private int itemLayout;
    /**
     * Refreshed on every scroll event from the LinearLayoutManager and compared in the load-more
     * test.
     */
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * How many rows before the end the last visible row may be and still trigger loading; with 1,
     * the last row must be on screen.
     */
    private int visibleThreshold = 1;

    /**
     * Running total of vertical scroll in pixels, summed from each dy and reset to 0 when the
     * listener is attached.
     */
    private int overallYScroll;
    Context context = null;

    /**
     * Stores the list by reference, so adding or removing entries in the caller's list changes
     * what is shown once the adapter is notified. Load-more detection works only if the
     * RecyclerView already has a LinearLayoutManager at construction time; with any other manager,
     * no scroll listener is added.
     */
    public StopListAdapter(Context context, List<GlobalModel> adapterList, RecyclerView recyclerView, int layout, int mode, JsonPost jpl) {
        this.adapterList = adapterList;
        this.itemLayout = layout;
        this.adapterMode = mode;
        this.jpl = jpl;
        this.context = context;


        // GridLayoutManager extends LinearLayoutManager, so grid lists also pass this check.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            overallYScroll = 0;

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is positive when scrolling down and negative when scrolling up, so this
                    // tracks the net offset from the top.
                    overallYScroll = overallYScroll + dy;
                    totalItemCount = linearLayoutManager.getItemCount();
                    // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) for an
                    // empty list, which the >= 3 test below rejects.
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // request the next page once the end of the list comes into view
                    if (!Settings.loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && lastVisibleItem >= 3) {
                        // Set before calling the listener, so more scroll events cannot fire a
                        // second request while one is pending. The flag is static and shared with
                        // every other adapter that uses Settings.loading. It stays true, even with
                        // no listener set, until setLoaded runs. Example: 20 items, last visible
                        // 19 gives 20 <= 20, so loading is triggered; last visible 18 gives 20 <=
                        // 19, so it is not. A 3-item list never triggers, because its last index
                        // is 2.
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
    public int getItemViewType(int i) {
        // Records the position as a side effect; the type depends only on whether the entry is
        // null.
        currPo = i;
        return adapterList.get(i) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Any view type other than VIEW_ITEM falls to the blank-bar branch.
        if (viewType == VIEW_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            viewHolder = new StudentViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blankbar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress placeholders need no binding.
        if (holder instanceof StudentViewHolder) {
            GlobalModel gml = adapterList.get(position);
            HashMap hashMap = gml.getMapMain();

            // The row's map is stored as the tag on the row and both icons. Click handlers then
            // read the model from the clicked view, not from a captured position, so a recycled
            // view always acts on its current data.
            try {
                ((StudentViewHolder) holder).gView.setTag(gml.getMapMain());
                ((StudentViewHolder) holder).clock.setTag(gml.getMapMain());
                ((StudentViewHolder) holder).timer.setTag(gml.getMapMain());

                // Keeps the text before the first dot, so a numeric id sent as "12.0" shows as
                // "12".
                if (hashMap.get("id") != null) {
                    ((StudentViewHolder) holder).mainhead.setText("Station # : " + hashMap.get("id").toString().split("\\.")[0]);
                }
                // Checked after "id", so a map with both keys shows the stop number.
                if (hashMap.get("StopID") != null) {
                    ((StudentViewHolder) holder).mainhead.setText("Stop # : " + hashMap.get("StopID").toString());
                }
                // The later checks overwrite this, so reached_at shows StopName first, then Name,
                // then DirectionText, whichever is present.
                if (hashMap.get("DirectionText") != null) {
                    ((StudentViewHolder) holder).reached_at.setText(hashMap.get("DirectionText").toString());
                }
                if (hashMap.get("Name") != null) {
                    ((StudentViewHolder) holder).reached_at.setText(hashMap.get("Name").toString());
                }
                if (hashMap.get("StopName") != null) {
                    ((StudentViewHolder) holder).reached_at.setText(hashMap.get("StopName").toString());
                }

                // Mode 5 throws a NullPointerException if "Code" is missing. The catch below logs
                // it, and the rest of this row's binding is skipped.
                if (adapterMode == 5) {

                    ((StudentViewHolder) holder).mainhead.setText(hashMap.get("Code").toString());
                    ((StudentViewHolder) holder).mainhead.setTextColor(Color.parseColor("#ffffff"));
                    // White is set first and kept when linecode matches none of the six codes; the
                    // line code comes from TrainLineStopsListFragment's static field, not from the
                    // row.
                    if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("BL")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.blue));
                    } else if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("GR")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.greenway));
                    } else if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("OR")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.orange));
                    } else if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("RD")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.redway));
                    } else if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("SV")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.silver));
                    } else if (TrainLineStopsListFragment.linecode.equalsIgnoreCase("YL")) {
                        ((StudentViewHolder) holder).mainhead.setTextColor(context.getResources().getColor(R.color.yellowway));
                    }


                    // Each of LineCode1 to LineCode4 drives one badge: 1 to mainhead4, 2 to
                    // mainhead1, 3 to mainhead2, 4 to mainhead3. Visibility is set in both
                    // branches because holders are reused, and a badge shown for one row would
                    // otherwise stay visible for a row without that line.
                    if (hashMap.get("LineCode1") != null && hashMap.get("LineCode1").toString().length() > 0) {
                        ((StudentViewHolder) holder).mainhead4.setVisibility(View.VISIBLE);
                        if (hashMap.get("LineCode1").toString().equalsIgnoreCase("BL")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.blue));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("GR")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.greenway));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("OR")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("RD")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.redway));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("SV")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.silver));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("YL")) {
                            ((StudentViewHolder) holder).mainhead4.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                        }
                    } else {
                        ((StudentViewHolder) holder).mainhead4.setVisibility(View.GONE);
                    }

                    // Same mapping as LineCode1, applied to the second line code and the mainhead1
                    // badge.
                    if (hashMap.get("LineCode2") != null && hashMap.get("LineCode2").toString().length() > 0) {
                        ((StudentViewHolder) holder).mainhead1.setVisibility(View.VISIBLE);
                        if (hashMap.get("LineCode2").toString().equalsIgnoreCase("BL")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                        } else if (hashMap.get("LineCode2").toString().equalsIgnoreCase("GR")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.greenway));
                        } else if (hashMap.get("LineCode2").toString().equalsIgnoreCase("OR")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (hashMap.get("LineCode2").toString().equalsIgnoreCase("RD")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.redway));
                        } else if (hashMap.get("LineCode2").toString().equalsIgnoreCase("SV")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.silver));
                        } else if (hashMap.get("LineCode2").toString().equalsIgnoreCase("YL")) {
                            ((StudentViewHolder) holder).mainhead1.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                        }
                    } else {
                        ((StudentViewHolder) holder).mainhead1.setVisibility(View.GONE);
                    }

                    // Same mapping, for the third line code and the mainhead2 badge.
                    if (hashMap.get("LineCode3") != null && hashMap.get("LineCode3").toString().length() > 0) {
                        ((StudentViewHolder) holder).mainhead2.setVisibility(View.VISIBLE);

                        if (hashMap.get("LineCode3").toString().equalsIgnoreCase("BL")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.blue));
                        } else if (hashMap.get("LineCode3").toString().equalsIgnoreCase("GR")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.greenway));
                        } else if (hashMap.get("LineCode3").toString().equalsIgnoreCase("OR")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (hashMap.get("LineCode3").toString().equalsIgnoreCase("RD")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.redway));
                        } else if (hashMap.get("LineCode3").toString().equalsIgnoreCase("SV")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.silver));
                        } else if (hashMap.get("LineCode3").toString().equalsIgnoreCase("YL")) {
                            ((StudentViewHolder) holder).mainhead2.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                        }
                    } else {
                        ((StudentViewHolder) holder).mainhead2.setVisibility(View.GONE);
                    }

                    // Same mapping, for the fourth line code and the mainhead3 badge.
                    if (hashMap.get("LineCode4") != null && hashMap.get("LineCode4").toString().length() > 0) {
                        ((StudentViewHolder) holder).mainhead3.setVisibility(View.VISIBLE);

                        if (hashMap.get("LineCode4").toString().equalsIgnoreCase("BL")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.blue));
                        } else if (hashMap.get("LineCode4").toString().equalsIgnoreCase("GR")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.greenway));
                        } else if (hashMap.get("LineCode4").toString().equalsIgnoreCase("OR")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.orange));
                        } else if (hashMap.get("LineCode4").toString().equalsIgnoreCase("RD")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.redway));
                        } else if (hashMap.get("LineCode4").toString().equalsIgnoreCase("SV")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.silver));
                        } else if (hashMap.get("LineCode4").toString().equalsIgnoreCase("YL")) {
                            ((StudentViewHolder) holder).mainhead3.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                        }
                    } else {
                        ((StudentViewHolder) holder).mainhead3.setVisibility(View.GONE);
                    }
                } else if (adapterMode == 2) {
                    // Mode 2 shows the station code as the heading when present, keeping the
                    // "Station #"/"Stop #" text otherwise.
                    if (hashMap.get("Code") != null) {
                        ((StudentViewHolder) holder).mainhead.setText(hashMap.get("Code").toString());
                    }

                    // A present LineCode1 marks a rail station, so the timer icon is swapped for
                    // the rail drawable.
                    if (hashMap.get("LineCode1") != null) {
                        if (hashMap.get("LineCode1").toString().equalsIgnoreCase("BL")) {
                            ((StudentViewHolder) holder).mainhead.setTextColor(Color.parseColor("#005A51"));
                        } else if (hashMap.get("LineCode1").toString().equalsIgnoreCase("GR")) {
                            ((StudentViewHolder) holder).mainhead.setBackgroundColor(context.getResources().getColor(R.color.blue));
                            ((StudentViewHolder) holder).mainhead.setBackgroundColor(context.getResources().getColor(R.color.yellowway));
                        }
                        ((StudentViewHolder) holder).timer.setImageResource(R.drawable.rail);
                    }
                    ((StudentViewHolder) holder).clock.setImageResource(R.drawable.fav_start_icon_fill);
                    ((StudentViewHolder) holder).clock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logs the clicked view's tag, which is the row's map.
                            Utils.e(Tag + "193", "click " + view.getTag());
                            // The tag is the map set during binding, so the click acts on the row
                            // currently shown.
                            HashMap model = (HashMap) view.getTag();
                            if (model != null) {

                                // Removes the favourite through JsonPost, passing the adapter's
                                // own jpl as an argument and "Stop" as the kind.
                                jpl.deleteFavourite(model, 50, jpl, "Stop");
                            }

                        }
                    });
                } else if (adapterMode == 3) {
                    ((StudentViewHolder) holder).clock.setImageResource(R.drawable.delete_icon);
                    ((StudentViewHolder) holder).clock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.e(Tag + "193", "click " + view.getTag());
                            HashMap model = (HashMap) view.getTag();
                            if (model != null) {

                                // Same removal call as mode 2, with a different code and the
                                // "Recent" kind.
                                jpl.deleteFavourite(model, 47, jpl, "Recent");
                            }

                        }
                    });
                }


                ((StudentViewHolder) holder).gView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.e(Tag + "193", "click " + view.getTag());
                        HashMap model = (HashMap) view.getTag();
                        if (model != null) {

                            // Only the key's presence is tested, so a map holding LineCode1 with a
                            // null or empty value still opens in "subway" mode.
                            if (model.containsKey("LineCode1")) {
                                Intent intent = new Intent(context, Predictions.class);
                                // The whole row map is passed as a serialized string under
                                // "details", so Predictions gets every field the list row had.
                                intent.putExtra("details", new GsonClass().serializeHashMap(model));
                                intent.putExtra("mode", "subway");
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, Predictions.class);
                                intent.putExtra("details", new GsonClass().serializeHashMap(model));
                                // Maps without LineCode1, such as bus stops keyed by StopID, open
                                // Predictions in "STL" mode.
                                intent.putExtra("mode", "STL");
                                context.startActivity(intent);
                            }

                        }
                    }
                });

            } catch (Exception ex) {
                // Any failure during binding lands here, and the row keeps whatever state it had
                // reached.
                Utils.e("EventDataAdapter 155", "Exception======================Exception======================Exception");
                ex.printStackTrace();
            }


            ((StudentViewHolder) holder).globalModel = gml;
        }
    }

    /**
     * Holds one row's views. The line badge views are looked up only when adapterMode is 5 or 2 at
     * construction time, so in other modes they stay null; onBindViewHolder touches them only in
     * mode 5.
     */
    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        ImageView clock, timer;
        /**
         * Set after binding, outside the try, so it points at the row's model even when binding
         * threw.
         */
        public GlobalModel globalModel;

        public View gView;

        public TextView mainhead, mainhead1, mainhead2, mainhead3, mainhead4, reached_at;

        public StudentViewHolder(View v) {
            super(v);
            gView = v;
            try {
                mainhead = (TextView) gView.findViewById(R.id.mainhead);
                // Reads the static mode when the holder is created, not when it is bound, so
                // holders made under one mode keep their view lookups if the mode changes later.
                if (adapterMode == 5 || adapterMode == 2) {
                    mainhead1 = (TextView) gView.findViewById(R.id.mainhead1);
                    mainhead2 = (TextView) gView.findViewById(R.id.mainhead2);
                    mainhead3 = (TextView) gView.findViewById(R.id.mainhead3);
                    mainhead4 = (TextView) gView.findViewById(R.id.mainhead4);
                }

                reached_at = (TextView) gView.findViewById(R.id.reached_at);
                clock = (ImageView) gView.findViewById(R.id.clock);
                timer = (ImageView) gView.findViewById(R.id.timer);


            } catch (Exception e) {
                // A lookup failure is logged, and the holder is kept with whichever fields were
                // found.
                Utils.e(Tag + "173", "Exception======================Exception======================Exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Wraps the blankbar layout shown for null list entries; it binds no data.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public TextView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Clears Settings.loading, the flag the scroll listener checks, so the next page can be asked for.
     */
    public void setLoaded() {
        Settings.loading = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing.
        return adapterList != null ? adapterList.size() : 0;
    }

    /**
     * Must be set for a scroll near the end to request data; without it the loading flag is still
     * raised by the listener, but nothing is fetched.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
