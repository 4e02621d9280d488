/*
 * Handles a pick in the day dialog. It records the chosen index on the fragment, closes the
 * dialog, shows the item's title in the filter view and passes the item's numeric id to the
 * fragment.
 */
package app.cyneren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tv.ultra.R;

import model.ProgramItem;

public final class DayFilterClickListener implements DialogInterface.OnClickListener {
    public final com.dongle.library2.CyneRenFragment guide;
    public final View view;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Stored first, because the title and id lookups below read the item at this index.
        guide.selectedDayIndex = which;
        dialogInterface.dismiss();
        ((TextView) view.findViewById(R.id.cyneren_filter_title)).setText(((ProgramItem) guide.filterItems.get(guide.selectedDayIndex)).title);
        // The item id must parse as an int, or NumberFormatException is thrown after the title has
        // already changed.
        guide.onDaySelected(Integer.parseInt(((ProgramItem) guide.filterItems.get(guide.selectedDayIndex)).id));
    }

    public DayFilterClickListener(com.dongle.library2.CyneRenFragment guide, View view) {
        this.guide = guide;
        this.view = view;
    }
}
