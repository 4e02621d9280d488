package com.dongle.library2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import guide.Channel;
import guide.ScheduleItem;

/**
 * The guide's data: the channels, each channel's schedules by channel id, the timeline's bounds and
 * the visible window of it. Listeners hear when the schedules change.
 */
public final class CyneRenManager<T> {
    public static final String TAG = CyneRenManager.class.getName();
    /** Holes between schedules shorter than this are closed. */
    public static final long MIN_GAP_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /** Shorter schedules are lengthened to this. */
    public static final long MIN_SCHEDULE_LENGTH_MILLIS = TimeUnit.MINUTES.toMillis(5);

    public interface Listener {
        void onSchedulesUpdated();
    }

    public final List<Channel> channels = new ArrayList<>();
    public final Map<String, List<ScheduleItem<T>>> channelEntries = new HashMap<>();
    public final List<Listener> listeners = new ArrayList<>();
    public long fromMillis;
    public long toMillis;
    public long timelineStartMillis;
    public long timelineEndMillis;

    public CyneRenManager(long fromMillis, long toMillis) {
        updateFromToMillis(fromMillis, toMillis);
        this.timelineStartMillis = fromMillis;
        this.timelineEndMillis = toMillis;
    }

    /** Sets the visible window of the timeline. */
    public void updateFromToMillis(long fromMillis, long toMillis) {
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
    }
}
