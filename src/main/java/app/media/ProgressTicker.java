/*
 * Polls until libVLC reports a media length, then fills the seek bar and end-time label and shows
 * the controls. It also seeks to activity.startTime and schedules hideControls after 8 s. It
 * reposts activity.pollRunnable every second until a length is known.
 */
package app.media;

import com.tv.ultra.PlayerActivity;

public final class ProgressTicker implements Runnable {
    public final PlayerActivity activity;

    @Override
    public void run() {
        long timeMillis = this.activity.mediaPlayer.getLength();
        // A length of 2 or less is treated as not yet known.
        if (timeMillis > 2L) {
            // Cast to int, so lengths beyond Integer.MAX_VALUE milliseconds wrap.
            activity.position = (int) activity.mediaPlayer.getLength();
            // For 5 025 000 ms: hours 1, remainder 1 425 000 gives minutes 23, and 5 025 % 60
            // gives seconds 45, so the label reads 01:23:45.
            int hours = activity.position / 3600000;
            int rem = activity.position % 3600000;
            int minutes = rem / 60000;
            rem = activity.position / 1000;
            int seconds = rem % 60;
            activity.seekBar.setMax(activity.position);
            String hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            activity.endTimeView.setText(hms);
            activity.showControls();
            // Seeks only once the length is known.
            activity.mediaPlayer.setTime(activity.startTime);
            activity.hideHandler.postDelayed(activity.hideControls, 8000L);
        } else {
            // Loops only if pollRunnable is this instance; it reposts whatever pollRunnable
            // currently holds.
            activity.pollHandler.postDelayed(activity.pollRunnable, 1000L);
        }
    }

    public ProgressTicker(PlayerActivity activity) {
        this.activity = activity;
    }
}
