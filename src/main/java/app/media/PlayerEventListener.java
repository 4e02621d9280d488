/*
 * Reacts to libVLC events for PlayerActivity. Playing hides the spinner and, once per newly loaded
 * media, reads the audio and subtitle tracks to build or hide the track menu. Stopped and
 * EncounteredError return a result Intent and finish the activity. When movie.type is 3,
 * PositionChanged near the end reports progress and starts an AutoPlayTimer. That path is gated by
 * trackProgress, which AutoPlayTimer sets again when it loads the next episode.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tv.ultra.PlayerActivity;

import org.videolan.libvlc.MediaPlayer;

public final class PlayerEventListener implements MediaPlayer.EventListener {
    public final PlayerActivity activity;

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Opening:
            case MediaPlayer.Event.Buffering:
            // default shares this branch, so every unlisted event does nothing.
            default:
                break;
            case MediaPlayer.Event.Playing:
                activity.progressBar.setVisibility(View.GONE);
                if (this.activity.ready) {
                    // Cleared first so later Playing events for the same media skip the track
                    // rebuild.
                    this.activity.ready = false;
                    this.activity.audioTracks = this.activity.mediaPlayer.getAudioTracks();
                    this.activity.subtitleTracks = this.activity.mediaPlayer.getSpuTracks();
                    int firstTracks = this.activity.mediaPlayer.getAudioTracksCount();
                    int secondTracks = this.activity.mediaPlayer.getSpuTracksCount();
                    int totalTracks = firstTracks + secondTracks;
                    // One audio and zero subtitle tracks give 1, so the menu is rebuilt;
                    // moreButton is hidden only when both counts are zero.
                    if (totalTracks > 0) {
                        this.activity.rebuildTrackMenu();
                    } else {
                        activity.moreButton.setVisibility(View.GONE);
                    }
                    return;
                }
                break;
            case MediaPlayer.Event.Stopped:
                Intent intent = new Intent();
                intent.putExtra("result", 0);
                intent.putExtra("tem", this.activity.movie.season);
                intent.putExtra("cap", this.activity.movie.chapter);
                // The current season and chapter are returned under "tem" and "cap".
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                break;
            case MediaPlayer.Event.EncounteredError:
                // Stops the TimeTicker poll so it posts nothing after the activity finishes.
                this.activity.pollHandler.removeCallbacks(this.activity.pollRunnable);
                Intent errorIntent = new Intent();
                errorIntent.putExtra("result", 0);
                // Sends fixed values 2 and 1 rather than the current season and chapter, plus an
                // "error" extra that the Stopped path does not send.
                errorIntent.putExtra("tem", 2);
                errorIntent.putExtra("cap", 1);
                errorIntent.putExtra("error", 1);

                this.activity.setResult(Activity.RESULT_OK, errorIntent);
                this.activity.finish();
                break;
            case MediaPlayer.Event.PositionChanged:
                if (this.activity.movie.type == 3) {
                    // near the end of an episode: report progress and count down to the next one
                    if (this.activity.mediaPlayer.getTime() > this.activity.mediaPlayer.getLength() - 11000L &&
                            this.activity.trackProgress && activity.seasonNumber > 0) {

                        VideoViewTask ve = new VideoViewTask(activity.appState.userId, activity.movie.statusCode, 0L, 3, activity.seasonNumber, activity.episodeNumber);
                        ve.execute();

                        this.activity.countdownProgress = 0;
                        this.activity.progressBarSecond.setProgress(0);
                        // Cleared so the remaining PositionChanged events in those 11 s start no
                        // further timers.
                        this.activity.trackProgress = false;
                        this.activity.nextLayout.setVisibility(View.VISIBLE);
                        activity.autoPlayTimer = new AutoPlayTimer(activity);
                        activity.autoPlayTimer.start();
                    }
                }
                break;
        }
    }

    public PlayerEventListener(PlayerActivity activity) {
        this.activity = activity;
    }
}
