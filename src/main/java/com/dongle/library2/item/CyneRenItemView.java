package com.dongle.library2.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.DisplayUtils;

import com.tv.ultra.R;

import guide.ScheduleItem;

/**
 * One schedule in a channel's row, as wide as it lasts.
 */
public class CyneRenItemView extends TextView {
    /** The grid's scale: dp of width for each minute. */
    public static final int DP_PER_MINUTE = 4;

    private ScheduleItem<?> schedule;

    public CyneRenItemView(Context context) {
        super(context);
        setFocusable(true);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12, 0, 12, 0);
        setTextColor(getResources().getColor(R.color.white));
    }

    /** Width in pixels of a span of time on the grid. */
    public static int widthOf(Context context, long millis) {
        return (int) (millis * DisplayUtils.dpToPx(context, DP_PER_MINUTE) / 60000L);
    }

    public void bind(ScheduleItem<?> schedule) {
        this.schedule = schedule;
        setText(schedule.getDisplayTitle());
        setBackgroundResource(schedule.isClickable() ? R.drawable.cyneren_item : R.drawable.cyneren_gap);
        setLayoutParams(new ViewGroup.LayoutParams(widthOf(getContext(), schedule.getEndsAtMillis() - schedule.getStartsAtMillis()),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ScheduleItem<?> getSchedule() {
        return schedule;
    }
}
