/*
 * Contract for a screen that owns a typed grid and its adapter, reports its expansion and offset,
 * and displays a chosen schedule item.
 */
package app.cyneren;

import com.dongle.library2.CyneRenGridAdapter;
import com.dongle.library2.CyneRenGridView;

import guide.ScheduleItem;

public interface CyneRenHolder<T> {
    CyneRenGridView<T> getGrid();

    CyneRenGridAdapter<T> getGridAdapter();

    boolean isExpanded();

    int getOffset();

    void showSchedule(ScheduleItem<T> scheduleItem);
}
