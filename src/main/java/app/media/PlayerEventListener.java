package app.media;

import android.content.Intent;
import android.view.View;

import com.tv.ultra.PlayerActivity;

import org.videolan.libvlc.MediaPlayer;

/**
 * Unlisted event types fall to default and do nothing.
 */
public final class PlayerEventListener implements MediaPlayer.EventListener {
    public final PlayerActivity activity;

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case 258:
            case 259:
            default:
                break;
            case 260:
                // 8 is View.GONE.
                activity.progressBar.setVisibility(8);
                // Cleared before the tracks are read, so track setup runs once per time ready is
                // set.
                if (this.activity.ready) {
                    this.activity.ready = false;
                    this.activity.audioTracks = this.activity.mediaPlayer.getAudioTracks();
                    this.activity.subtitleTracks = this.activity.mediaPlayer.getSpuTracks();
                    this.activity.mediaPlayer.getSpuTracksCount();
                    int firstTracks = this.activity.mediaPlayer.getAudioTracksCount();
                    int secondTracks = this.activity.mediaPlayer.getSpuTracksCount();
                    int totalTracks = firstTracks + secondTracks;
                    // The menu is rebuilt only when there is at least one audio or subtitle track;
                    // otherwise the button is hidden.
                    if (totalTracks > 0) {
                        this.activity.rebuildTrackMenu();
                    } else {
                        activity.moreButton.setVisibility(View.GONE);
                    }
                    return;
                }
                break;
            case 262:
                Intent intent = new Intent();
                intent.putExtra("result", 0);
                intent.putExtra("tem", this.activity.movie.season);
                intent.putExtra("cap", this.activity.movie.chapter);
                // -1 is Activity.RESULT_OK. The current season and chapter are returned under
                // "tem" and "cap".
                this.activity.setResult(-1, intent);
                this.activity.finish();
                break;
            case 266:
                // Polling is stopped first so no pending ticker runs after finish.
                this.activity.pollHandler.removeCallbacks(this.activity.pollRunnable);
                Intent errorIntent = new Intent();
                errorIntent.putExtra("result", 0);
                // The error result always carries tem 2, cap 1 and error 1, whatever movie was
                // playing.
                errorIntent.putExtra("tem", 2);
                errorIntent.putExtra("cap", 1);
                errorIntent.putExtra("error", 1);

                this.activity.setResult(-1, errorIntent);
                this.activity.finish();
                break;
            case 268:
                if (this.activity.movie.type == 3) {
                    this.activity.mediaPlayer.getLength();

                    // near the end of an episode: report progress and count down to the next one
                    if (this.activity.mediaPlayer.getTime() > this.activity.mediaPlayer.getLength() - 11000L &&
                            this.activity.trackProgress && activity.seasonNumber > 0) {

                        VideoViewTask ve = new VideoViewTask(activity.appState.userId, activity.movie.statusCode, 0L, 3, activity.seasonNumber, activity.episodeNumber);
                        ve.execute();

                        // Resets the countdown bar that AutoPlayTimer advances one step per tick.
                        this.activity.trackIndex = 0;
                        this.activity.progressBarSecond.setProgress(0);
                        this.activity.trackProgress = false;
                        this.activity.nextLayout.setVisibility(View.VISIBLE);
                        activity.autoHideTimer = new AutoPlayTimer(activity);
                        activity.autoHideTimer.start();
                    }
                }
                this.activity.mediaPlayer.getTime();
                this.activity.mediaPlayer.getLength();
                break;
        }
    }

    public PlayerEventListener(PlayerActivity activity) {
        this.activity = activity;
    }
}
