/*
 * Opens a single-choice dialog that lists the fragment's filter item titles, with the current time
 * index preselected. A pick goes to TimeFilterClickListener, which updates the stored filter view
 * and reloads the guide.
 */
package app.cyneren;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tv.ultra.R;

import java.util.ArrayList;
import java.util.Iterator;

import model.ProgramItem;

public final class TimeSelectorClickListener implements View.OnClickListener {
    public final com.dongle.library2.CyneRenFragment guide;
    public final View view;

    @Override
    public final void onClick(View view) {
        View filterView = this.view;
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.cyneren_day_time_selector_title);
        ArrayList<ProgramItem> items = guide.filterItems;
        ArrayList<String> titles = new ArrayList<>(items.size());
        // Titles keep list order, so a dialog position equals an index into filterItems, which the
        // time listener relies on.
        Iterator<ProgramItem> it = items.iterator();
        while (it.hasNext()) {
            titles.add(it.next().title);
        }
        CharSequence[] titleArray = titles.toArray(new String[0]);
        // An index of -1 leaves no row checked.
        int checkedIndex = guide.selectedTimeIndex;
        TimeFilterClickListener timeFilterClickListener = new TimeFilterClickListener(guide, filterView);
        builder.setSingleChoiceItems(titleArray, checkedIndex, timeFilterClickListener);
        builder.create().show();
    }

    public TimeSelectorClickListener(com.dongle.library2.CyneRenFragment guide, View view) {
        this.guide = guide;
        this.view = view;
    }
}
