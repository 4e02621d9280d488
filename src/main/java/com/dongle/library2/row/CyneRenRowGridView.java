package com.dongle.library2.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cyneren.CyneRenHolder;
import app.cyneren.ScheduleClickListener;
import app.listeners.LayoutReadyListener;

import com.dongle.library2.item.CyneRenItemView;

import java.util.List;

import guide.ScheduleItem;

/**
 * A channel's row of schedules. Once laid out it scrolls to the timeline's offset, so it lines up
 * with the other rows.
 */
public class CyneRenRowGridView extends RecyclerView {
    public CyneRenHolder<?> holder;

    public CyneRenRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public <T> void bind(CyneRenHolder<T> holder, List<ScheduleItem<T>> schedules) {
        this.holder = holder;
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(new CyneRenItemView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                ScheduleItem<T> schedule = schedules.get(position);
                ((CyneRenItemView) viewHolder.itemView).bind(schedule);
                viewHolder.itemView.setOnClickListener(new ScheduleClickListener(holder, schedule));
            }

            @Override
            public int getItemCount() {
                return schedules.size();
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
    }

    public void onLayoutReady() {
        scrollBy(holder.getOffset(), 0);
    }
}
