/*
 * Tests PlayerActivity2, the live channel player. Before each test it is started on channel 501,
 * News 24, in category 10 after a Session sign-in, and setup waits until its media player is
 * playing. The tests cover the controls and coming programmes, OK refreshing them, the favourite
 * toggle, channel Up and Down, and leaving while background loads are still in flight.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivity2Test {
    private PlayerActivity2 player;

    private static Intent news24() {
        // The player reads the channel number from num2, the category from cate and the display
        // title from title.
        return new Intent().putExtra("num2", "501").putExtra("cate", 10).putExtra("title", "News 24");
    }

    @Before
    public void startOnNews24() throws InterruptedException {
        Session.signIn();
        player = Robolectric.buildActivity(PlayerActivity2.class, news24()).setup().get();
        Session.await(() -> player.mediaPlayer.isPlaying());
    }

    private int favouriteIcon() {
        // The favourite state is read from the resource id of the button's left compound drawable.
        return shadowOf(player.favoritesButton.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private void press(int keyCode) {
        // Keys go straight to onKeyDown, without the window's focus handling.
        player.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playsTheChannelAndShowsItsComingProgrammes() throws InterruptedException {
        Session.await(() -> player.controlsLayout.getVisibility() == View.VISIBLE);
        assertEquals("News 24", player.titleView.getText().toString());
        assertTrue(player.programView.getText().toString().contains("Schedule:"));
        assertTrue(player.schedule1View.getText().toString().matches("\\d\\d:\\d\\d"));
        // The stream address ends with the signed-in credentials and then the channel number.
        assertTrue(player.baseUrl.endsWith("/demo/s3cret/501"));

        player.guideButton.performClick();
        assertEquals(View.VISIBLE, player.guideLayout.getVisibility());
        assertEquals(View.GONE, player.controlsLayout.getVisibility());
    }

    @Test
    public void okRefreshesTheProgrammesAndShowsTheControls() throws InterruptedException {
        player.controlsLayout.setVisibility(View.GONE);
        // Hiding the controls and blanking the title makes the await show that OK fetched the
        // programmes again.
        player.programTitle1View.setText("");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Session.await(() -> player.controlsLayout.getVisibility() == View.VISIBLE);
        assertTrue(player.programTitle1View.getText().length() > 0);
    }

    @Test
    public void favouriteTogglesOnAndOff() throws InterruptedException {
        assertEquals(R.drawable.estrella1, favouriteIcon());
        player.favoritesButton.performClick();
        Session.await(() -> favouriteIcon() == R.drawable.estrella2);
        player.favoritesButton.performClick();
        Session.await(() -> favouriteIcon() == R.drawable.estrella1);
    }

    @Test
    public void leavingWhileTheGuideLoadsStartsNoPlaybackAfterwards() {
        List<Runnable> inFlight = new ArrayList<>();
        // AsyncTask work is held in a list instead of running, so it can be released after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(inFlight::add);
        ActivityController<PlayerActivity2> controller = Robolectric.buildActivity(PlayerActivity2.class, news24()).setup();
        controller.pause().stop().destroy();
        // Running the held tasks and idling the looper lets any late callback act, and none of
        // them starts playback.
        inFlight.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().mediaPlayer.isPlaying());
    }

    @Test
    public void channelUpAndDownFollowTheCategoryOrder() throws InterruptedException {
        // In category order Up from 501 reaches 502, World Today. Down goes back to 501, and Down
        // again reaches City Channel.
        press(KeyEvent.KEYCODE_DPAD_UP);
        Session.await(() -> "World Today".equals(player.titleView.getText().toString()));
        assertEquals("502", player.channelNum2);
        Session.await(() -> player.mediaPlayer.isPlaying());
        assertTrue(player.baseUrl.endsWith("/demo/s3cret/502"));

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Session.await(() -> "501".equals(player.channelNum2));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Session.await(() -> "City Channel".equals(player.titleView.getText().toString()));
    }
}
