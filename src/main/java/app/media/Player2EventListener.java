/*
 * Drives PlayerActivity2's overlay from libVLC events. On Playing it hides the loading spinner,
 * shows controlsLayout and schedules hideControlsRunnable on the activity's handler.
 */
package app.media;

import android.view.View;

import com.tv.ultra.PlayerActivity2;

import org.videolan.libvlc.MediaPlayer;

/**
 * Only Playing acts. Removing the pending hide before re-posting means repeated events restart
 * the 5 s delay instead of stacking hides.
 */
public final class Player2EventListener implements org.videolan.libvlc.MediaPlayer.EventListener {
    public final PlayerActivity2 activity;

    @Override
    public void onEvent(MediaPlayer.Event e) {
        // Events not listed fall out of the switch with no effect.
        switch (e.type) {
            case MediaPlayer.Event.Opening:
            case MediaPlayer.Event.Buffering:
            case MediaPlayer.Event.Stopped:
                break;
            case MediaPlayer.Event.Playing:
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.controlsLayout.setVisibility(View.VISIBLE);
                this.activity.handler.removeCallbacks(this.activity.hideControlsRunnable);
                this.activity.handler.postDelayed(this.activity.hideControlsRunnable, 5000L);
        }

    }

    public Player2EventListener(PlayerActivity2 activity) {
        this.activity = activity;
    }
}
