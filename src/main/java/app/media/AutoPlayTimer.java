/*
 * Counts down ten seconds in 100 ms ticks while the next-episode panel is shown, then loads the
 * next episode into the same PlayerActivity. onTick advances countdownProgress, which drives
 * progressBarSecond. onFinish copies seasonNumber and episodeNumber into the movie and re-arms the
 * flags that PlayerEventListener checks. It then swaps the player's Media and restarts the
 * TimeTicker poll.
 */
package app.media;

import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;

import com.tv.ultra.PlayerActivity;

import org.videolan.libvlc.Media;

public final class AutoPlayTimer extends CountDownTimer {
    public final PlayerActivity activity;

    @Override
    public void onFinish() {
        activity.nextLayout.setVisibility(View.GONE);
        activity.movie.season = this.activity.seasonNumber;
        activity.movie.chapter = this.activity.episodeNumber;
        // Zeroed so the bar starts empty the next time a countdown runs.
        this.activity.countdownProgress = 0;
        activity.progressBar.setVisibility(View.VISIBLE);

        // Re-arms the near-end check and the track menu's rebuild in PlayerEventListener for the new episode.
        this.activity.trackProgress = true;
        this.activity.ready = true;
        Uri uri = Uri.parse(this.activity.episodeUrl);
        this.activity.subtitleView.setText("S" + this.activity.seasonNumber + " E" + this.activity.episodeNumber + " " + this.activity.chapterTitle);
        Media media = new Media(this.activity.libVlc, uri);
        // libVLC's flags here are enabled and force, so hardware decoding is tried but not forced.
        media.setHWDecoderEnabled(true, false);
        this.activity.mediaPlayer.setMedia(media);
        activity.new ChapterCheckTask(this.activity.movie.number, this.activity.seasonNumber, this.activity.episodeNumber).execute();
        this.activity.mediaPlayer.play();
        this.activity.pollHandler = new Handler();
        this.activity.pollRunnable = new TimeTicker(activity);
        // Runs the first poll at once; TimeTicker reposts itself through pollHandler each second
        // until the new media's length is known.
        this.activity.pollRunnable.run();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With 10 000 ms at 100 ms intervals this climbs to roughly 100 by the time onFinish runs.
        ++this.activity.countdownProgress;
        this.activity.progressBarSecond.setProgress(this.activity.countdownProgress);
    }

    public AutoPlayTimer(PlayerActivity activity) {
        super(10000L, 100L);
        this.activity = activity;
    }
}
