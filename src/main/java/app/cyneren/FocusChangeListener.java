/*
 * Tracks focus for a CyneRenGridView and reports the focused schedule. Each focus change tells the
 * grid where focus went, records focus that lands inside the grid, and notifies the grid's
 * selection listener. ignoredFocusView suppresses one onFocusMoved call and pendingFocusView
 * restricts which item may report. Both are cleared here after use.
 */
package app.cyneren;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.dongle.library2.CyneRenGridView;
import com.dongle.library2.item.CyneRenItemView;

import java.util.Objects;

public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final CyneRenGridView grid;

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != grid.ignoredFocusView) {
            grid.onFocusMoved(newFocus);
        }
        // Cleared on every change, so it suppresses at most the next event that matches it.
        grid.ignoredFocusView = null;
        boolean insideGrid = false;
        // Walks up the parent chain. A null newFocus, or reaching the root without meeting the
        // grid, counts as outside.
        if (newFocus != null) {
            ViewParent parent = newFocus.getParent();
            while (true) {
                if (parent == null) {
                    break;
                } else if (parent == grid) {
                    insideGrid = true;
                    break;
                } else {
                    parent = parent.getParent();
                }
            }
        }
        if (insideGrid) {
            grid.lastFocusedView = newFocus;
            if (newFocus instanceof CyneRenItemView) {
                View pendingView = grid.pendingFocusView;
                // While a pending view is set, only focus landing on that exact view reports its
                // schedule.
                if (pendingView == null || Objects.equals(pendingView, newFocus)) {
                    CyneRenGridView.ScheduleSelectionListener listener = grid.scheduleSelectionListener;
                    if (listener != null) {
                        listener.onScheduleSelected(((CyneRenItemView) newFocus).getSchedule());
                    }
                }
            }
            grid.pendingFocusView = null;
            return;
        }
        // Focus outside the grid reports a null schedule.
        CyneRenGridView.ScheduleSelectionListener listener2 = grid.scheduleSelectionListener;
        if (listener2 != null) {
            listener2.onScheduleSelected(null);
        }
    }

    public FocusChangeListener(CyneRenGridView cyneRenGridView) {
        this.grid = cyneRenGridView;
    }
}
