/*
 * Runnable that, when run, scrolls the fragment's timeline row to a fixed position. It does
 * nothing if the fragment has no timeline row at that moment.
 */
package app.cyneren;

import com.dongle.library2.timeline.CyneRenTimelineRow;

public final class ScrollRowRunnable implements Runnable {
    public final com.dongle.library2.CyneRenFragment guide;
    public final int position;

    public ScrollRowRunnable(com.dongle.library2.CyneRenFragment guide, int position) {
        this.guide = guide;
        this.position = position;
    }

    @Override
    public final void run() {
        CyneRenTimelineRow timelineRow = guide.getTimelineRow();
        if (timelineRow != null) {
            timelineRow.scrollTo(position, false);
        }
    }
}
