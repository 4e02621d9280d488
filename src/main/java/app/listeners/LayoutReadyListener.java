/*
 * Delays a grid's onLayoutReady call until its view tree reports a finished layout.
 */
package app.listeners;

import android.view.ViewTreeObserver;

import com.dongle.library2.row.CyneRenRowGridView;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CyneRenRowGridView grid;

    public LayoutReadyListener(CyneRenRowGridView cyneRenRowGridView) {
        this.grid = cyneRenRowGridView;
    }

    // Runs once after the first layout pass, then unregisters itself
    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // Removing the listener first means a layout triggered inside onLayoutReady cannot call
        // this listener again.
        this.grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.grid.onLayoutReady();
    }
}
