/*
 * Adapts CyneRenManager's channel list to the guide's rows: the item count and the position both
 * index manager.channels. Binding sets the channel's name and gives the row its schedules from
 * channelEntries by channel id. Each created row gets a focus listener that activates the row
 * while its schedule strip holds the focus.
 */
package com.dongle.library2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cyneren.CyneRenHolder;
import app.listeners.FocusActivatedListener;
import app.listeners.FocusOwner;

import com.dongle.library2.row.CyneRenRowGridView;
import com.tv.ultra.R;

import java.util.Collections;

import guide.Channel;

/**
 * A row for each channel: its name, activated while its schedules hold the focus, and its
 * schedules.
 */
public class CyneRenGridAdapter<T> extends RecyclerView.Adapter<CyneRenGridAdapter.RowHolder> {
    /**
     * Passed to each row on bind, for its item clicks and its timeline offset.
     */
    public final CyneRenHolder<T> holder;
    public final CyneRenManager<T> manager;

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CyneRenRowGridView row;

        public RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.cyneren_channel_name);
            row = view.findViewById(R.id.row);
        }
    }

    public CyneRenGridAdapter(CyneRenHolder<T> holder, CyneRenManager<T> manager) {
        this.holder = holder;
        this.manager = manager;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cyneren_row, parent, false);
        RowHolder rowHolder = new RowHolder(view);
        // The listener is added once per created holder, not on each bind, so recycled rows don't
        // pile up listeners. It watches global focus changes and uses the schedule row as the
        // focus owner.
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusActivatedListener((ViewGroup) view, new FocusOwner(rowHolder.row)));
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(RowHolder rowHolder, int position) {
        Channel channel = manager.channels.get(position);
        rowHolder.name.setText(channel.getName());
        // A channel with no entry in channelEntries gets an empty list, which binds as an empty
        // row.
        rowHolder.row.bind(holder, manager.channelEntries.getOrDefault(channel.getId(), Collections.emptyList()));
    }

    @Override
    public int getItemCount() {
        return manager.channels.size();
    }
}
