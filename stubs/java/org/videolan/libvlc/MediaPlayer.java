// Stand-in for LibVLC's MediaPlayer. It shows no picture: it opens the media's address as a WAV clip,
// whose length and channels javax.sound.sampled reads (each channel one audio track, no subtitle
// tracks), and runs the clip's time on the main looper's clock, sending LibVLC's events to the
// listener on the main thread.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public static final class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static final class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** How often TimeChanged and PositionChanged are sent while playing. */
    public static final long TICK_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private boolean opened;
    private boolean playing;
    private boolean stopped = true;
    private long length = -1L;
    private int channels;
    private int audioTrack = -1;
    private long time;
    private long playingSince;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (getTime() >= length) {
                time = length;
                playing = false;
                stopped = true;
                send(Event.EndReached);
                send(Event.Stopped);
                return;
            }
            send(Event.TimeChanged);
            send(Event.PositionChanged);
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public MediaPlayer(LibVLC libVlc) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setMedia(Media media) {
        halt();
        this.media = media;
        this.stopped = true;
        this.opened = false;
        this.length = -1L;
        this.time = 0L;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (!opened) {
            send(Event.Opening);
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new URL(media.uri.toString()));
                channels = format.getFormat().getChannels();
                length = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
                audioTrack = channels > 0 ? 1 : -1;
                opened = true;
            } catch (Exception e) {
                send(Event.EncounteredError);
                return;
            }
            send(Event.Buffering);
        }
        if (time >= length) {
            time = 0L;
        }
        playing = true;
        stopped = false;
        playingSince = SystemClock.uptimeMillis();
        send(Event.Playing);
        handler.postDelayed(ticker, TICK_MILLIS);
    }

    public void pause() {
        if (playing) {
            halt();
            send(Event.Paused);
        }
    }

    public void stop() {
        if (!stopped) {
            halt();
            stopped = true;
            time = 0L;
            send(Event.Stopped);
        }
    }

    public void release() {
        halt();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return playing ? time + SystemClock.uptimeMillis() - playingSince : time;
    }

    public void setTime(long newTime) {
        time = Math.max(0L, Math.min(newTime, length));
        playingSince = SystemClock.uptimeMillis();
    }

    /** LibVLC's states: 1 opening, 3 playing, 4 paused, 5 stopped, 7 error; 0 before any media plays. */
    public int getPlayerState() {
        // Opening (1) and error (7) are never returned: a failed open in play() leaves the state
        // at 0, where LibVLC reports its error state.
        if (playing) {
            return 3;
        }
        if (stopped) {
            return opened ? 5 : 0;
        }
        return 4;
    }

    public int getAudioTracksCount() {
        return opened ? channels : 0;
    }

    /**
     * Unlike LibVLC, whose audio track list starts with a Disable entry of id -1, this lists only
     * ids 1 up to the channel count.
     */
    public TrackDescription[] getAudioTracks() {
        TrackDescription[] tracks = new TrackDescription[getAudioTracksCount()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new TrackDescription(i + 1, "Track " + (i + 1));
        }
        return tracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        // LibVLC takes -1 to turn audio off; here -1 is refused and false returned.
        if (id < 1 || id > getAudioTracksCount()) {
            return false;
        }
        audioTrack = id;
        return true;
    }

    public int getSpuTracksCount() {
        return 0;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    public int getSpuTrack() {
        return -1;
    }

    public boolean setSpuTrack(int id) {
        return false;
    }

    private void halt() {
        if (playing) {
            time = getTime();
            playing = false;
        }
        handler.removeCallbacks(ticker);
    }

    private void send(int type) {
        Event event = new Event(type);
        handler.post(() -> {
            if (listener != null) {
                listener.onEvent(event);
            }
        });
    }
}
