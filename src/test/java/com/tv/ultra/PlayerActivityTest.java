/*
 * Tests PlayerActivity, which plays a Movie given in the Movie extra from a start position in the
 * inicio extra, in milliseconds. Time passes by idling the main looper, so positions and hide
 * timeouts follow the fake clock. The tests cover start, length and seek bar, hiding controls,
 * pause and 30-second jumps, the audio track menu, and back results with position and episode.
 * They also cover resuming after leaving the app, the next-episode countdown, a result at the end
 * of playback, and a server refusal that returns an error.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.media.Movie;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Before
    public void signIn() {
        Session.signIn();
    }

    private static Movie movie(int type, int number2, String container) {
        Movie movie = new Movie();
        movie.type = type;
        movie.number2 = number2;
        movie.container = container;
        movie.title = "Night Chase";
        return movie;
    }

    private static Movie episode(int season, int chapter, int number2) {
        // An episode uses type 3 and an mkv container, with number and statusCode both 201 and
        // season and chapter set as given.
        Movie episode = movie(3, number2, "mkv");
        episode.number = episode.statusCode = 201;
        episode.season = season;
        episode.chapter = chapter;
        return episode;
    }

    private static PlayerActivity play(Movie movie, long inicio) {
        Intent intent = new Intent().putExtra("Movie", movie).putExtra("inicio", inicio);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent);
        return controller.setup().get();
    }

    private static void runFor(long millis) {
        // Advances the looper's clock, which runs any delayed posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsAMovieFromItsStartPointWithLengthEndTimeAndSeekBar() {
        PlayerActivity player = play(movie(2, 101, "mp4"), 60000L);
        // Movie 101 lasts 90 minutes: the end time reads 01:30:00 and the seek bar max is 90 × 60
        // × 1000 = 5,400,000 ms.
        assertEquals("01:30:00", player.endTimeView.getText().toString());
        assertEquals(5400000, player.seekBar.getMax());
        assertEquals(View.VISIBLE, player.controlsLayout.getVisibility());
        runFor(1000);
        assertTrue(player.mediaPlayer.isPlaying());
        // From a start of 60,000 ms, one second of play gives about 61,000 ms, within 600 ms.
        assertEquals(61000L, player.mediaPlayer.getTime(), 600L);
        assertEquals(View.GONE, player.progressBar.getVisibility());
        runFor(8000);
        assertEquals(View.GONE, player.controlsLayout.getVisibility());
    }

    @Test
    public void controlsPauseJumpAndShowOnDpadCentre() {
        PlayerActivity player = play(movie(2, 101, "mp4"), 60000L);
        // Nine seconds let the controls hide first, so DPAD_CENTER is seen bringing them back.
        runFor(9000);
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, player.controlsLayout.getVisibility());

        player.playButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play5, shadowOf(player.playButton.getDrawable()).getCreatedFromResId());
        long paused = player.mediaPlayer.getTime();
        player.forwardButton.performClick();
        assertEquals(paused + 30000L, player.mediaPlayer.getTime());
        player.rewindButton.performClick();
        player.rewindButton.performClick();
        // Each jump is 30 s: forward once and back twice gives paused + 30,000 − 60,000, which is
        // paused − 30,000.
        assertEquals(paused - 30000L, player.mediaPlayer.getTime());
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        runFor(5000);
        assertEquals(View.GONE, player.controlsLayout.getVisibility());
    }

    @Test
    public void trackMenuSwitchesTheAudioTrack() {
        PlayerActivity player = play(movie(2, 101, "mp4"), 0L);
        // 100 ms is enough for the clip's tracks to become known and their buttons to be built.
        runFor(100);
        // "Audios" and one button for each of the clip's two channels; the clip has no subtitles.
        assertEquals(3, player.buttonsLayout.getChildCount());
        player.moreButton.performClick();
        assertEquals(View.VISIBLE, player.settingsLayout.getVisibility());
        // Opening the track menu pauses playback, and choosing a track closes the menu and
        // resumes.
        assertFalse(player.mediaPlayer.isPlaying());

        ((Button) player.buttonsLayout.getChildAt(2)).performClick();
        assertEquals(2, player.mediaPlayer.getAudioTrack());
        assertEquals(View.GONE, player.settingsLayout.getVisibility());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void backReturnsThePositionAndTheEpisode() {
        PlayerActivity player = play(episode(1, 1, 2011), 5000L);
        runFor(2000);
        player.onBackPressed();
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The 5,000 ms start plus 2,000 ms of play gives about 7,000, within 600 ms. The tem and
        // cap extras return season 1 and chapter 1.
        assertEquals(7000L, result.getLongExtra("result", -1L), 600L);
        assertEquals(1, result.getIntExtra("tem", 0));
        assertEquals(1, result.getIntExtra("cap", 0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void backWhileTheAddressIsStillOpeningReturnsThePosition() {
        // Refused, so no length ever comes and the controls have never shown.
        Session.signIn().password = "wrong";
        Intent intent = new Intent().putExtra("Movie", movie(2, 101, "mp4")).putExtra("inicio", 0L);
        // Only created, never started, so back is pressed while the address is still opening.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        PlayerActivity player = controller.get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // With no position known yet, the result position is 0.
        assertEquals(0L, shadowOf(player).getResultIntent().getLongExtra("result", -1L));
        controller.destroy();
        // Destroying the activity removes its pending poll callback.
        assertFalse(player.pollHandler.hasCallbacks(player.pollRunnable));
    }

    @Test
    public void leavingTheAppAndComingBackGoesOnFromTheSamePoint() {
        Intent intent = new Intent().putExtra("Movie", movie(2, 101, "mp4")).putExtra("inicio", 60000L);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        runFor(2000);
        controller.pause().stop();
        runFor(5000);
        assertFalse(player.isFinishing());
        // The 5 s spent stopped do not count: playback goes on at about 62,000 ms, the 60,000
        // start plus the 2 s played before leaving.
        controller.restart().resume();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(62000L, player.mediaPlayer.getTime(), 600L);
    }

    @Test
    public void nearTheEndOfAnEpisodeTheNextOneCountsDownAndPlays() throws InterruptedException {
        PlayerActivity player = play(episode(1, 2, 2012), 0L);
        // Starting at season 1 episode 2, the next one is resolved as season 2 episode 1 before
        // the test goes near the end.
        Session.await(() -> player.seasonNumber == 2);
        assertEquals(1, player.episodeNumber);
        // Jumping 10.5 s short of 2,640,000 ms brings up the next-episode countdown within 600 ms
        // and stops progress tracking.
        player.mediaPlayer.setTime(2640000L - 10500L);
        runFor(600);
        assertEquals(View.VISIBLE, player.nextLayout.getVisibility());
        assertFalse(player.trackProgress);
        // The next episode is posted as started, at 0.
        Session.await(() -> JsonPost.post("Capitulos.php", "video", 201, "tem", 2, "usuario", 7).contains("\"visto\": 1"));

        // Once the 10-second countdown runs out, the next episode is playing, with its title in
        // the subtitle, its own 47-minute end time and the movie's season and chapter updated.
        runFor(10000);
        assertEquals(View.GONE, player.nextLayout.getVisibility());
        assertEquals("S2 E1 Return", player.subtitleView.getText().toString());
        assertEquals(2, player.movie.season);
        assertEquals(1, player.movie.chapter);
        assertEquals("00:47:00", player.endTimeView.getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        assertFalse(player.isFinishing());
        // The track menu is the new episode's: "Audios" and one button for each of its two channels.
        Session.await(() -> player.buttonsLayout.getChildCount() == 3);
    }

    @Test
    public void theEndOfPlaybackReturnsAZeroPosition() {
        // Started at 4,799,000 ms, playback ends within 2 s and the activity finishes with a
        // result position of 0.
        PlayerActivity player = play(movie(2, 103, "mp4"), 4799000L);
        runFor(2000);
        assertTrue(player.isFinishing());
        assertEquals(0, shadowOf(player).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void anAddressTheServerRefusesReturnsAnError() {
        // Setting a wrong password makes the server refuse the address, and the activity finishes
        // with 1 in the error extra.
        Session.signIn().password = "wrong";
        PlayerActivity player = play(movie(2, 101, "mp4"), 0L);
        runFor(100);
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("error", 0));
    }
}
