/*
 * Polls until libVLC reports a media length, then fills the seek bar and end-time label, shows the
 * controls and schedules hideControls after 8 s. It reposts activity.pollRunnable every second
 * until a length is known. AutoPlayTimer starts it for each new episode.
 */
package app.media;

import com.tv.ultra.PlayerActivity;

public final class TimeTicker implements Runnable {
    public final PlayerActivity activity;

    @Override
    public void run() {
        long timeMillis = this.activity.mediaPlayer.getLength();
        // A length of 2 or less is treated as not yet known.
        if (timeMillis > 2L) {
            activity.position = (int) activity.mediaPlayer.getLength();
            // For 754 000 ms: hours 0, minutes 754 000 / 60 000 = 12, and 754 % 60 = 34 seconds,
            // giving 00:12:34.
            int hours = activity.position / 3600000;
            int rem = activity.position % 3600000;
            int minutes = rem / 60000;
            rem = activity.position / 1000;
            int seconds = rem % 60;
            activity.seekBar.setMax(activity.position);
            String hms = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            activity.endTimeView.setText(hms);
            activity.showControls();
            activity.hideHandler.postDelayed(activity.hideControls, 8000L);
        } else {
            // Loops only if pollRunnable is this instance, as AutoPlayTimer sets it.
            activity.pollHandler.postDelayed(activity.pollRunnable, 1000L);
        }
    }

    public TimeTicker(PlayerActivity activity) {
        this.activity = activity;
    }
}
