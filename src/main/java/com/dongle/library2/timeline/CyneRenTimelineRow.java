/*
 * The row of half-hour labels above the grid. setTimeline sets the start and the slot count and
 * refreshes the adapter, which labels each slot with its start time as HH:mm. Each slot is as wide
 * as 30 minutes on the items' scale, so the labels line up with the schedules. scrollTo moves a
 * slot to the row's start, and the rows follow it through the fragment's scroll listener.
 */
package com.dongle.library2.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dongle.library2.item.CyneRenItemView;
import com.tv.ultra.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The time row over the grid: one half-hour slot after another from the timeline's start. The
 * rows follow its scrolling.
 */
public class CyneRenTimelineRow extends RecyclerView {
    /**
     * One slot is 30 minutes, i.e. 1,800,000 ms.
     */
    public static final long SLOT_MILLIS = TimeUnit.MINUTES.toMillis(30);

    public long startMillis;
    /**
     * The item count, set by setTimeline.
     */
    public int slots;

    public CyneRenTimelineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so D-pad focus stays in the grid's rows.
        setFocusable(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView slot = new TextView(parent.getContext());
                slot.setTextColor(getResources().getColor(R.color.white));
                // Uses the scale of CyneRenItemView; at density 2 a slot is 30 × 8 = 240 px wide.
                slot.setLayoutParams(new ViewGroup.LayoutParams(CyneRenItemView.widthOf(parent.getContext(), SLOT_MILLIS),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(slot) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                // The label uses the device's default time zone. Locale.US keeps the digits ASCII.
                Calendar time = Calendar.getInstance();
                // position × SLOT_MILLIS is computed as a long, since SLOT_MILLIS is long.
                time.setTimeInMillis(startMillis + position * SLOT_MILLIS);
                ((TextView) viewHolder.itemView).setText(String.format(Locale.US, "%02d:%02d",
                        time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
            }

            @Override
            public int getItemCount() {
                return slots;
            }
        });
    }

    /** Shows the slots from one time to another. */
    public void setTimeline(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        // Ceiling division, so a partial half-hour still gets a slot: 2 hours gives 4 slots, 2
        // hours 10 minutes gives 5.
        this.slots = (int) ((endMillis - startMillis + SLOT_MILLIS - 1) / SLOT_MILLIS);
        getAdapter().notifyDataSetChanged();
    }

    /** Brings a slot to the start of the row; the rows follow through the scroll listener. */
    public void scrollTo(int position, boolean smooth) {
        // The distance from the current offset to the slot's left edge. With 240 px slots, going
        // to slot 2 from an offset of 100 px scrolls by 480 − 100 = 380 px, and a negative dx
        // scrolls back.
        int dx = position * CyneRenItemView.widthOf(getContext(), SLOT_MILLIS) - computeHorizontalScrollOffset();
        if (smooth) {
            smoothScrollBy(dx, 0);
        } else {
            scrollBy(dx, 0);
        }
    }
}
