/*
 * Builds the guide's data off the main thread: call() copies the fragment's channel list and, for
 * each channel, parses the JSON string at the same index of getEpgList() into schedule items
 * sorted by start. Each programme's epoch-second times become zoned times in the fragment's
 * timeZone. Programmes ending before dayStart are dropped. The result pairs the channel copy with
 * a map from channel id to its sorted schedule. A JSON error, such as a missing "start", "end",
 * "title" or "description", propagates out of call().
 */
package app.media;

import guide.Channel;
import guide.ScheduleItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

/**
 * Turns the fragment's channels and each one's programmes (its epgList entry, times in epoch
 * seconds) into the channels and their schedules by channel id. Programmes that end before the
 * day starts are left out.
 */
public final class GuideDataLoader implements Callable<Pair<List<Channel>, Map<String, List<ScheduleItem<CyneRenFragment.SimpleProgram>>>>> {
    public final CyneRenFragment fragment;
    public final ZonedDateTime dayStart;

    public GuideDataLoader(CyneRenFragment fragment, ZonedDateTime dayStart) {
        this.fragment = fragment;
        this.dayStart = dayStart;
    }

    @Override
    public Pair<List<Channel>, Map<String, List<ScheduleItem<CyneRenFragment.SimpleProgram>>>> call() throws Exception {
        // The copy detaches the returned channel list from later changes to the fragment's list.
        List<Channel> channels = new ArrayList<>(fragment.getChannels());
        Map<String, List<ScheduleItem<CyneRenFragment.SimpleProgram>>> schedules = new HashMap<>();
        for (int i = 0; i < fragment.getChannels().size(); i++) {
            CyneRenFragment.SimpleChannel channel = fragment.getChannels().get(i);
            // epgList is read by the channel's index, so it has to hold one JSON array string per
            // channel in the same order.
            JSONArray programmes = new JSONArray(fragment.getEpgList().get(i));
            List<ScheduleItem<CyneRenFragment.SimpleProgram>> list = new ArrayList<>();
            for (int j = 0; j < programmes.length(); j++) {
                JSONObject programme = programmes.getJSONObject(j);
                ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochSecond(programme.getLong("start")), fragment.timeZone);
                ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochSecond(programme.getLong("end")), fragment.timeZone);
                // Only programmes ending strictly before the day's start are skipped: one from
                // 23:30 to 00:30 is kept for a day starting at 00:00, and one ending exactly at
                // 00:00 is kept too.
                if (end.isBefore(dayStart)) {
                    continue;
                }
                list.add(fragment.buildProgram(programme.getString("title"), start, end, programme.getString("description"),
                        programme.optString("image", null), String.valueOf(channel.getNum()), channel.getId()));
            }
            // The JSON order is not relied on; sorting by start millis gives each row its
            // left-to-right order.
            list.sort(Comparator.comparingLong(ScheduleItem::getStartsAtMillis));
            schedules.put(channel.getId(), list);
        }
        return new Pair<>(channels, schedules);
    }
}
