/*
 * The vertical list of channel rows. While attached to a window, it registers a
 * FocusChangeListener built with this view on the window's view tree and removes it again on
 * detach. scheduleSelectionListener receives the selected schedule; the fragment sets it to show
 * details.
 */
package com.dongle.library2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cyneren.FocusChangeListener;

import guide.ScheduleItem;

/**
 * The guide's grid: a vertical list of channel rows. It follows the focus in the window and tells
 * its listener which schedule is selected.
 */
public class CyneRenGridView<T> extends RecyclerView {
    public static final String TAG = CyneRenGridView.class.getName();

    public interface ScheduleSelectionListener<T> {
        void onScheduleSelected(ScheduleItem<T> schedule);
    }

    /**
     * Left for FocusChangeListener and the fragment to set and read; nothing in this class uses
     * these fields.
     */
    public View ignoredFocusView;
    public View lastFocusedView;
    public View pendingFocusView;
    public ScheduleSelectionListener<T> scheduleSelectionListener;
    /**
     * One instance, so the same listener object that is added on attach can be removed on detach.
     */
    private final FocusChangeListener focusChangeListener = new FocusChangeListener(this);

    public CyneRenGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The global focus listener sees focus moves anywhere in the window, not only inside this
        // view.
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the listener is gone before the view leaves the window.
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        super.onDetachedFromWindow();
    }

    /**
     * Only logs the new focus at verbose level.
     */
    public void onFocusMoved(View newFocus) {
        Log.v(TAG, "Focus moved to " + newFocus);
    }
}
