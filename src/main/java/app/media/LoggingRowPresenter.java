/*
 * A full-width details overview row presenter that logs each row bind, row attach and
 * overview-frame layout at verbose level under the tag "g". Each time the overview frame is laid
 * out, it also sets the row to the half state before the parent does its layout.
 */
package app.media;

import android.util.Log;

import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public final class LoggingRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    public LoggingRowPresenter(Presenter presenter) {
        super(presenter);
    }

    @Override // androidx.leanback.widget.RowPresenter
    public final void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object obj) {
        Log.v("g", "onBindRowViewHolder");
        super.onBindRowViewHolder(viewHolder, obj);
    }

    @Override // androidx.leanback.widget.RowPresenter
    public final void onRowViewAttachedToWindow(RowPresenter.ViewHolder viewHolder) {
        Log.v("g", "onRowViewAttachedToWindow");
        super.onRowViewAttachedToWindow(viewHolder);
    }

    @Override // androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
    public final void onLayoutOverviewFrame(FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder, int i, boolean flag) {
        Log.v("g", "onLayoutOverviewFrame");
        // Runs before super.onLayoutOverviewFrame on every frame layout, whatever i and flag hold.
        setState(viewHolder, STATE_HALF);
        // The original i and flag are passed to super as they arrived, and are not updated for the
        // state just set.
        super.onLayoutOverviewFrame(viewHolder, i, flag);
    }
}
