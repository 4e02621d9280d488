/*
 * Robolectric tests of the seasons screen of a series. Each test first opens the series catalogue,
 * clicks its one card through the browse fragment's listener and builds TemporadasActivity from
 * the started intent, waiting until the second season's view exists. Episodes are played through
 * the fragment's click listener, and the player's answer is given by calling the fragment's
 * onActivityResult directly with request code 1 and the extras result, tem, cap and, for a failed
 * playback, error. The main looper's clock is advanced by hand to run the countdown that opens the
 * next episode.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ListRow;

import app.media.Movie;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemporadasActivityTest {
    private TemporadasActivity seasons;

    /** Opens the sample series from the series catalogue, as its card's click does, and picks a season. */
    @Before
    public void openSeries() throws InterruptedException {
        Session.signIn();
        // num 2 opens the series catalogue, whose single row holds the sample series.
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, new Intent().putExtra("num", 2)).setup().get();
        Session.await(() -> vod.rowsAdapter.size() == 1);
        Movie serie = (Movie) ((ListRow) vod.rowsAdapter.get(0)).getAdapter().get(0);
        // Only the item is passed; the listener is called with null view holders and a null row.
        vod.browseFragment.getOnItemViewClickedListener().onItemClicked(null, serie, null, null);
        Intent started = shadowOf(vod).getNextStartedActivity();
        seasons = Robolectric.buildActivity(TemporadasActivity.class, started).setup().visible().get();
        // visible() lets the season list lay out; a view holder at position 1 means the second
        // season is shown.
        Session.await(() -> seasons.seasonsView.findViewHolderForAdapterPosition(1) != null);
        Object details = seasons.fragment.rowsAdapter.get(0);
        assertTrue(details instanceof DetailsOverviewRow);
        assertTrue(seasons.fragment.rowsAdapter.getPresenter(details) instanceof app.media.LoggingRowPresenter);
    }

    private void chooseSeason(int position, int episodes) throws InterruptedException {
        seasons.seasonsView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Two rows means the details row plus the row of the chosen season's episodes.
        Session.await(() -> seasons.fragment.episodes.size() == episodes && seasons.fragment.rowsAdapter.size() == 2);
    }

    private Movie play(int episode) {
        Movie movie = seasons.fragment.episodes.get(episode);
        // Cleared so the intent read next is the one this click starts, not one left by an earlier
        // play.
        shadowOf(seasons).clearNextStartedActivities();
        seasons.fragment.getOnItemViewClickedListener().onItemClicked(null, movie, null, null);
        Intent started = shadowOf(seasons).getNextStartedActivityForResult().intent;
        assertEquals(movie.number2, ((Movie) started.getSerializableExtra("Movie")).number2);
        return movie;
    }

    /** The player's result once an episode ended: 0, and the season and chapter it stopped on or goes on to. */
    private void ended(int tem, int cap) {
        seasons.fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", 0).putExtra("tem", tem).putExtra("cap", cap));
    }

    @Test
    public void choosingASeasonListsItsEpisodes() throws InterruptedException {
        assertEquals("Season 2", ((android.widget.TextView) seasons.seasonsView.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        chooseSeason(1, 1);
        Movie episode = seasons.fragment.episodes.get(0);
        assertEquals("Harbour Town", episode.subtitleUrl);
        assertEquals(2, episode.season);
        assertEquals(2021, episode.number2);
        assertEquals(1, ((ListRow) seasons.fragment.rowsAdapter.get(1)).getAdapter().size());
    }

    @Test
    public void anEndedEpisodeCountsDownAndOpensTheNextUnlessCancelled() throws InterruptedException {
        chooseSeason(0, 2);
        play(0);
        ended(1, 2);
        // About one second into the countdown, its text reads 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Comenzara en: 12", seasons.fragment.countdownText.getText().toString());
        shadowOf(seasons).clearNextStartedActivities();
        // Fifteen more seconds run the countdown out, which starts the episode after the ended
        // one, with number2 2012.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent next = shadowOf(seasons).getNextStartedActivityForResult().intent;
        assertEquals(2012, ((Movie) next.getSerializableExtra("Movie")).number2);
        assertEquals(1, seasons.fragment.selectedMovie.flags);

        play(0);
        ended(1, 2);
        shadowOf(seasons).clearNextStartedActivities();
        // Cancelling from the countdown dialog must keep the next episode from starting even after
        // 16 s, longer than the whole countdown, and close the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(shadowOf(seasons).getNextStartedActivityForResult());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLastEpisodeOrOneThePlayerWentOnPastOpensNoCountdown() throws InterruptedException {
        chooseSeason(0, 2);
        play(1);
        ended(1, 2);
        // The player went on by itself from Arrival past The Storm to Return, the series' last episode.
        play(0);
        ended(2, 1);
        // No countdown timer exists after the result that reported the series' last episode.
        assertNull(seasons.fragment.countdownTimer);
    }

    @Test
    public void thePostedPositionComesBackAndAFailedPlaybackLeavesIt() throws InterruptedException {
        chooseSeason(1, 1);
        Movie episode = play(0);
        // 42000 plus nanoTime % 1000 lies within 999 of 42000 and changes between runs, so a
        // position left by an earlier run is unlikely to match.
        long position = 42000L + System.nanoTime() % 1000;
        seasons.fragment.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("result", position).putExtra("tem", 2).putExtra("cap", 1));
        play(0);
        // This result carries error 1, so it must leave the posted position as it was.
        seasons.fragment.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("result", 0).putExtra("tem", 2).putExtra("cap", 1).putExtra("error", 1));
        Thread.sleep(300);
        // MarkSeenTask is run by hand; its reload replaces the episode objects, so the await waits
        // for a first episode other than the played one.
        seasons.fragment.new MarkSeenTask(2, episode.number, 7).execute();
        Session.await(() -> seasons.fragment.episodes.size() == 1 && seasons.fragment.episodes.get(0) != episode);
        assertEquals(position, (long) seasons.fragment.episodes.get(0).startTime);
        assertEquals("Seen", seasons.fragment.episodes.get(0).trailerUrl);
    }
}
