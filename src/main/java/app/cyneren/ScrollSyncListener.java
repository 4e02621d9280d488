/*
 * Keeps the guide's rows aligned horizontally. When the observed list scrolls sideways, it asks
 * the fragment to schedule an update and shifts every grid row by the same amount.
 */
package app.cyneren;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.ultra.R;

public final class ScrollSyncListener extends RecyclerView.OnScrollListener {
    public final com.dongle.library2.CyneRenFragment<Object> guide;

    public ScrollSyncListener(com.dongle.library2.CyneRenFragment<Object> guide) {
        super();
        this.guide = guide;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Vertical-only scrolls, with a dx of 0, are ignored.
        if (dx != 0) {
            guide.scheduleUpdate();
            // keep every row of the grid scrolled in step with this one
            ViewGroup groupContainer = guide.getGrid();
            int childCount = groupContainer.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = groupContainer.getChildAt(index);
                // Each grid child is expected to contain a view with id row.
                childAt.findViewById(R.id.row).scrollBy(dx, 0);
            }
        }
    }
}
