/*
 * Drives GuiaActivity under Robolectric and checks its programme guide: the category and time
 * filters, the error and retry path, D-pad focus with the detail panel and timeline alignment,
 * clicks that start PlayerActivity2, and how a day's EPG is trimmed, closed up and padded. @Before
 * signs a Session in first. Each test then builds the activity and waits, through Session.await,
 * until the fragment is in Content state with the expected number of channels in both the manager
 * and the grid. Later checks read the fragment's cyneRenManager data, the grid rows and the detail
 * views.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dongle.library2.CyneRenFragment;
import com.dongle.library2.item.CyneRenItemView;
import com.dongle.library2.row.CyneRenRowGridView;

import guide.ScheduleItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class GuiaActivityTest {
    private GuiaActivity guia;

    @Before
    public void openGuide() {
        // Signing in before any activity is built means the guide's first load has a user.
        Session.signIn();
    }

    private void open() throws InterruptedException {
        guia = Robolectric.buildActivity(GuiaActivity.class).setup().visible().get();
    }

    private void showsChannels(int count) throws InterruptedException {
        // All three must hold together: the state alone can turn to Content before the grid has
        // laid out the new rows.
        Session.await(() -> guia.fragment.state == CyneRenFragment.State.Content
                && guia.fragment.cyneRenManager.channels.size() == count && guia.fragment.getGrid().getChildCount() == count);
    }

    private void pick(int filter, int item) {
        // The filter click is expected to show a list dialog, and the latest dialog shown is the
        // one picked from.
        guia.findViewById(filter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The same index is passed as both position and id.
        dialog.getListView().performItemClick(null, item, item);
    }

    private CyneRenRowGridView row(int index) {
        return guia.fragment.getGrid().getChildAt(index).findViewById(R.id.row);
    }

    /** The first programme shown in a row, not a gap. */
    private CyneRenItemView programme(CyneRenRowGridView row) {
        // A child whose schedule is not clickable is a gap filler, so it is skipped.
        for (int i = 0; i < row.getChildCount(); i++) {
            CyneRenItemView item = (CyneRenItemView) row.getChildAt(i);
            if (item.getSchedule().isClickable()) {
                return item;
            }
        }
        throw new AssertionError("no programme in the row");
    }

    @Test
    public void choosingACategoryFillsTheGridWithItsChannelsAndTheirDay() throws InterruptedException {
        open();
        showsChannels(3);
        List<ScheduleItem<app.media.CyneRenFragment.SimpleProgram>> city = guia.fragment.cyneRenManager.channelEntries.get("City Channel");
        // Nothing before 08:00 on this channel: the row opens with a gap.
        assertFalse(city.get(0).isClickable());
        assertEquals("City Morning", city.get(1).getDisplayTitle());
        // The gap ends exactly where the first programme starts, so the row has no hole in it.
        assertEquals(city.get(0).getEndsAtMillis(), city.get(1).getStartsAtMillis());

        // Position 1 of this filter is a category: afterwards its title reads Sports and the grid
        // holds two channels, the first being Sport One.
        pick(R.id.cyneren_day_filter, 1);
        showsChannels(2);
        assertEquals("Sports", ((TextView) guia.findViewById(R.id.cyneren_day_filter).findViewById(R.id.cyneren_filter_title)).getText().toString());
        assertEquals("Sport One", ((TextView) guia.fragment.getGrid().getChildAt(0).findViewById(R.id.cyneren_channel_name)).getText().toString());
    }

    @Test
    public void theTimeFilterReloads() throws InterruptedException {
        open();
        showsChannels(3);
        // Emptying the channels means the wait below for three can only pass once the time filter
        // has reloaded them.
        guia.fragment.cyneRenManager.channels.clear();
        pick(R.id.cyneren_time_filter, 1);
        // The fragment keeps the picked position as its selected time index.
        assertEquals(1, guia.fragment.selectedTimeIndex);
        assertEquals("Sports", ((TextView) guia.findViewById(R.id.cyneren_time_filter).findViewById(R.id.cyneren_filter_title)).getText().toString());
        showsChannels(3);
    }

    @Test
    public void anErrorShowsTheRetryWhichReloads() throws InterruptedException {
        // With user id 99 the first load ends in the error view, which the await below waits for.
        Session.signIn().userId = 99;
        open();
        View error = guia.findViewById(R.id.cyneren_error);
        Session.await(() -> error.getVisibility() == View.VISIBLE);
        // Setting the guide id before the retry makes the reload succeed, and the error view is
        // hidden again.
        guia.fragment.guideId = "7";
        guia.findViewById(R.id.cyneren_retry).performClick();
        showsChannels(3);
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A D-pad key as the remote sends it, through the window's input stages and their focus search. */
    private void press(int keyCode) {
        // Sending the keys through the ViewRootImpl rather than to a view makes focus search run
        // as it does for a real remote.
        ViewRootImpl root = guia.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling the main looper runs the focus change and any work it posts before the caller
        // reads the focus.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row's schedules stand under their times on the timeline. */
    private void rowsLineUpWithTheTimeline() {
        for (int i = 0; i < 3; i++) {
            CyneRenItemView first = (CyneRenItemView) row(i).getChildAt(0);
            // This is the programme's distance from the timeline's start. Its expected left edge
            // is that distance in pixels minus the fragment's current scroll offset.
            long fromStart = first.getSchedule().getStartsAtMillis() - guia.fragment.cyneRenManager.timelineStartMillis;
            assertEquals(CyneRenItemView.widthOf(guia, fromStart) - guia.fragment.getOffset(), first.getLeft());
        }
    }

    @Test
    public void focusOnAProgrammeShowsItsDetailsAndTheRowsFollowTheTimeline() throws InterruptedException {
        // As on a TV: out of touch mode, the D-pad moves the focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // Window focus is needed for key events to move the focus at all.
        guia = Robolectric.buildActivity(GuiaActivity.class).setup().visible().windowFocusChanged(true).get();
        showsChannels(3);
        Session.await(() -> guia.getWindow().getDecorView().findFocus() != null);
        // Down from the focus the guide gives on opening reaches a programme, not the hour strip.
        guia.fragment.getTimelineRow().scrollTo(21, false);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Whatever the guide focused on opening, one Down must land on a clickable programme, and
        // the detail title follows it.
        View reached = guia.getWindow().getDecorView().findFocus();
        assertTrue(reached instanceof CyneRenItemView && ((CyneRenItemView) reached).getSchedule().isClickable());
        assertEquals(((CyneRenItemView) reached).getSchedule().getDisplayTitle(), ((TextView) guia.findViewById(R.id.cyneren_detail_title)).getText().toString());
        // From the first channel's programme at 10:30, Down onto the second's, begun hours before the window.
        guia.fragment.getTimelineRow().scrollTo(21, false);
        assertTrue(programme(row(0)).requestFocus());
        // The offset is captured before the move so the programme reached can be compared with the
        // window as it stood.
        int windowStart = guia.fragment.getOffset();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        CyneRenItemView item = (CyneRenItemView) guia.getWindow().getDecorView().findFocus();
        ScheduleItem<?> schedule = item.getSchedule();
        // The programme reached starts before the visible window, yet it is laid out at left 0 and
        // every row stays aligned with the timeline.
        assertTrue(CyneRenItemView.widthOf(guia, schedule.getStartsAtMillis() - guia.fragment.cyneRenManager.timelineStartMillis) < windowStart);
        assertEquals(0, item.getLeft());
        rowsLineUpWithTheTimeline();
        assertEquals(schedule.getDisplayTitle(), ((TextView) guia.findViewById(R.id.cyneren_detail_title)).getText().toString());
        // The metadata line gives the start time as two-digit hours and minutes.
        assertTrue(((TextView) guia.findViewById(R.id.cyneren_detail_metadata)).getText().toString().matches("Starts at \\d\\d:\\d\\d"));
        assertTrue(((TextView) guia.findViewById(R.id.cyneren_detail_description)).getText().length() > 0);
        // The image arrives asynchronously, so the test waits for a drawable rather than asserting
        // one.
        Session.await(() -> ((ImageView) guia.findViewById(R.id.cyneren_detail_image)).getDrawable() != null);

        // Scrolling the timeline by 10 px must move every row with it.
        guia.fragment.getTimelineRow().scrollBy(10, 0);
        rowsLineUpWithTheTimeline();
    }

    @Test
    public void clickingAProgrammeOpensTheLivePlayerOnItsChannel() throws InterruptedException {
        open();
        showsChannels(3);
        // The second row's first programme carries its channel's number, title and category as
        // extras to PlayerActivity2.
        programme(row(1)).performClick();
        Intent started = shadowOf(guia).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("502", started.getStringExtra("num2"));
        assertEquals("World Today", started.getStringExtra("title"));
        assertEquals(10, started.getIntExtra("cate", 0));
    }

    @Test
    public void theDayIsTrimmedSmallGapsClosedAndShortProgrammesLengthened() throws InterruptedException {
        open();
        showsChannels(3);
        app.media.CyneRenFragment fragment = guia.fragment;
        // The local midnight of the fragment's current date, in epoch seconds; all offsets below
        // are in seconds.
        long dayStart = fragment.currentDate.atStartOfDay(fragment.timeZone).toEpochSecond();
        long hour = TimeUnit.HOURS.toSeconds(1);
        // Five programmes: one from 22:00 the day before to 02:00, one from 02:00:30 to 05:00, a
        // three-minute one at 05:00, one from 05:03 to 06:00 and one from 08:00 to 10:00.
        String epg = "[" + programme("Across midnight", dayStart - 2 * hour, dayStart + 2 * hour)
                + "," + programme("Early", dayStart + 2 * hour + 30, dayStart + 5 * hour)
                + "," + programme("Short", dayStart + 5 * hour, dayStart + 5 * hour + 180)
                + "," + programme("Next", dayStart + 5 * hour + 180, dayStart + 6 * hour)
                + "," + programme("Late", dayStart + 8 * hour, dayStart + 10 * hour) + "]";
        // The channel and EPG lists are filled in step, so EPG entry i belongs to channel i.
        fragment.getChannels().clear();
        fragment.getEpgList().clear();
        fragment.getChannels().add(new app.media.CyneRenFragment.SimpleChannel("Test", new SpannedString("Test"), null, 7));
        fragment.getEpgList().add(epg);
        fragment.getChannels().add(new app.media.CyneRenFragment.SimpleChannel("Night", new SpannedString("Night"), null, 8));
        fragment.getEpgList().add("[" + programme("Only", dayStart - 2 * hour, dayStart + 2 * hour) + "]");
        // Reloading the current date runs the new lists through the same processing as a normal
        // load.
        fragment.loadSchedule(fragment.currentDate);
        showsChannels(2);
        // A programme from the day before keeps its own end, and a gap follows it.
        List<ScheduleItem<app.media.CyneRenFragment.SimpleProgram>> night = fragment.cyneRenManager.channelEntries.get("Night");
        assertEquals((dayStart + 2 * hour) * 1000L, night.get(0).getEndsAtMillis());
        assertFalse(night.get(1).isClickable());

        List<ScheduleItem<app.media.CyneRenFragment.SimpleProgram>> row = fragment.cyneRenManager.channelEntries.get("Test");
        long ms = 1000L;
        // Trimmed to the day, and closed up to the next programme 30 s later.
        assertEquals(dayStart * ms, row.get(0).getStartsAtMillis());
        assertEquals((dayStart + 2 * hour + 30) * ms, row.get(0).getEndsAtMillis());
        // Three minutes become five, and the next one starts two minutes later.
        assertEquals("Short", row.get(2).getDisplayTitle());
        assertEquals((dayStart + 5 * hour + 300) * ms, row.get(2).getEndsAtMillis());
        assertEquals((dayStart + 5 * hour + 300) * ms, row.get(3).getStartsAtMillis());
        // A two-hour hole becomes a gap.
        assertFalse(row.get(4).isClickable());
        assertEquals((dayStart + 8 * hour) * ms, row.get(4).getEndsAtMillis());
        assertEquals("Late", row.get(5).getDisplayTitle());
    }

    private static String programme(String title, long start, long end) {
        // Builds one EPG entry as JSON with start and end in epoch seconds. The title is inserted
        // unescaped, so titles here must not contain quotes.
        return "{\"title\":\"" + title + "\",\"start\":" + start + ",\"end\":" + end + ",\"description\":\"d\",\"image\":null}";
    }
}
