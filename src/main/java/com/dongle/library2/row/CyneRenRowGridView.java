package com.dongle.library2.row;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cyneren.CyneRenHolder;
import app.cyneren.ScheduleClickListener;
import app.listeners.LayoutReadyListener;

import com.dongle.library2.CyneRenFragment;
import com.dongle.library2.item.CyneRenItemView;

import java.util.List;

import guide.ScheduleItem;

/**
 * A channel's row of schedules. Once laid out it scrolls to the timeline's offset, so it lines up
 * with the other rows; a focus move that needs it scrolled scrolls the timeline instead, which
 * carries every row along.
 */
public class CyneRenRowGridView extends RecyclerView {
    public CyneRenHolder<?> holder;

    public CyneRenRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            /** Scrolls the timeline by what brings the child on screen, where this row alone would scroll. */
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                int left = child.getLeft() + rect.left - getPaddingLeft();
                int right = child.getLeft() + rect.right - getWidth() + getPaddingRight();
                int dx = left < 0 ? left : Math.max(0, Math.min(left, right));
                ((CyneRenFragment<?>) holder).getTimelineRow().scrollBy(dx, 0);
                return dx != 0;
            }
        });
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
