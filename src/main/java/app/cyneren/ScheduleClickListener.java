/*
 * Click listener bound to one schedule item. On click it asks its holder to show that item and
 * ignores the clicked view itself.
 */
package app.cyneren;

import android.view.View;

import guide.ScheduleItem;

public final class ScheduleClickListener implements View.OnClickListener {

    public final CyneRenHolder cyneRenHolder;
    public final ScheduleItem schedule;

    public ScheduleClickListener(CyneRenHolder cyneRenHolder, ScheduleItem schedule) {
        this.cyneRenHolder = cyneRenHolder;
        this.schedule = schedule;
    }

    @Override
    public final void onClick(View view) {
        cyneRenHolder.showSchedule(schedule);
    }
}
