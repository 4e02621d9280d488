/*
 * Handles a pick in the time dialog. It stores the index, shows the chosen item's title in the
 * filter view, closes the dialog and reloads the guide with true.
 */
package app.cyneren;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tv.ultra.R;

import model.ProgramItem;

public final class TimeFilterClickListener implements DialogInterface.OnClickListener {
    public final com.dongle.library2.CyneRenFragment guide;
    public final View view;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Set before the title lookup, which reads the item at this index.
        guide.selectedTimeIndex = which;
        ((TextView) view.findViewById(R.id.cyneren_filter_title)).setText(((ProgramItem) guide.filterItems.get(guide.selectedTimeIndex)).title);
        dialogInterface.dismiss();
        guide.reload(true);
    }

    public TimeFilterClickListener(com.dongle.library2.CyneRenFragment guide, View view) {
        this.guide = guide;
        this.view = view;
    }
}
