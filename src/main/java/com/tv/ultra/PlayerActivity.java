/*
 * Plays one streamed title full-screen with libVLC and returns the stopping position, season and
 * chapter to the caller when the user backs out. onCreate builds the stream URL from the intent's
 * Movie and the application's server settings, wires the on-screen controls and starts playback,
 * handing length polling and player events to ProgressTicker and PlayerEventListener. A centre key
 * press shows the controls, and each later interaction pushes their auto-hide back by five
 * seconds. For series (type 3) a background request also asks the server for the next episode,
 * whose numbers are returned instead of the position when trackProgress is false.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.media.Movie;
import app.media.PlayerEventListener;
import app.media.ProgressTicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class PlayerActivity  extends Activity {

    /**
     * controlsLayout holds the transport buttons and seek bar; settingsLayout holds buttonsLayout,
     * which rebuildTrackMenu fills with audio and subtitle choices.
     */
    public LinearLayout controlsLayout, settingsLayout, buttonsLayout;
    public TextView endTimeView, currentTimeView, subtitleView;
    public TextView titleView;
    public ImageButton rewindButton, playButton, forwardButton, moreButton;

    public android.os.Handler progressHandler, hideHandler;
    public Runnable progressUpdater;
    public Runnable hideControls;
    /**
     * settingsOpen is true while the track menu is up; onBackPressed reads it to close the menu
     * instead of leaving the activity.
     */
    public boolean settingsOpen, ready;

    public SeekBar seekBar;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public VLCVideoLayout videoLayout;
    /**
     * mediaUrl is what gets played; chapterTitle and episodeUrl describe the next episode and are
     * set only by ChapterCheckTask when the server reports a following season above zero.
     */
    public String mediaUrl, chapterTitle, episodeUrl;
    public ProgressBar progressBar, progressBarSecond;
    /**
     * seasonNumber and episodeNumber hold the next episode from the server and are returned in
     * place of the Movie's own numbers when trackProgress is false.
     */
    public int countdownProgress, position,  seasonNumber, episodeNumber;
    public Long startTime;
    /**
     * When true, onBackPressed returns the current playback time; it starts true in onCreate.
     */
    public boolean trackProgress;
    /**
     * The button arrays are built in the same order as audioTracks and subtitleTracks, which must
     * be filled before rebuildTrackMenu runs.
     */
    public Button[] audioButtons, subtitleButtons;
    public MediaPlayer.TrackDescription[] audioTracks, subtitleTracks;
    public android.os.Handler pollHandler;
    public Runnable pollRunnable;

    public  Movie movie;
     public  FrameLayout nextLayout;

    public CountDownTimer autoPlayTimer;
    public datos appState;

    /**
     * Asks the server, off the UI thread, which episode follows the one being played and stores
     * the answer in the enclosing activity's fields.
     */
    public final class ChapterCheckTask extends AsyncTask {
        /**
         * Types 1 and 2 are the only ones given an endpoint and a body; the field starts at 1 and
         * nothing here changes it.
         */
        public int requestType = 1;
        public int videoId;
        public int seasonNumber;
        public int episodeNumber;

        public ChapterCheckTask(int videoId, int seasonNumber, int episodeNumber) {
            this.videoId = videoId;
            this.seasonNumber = seasonNumber;
            this.episodeNumber = episodeNumber;
        }

        @Override
        public final String doInBackground(Object[] objects) {
            try {
                String urlString;
                int type = this.requestType;
                if (type == 1 || type == 2) {
                    urlString = "https://admin.streaming.example/xml5/Checar_sig_capitulo.php";
                } else {
                    urlString = "";
                }
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(urlString).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setDoOutput(true);
                JSONObject jSONObject = new JSONObject();
                int num = requestType;
                if (num == 1 || num == 2) {
                    jSONObject.put("video", videoId);
                    jSONObject.put("tem", seasonNumber);
                    jSONObject.put("episodio", episodeNumber);
                }
                String jsonString = jSONObject.toString();
                OutputStream outputStream = httpsURLConnection.getOutputStream();
                try {
                    // The body is encoded as UTF-8 to match the charset named in the Content-Type
                    // header.
                    outputStream.write(jsonString.getBytes("utf-8"), 0, jsonString.getBytes("utf-8").length);
                } catch (Throwable th) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
                outputStream.close();
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "utf-8"))) {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Lines are trimmed and joined without separators, so a reply spread over
                        // several lines still parses as one JSON object.
                        sb.append(readLine.trim());
                    }
                    return sb.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (ProtocolException e2) {
                e2.printStackTrace();
                return null;
            } catch (IOException | JSONException e3) {
                e3.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            String str = (String) result;

            super.onPostExecute(result);
            // the request failed, there is no response to read
            if (str == null) {
                return;
            }
            try {
                JSONObject response = new JSONObject(str);
                response.getBoolean("success");
                // temsig is stored first; if capsig or a later key is absent the JSONException
                // leaves seasonNumber updated and the other fields as they were.
                PlayerActivity.this.seasonNumber = response.getInt("temsig");
                if (PlayerActivity.this.seasonNumber > 0) {
                    PlayerActivity.this.episodeNumber = response.getInt("capsig");
                    chapterTitle = response.getString("titulocap");
                    // The next episode's URL is built from the reply's video and contenedor values
                    // together with the user name and password from the application state.
                    episodeUrl = "http://streaming.example:25461/series/" + appState.username + "/" + appState.password + "/" + response.getString("video") + "." + response.getString("contenedor");
                }
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        settingsOpen = false;
        ready = true;
        // The Movie extra is required; every later branch reads movie.type and its numbers.
        movie= (Movie) getIntent().getSerializableExtra("Movie");
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // startTime is read from the inicio extra and defaults to 0 when absent.
        startTime = getIntent().getLongExtra("inicio",0);

        mediaUrl = "";
        countdownProgress = 0;
        trackProgress = true;

        // The application object is cast to datos, which supplies serverUrl, username and password
        // for the stream URL.
        appState = (datos) getApplicationContext();
        switch (movie.type) {
            case 3:
                mediaUrl = appState.serverUrl + "/series/" + appState.username + "/" + appState.password + "/" + movie.number2 + "." + movie.container;
                break;
            case 4:
                mediaUrl = appState.serverUrl+ "/" + appState.username + "/" + appState.password + "/" +  movie.number2;
                break;
            case 2:
                mediaUrl = appState.serverUrl + "/movie/" + appState.username + "/" + appState.password + "/" + movie.number2 + "." + movie.container;
                break;
        }

        controlsLayout = (LinearLayout) findViewById(R.id.controles);
        settingsLayout = (LinearLayout) findViewById(R.id.lsettings);
        buttonsLayout = (LinearLayout) findViewById(R.id.lbotones);
        endTimeView = (TextView) findViewById(R.id.fin);
        currentTimeView = (TextView) findViewById(R.id.inicio);
        titleView = (TextView) findViewById(R.id.titulo);
        subtitleView = (TextView) findViewById(R.id.subtitulo);
        seekBar = (SeekBar) findViewById(R.id.vlc_seekbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarSecond = (ProgressBar) findViewById(R.id.progressBar2);
        nextLayout = (FrameLayout) findViewById(R.id.lnext);

        // Series show the Movie's subtitleUrl as the title and a line such as S2 E5 followed by
        // the chapter title; other types hide the second line.
        if(movie.type == 3) {
            titleView.setText(movie.subtitleUrl);
            subtitleView.setText("S" + movie.season + " E" + movie.chapter + " " + movie.chapterTitle);
        } else {
            titleView.setText(movie.title);
            subtitleView.setVisibility(View.GONE);
        }

        // The two thumbs mark whether the seek bar has focus: thumb2 while focused, thumb
        // otherwise.
        Drawable drawable = getResources().getDrawable(R.drawable.thumb);
        Drawable drawable2 = getResources().getDrawable(R.drawable.thumb2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBa, int progress, boolean fromUser) {
                // Only user moves seek the player, because showControls sets the progress every
                // second and those changes would otherwise seek back onto themselves. The progress
                // value is used directly as milliseconds.
                if(fromUser) {
                    mediaPlayer.setTime((long) progress);
                    hideHandler.removeCallbacks(hideControls);
                    hideHandler.postDelayed(hideControls, 5000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        hideHandler = new android.os.Handler();
        // Hiding the controls also stops the once-a-second time refresh, so the player is not
        // polled while nothing shows it.
        hideControls = new Runnable() {
            @Override
            public void run() {
                controlsLayout.setVisibility(View.GONE);

                progressHandler.removeCallbacks(progressUpdater);
            }
        };
        rewindButton = (ImageButton) findViewById(R.id.irewind);
        playButton = (ImageButton) findViewById(R.id.iplay);
        forwardButton = (ImageButton) findViewById(R.id.iforward);
        moreButton = (ImageButton) findViewById(R.id.imore);
        // Opening the menu pauses playback and focuses the first audio button, so rebuildTrackMenu
        // must already have built at least one audio button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsOpen = true;
                controlsLayout.setVisibility(View.GONE);
                mediaPlayer.pause();
                settingsLayout.setVisibility(View.VISIBLE);
                audioButtons[0].requestFocus();
            }
        });
        // Each focused button gets a grey background and restarts the five-second hide countdown,
        // so moving along the controls with the remote keeps them on screen.
        moreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    moreButton.setBackgroundResource(R.color.gris);
                    hideHandler.removeCallbacks(hideControls);
                    hideHandler.postDelayed(hideControls, 5000);
                    return;
                }
                moreButton.setBackgroundResource(R.color.transparente);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action the button will take next: play while paused, pause
                // while playing.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.play5);
                    mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.pause);
                    mediaPlayer.play();
                }
                hideHandler.removeCallbacks(hideControls);
                hideHandler.postDelayed(hideControls, 5000);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead 30000 ms, 30 seconds, from the current time; rewind below subtracts
                // the same amount.
                Long valueOf = mediaPlayer.getTime();
                mediaPlayer.setTime(valueOf + 30000);
                hideHandler.removeCallbacks(hideControls);
                hideHandler.postDelayed(hideControls, 5000);
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long valueOf = mediaPlayer.getTime();
                mediaPlayer.setTime(valueOf - 30000);
                hideHandler.removeCallbacks(hideControls);
                hideHandler.postDelayed(hideControls, 5000);
            }
        });
        rewindButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    rewindButton.setBackgroundResource(R.color.gris);
                    hideHandler.removeCallbacks(hideControls);
                    hideHandler.postDelayed(hideControls, 5000);
                    return;
                }
                rewindButton.setBackgroundResource(R.color.transparente);
            }
        });
        playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    playButton.setBackgroundResource(R.color.gris);
                    hideHandler.removeCallbacks(hideControls);
                    hideHandler.postDelayed(hideControls, 5000);
                    return;
                }
                playButton.setBackgroundResource(R.color.transparente);
            }
        });
        forwardButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    forwardButton.setBackgroundResource(R.color.gris);
                    hideHandler.removeCallbacks(hideControls);
                    hideHandler.postDelayed(hideControls, 5000);
                    return;
                }
                forwardButton.setBackgroundResource(R.color.transparente);
            }
        });
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    seekBar.setThumb(drawable2);
                }else{
                    seekBar.setThumb(drawable);
                }
            }
        });
        libVlc = new LibVLC(this);
        // libVLC sends this string as the HTTP user agent and application name when it fetches the
        // stream.
        libVlc.setUserAgent("Ultra Revamped","Ultra Revamped");
        mediaPlayer = new MediaPlayer(libVlc);
        videoLayout = (VLCVideoLayout) findViewById(R.id.videoLayout);
        if(movie.type == 3) {
            // Only series ask for a next episode; the request runs alongside playback and its
            // answer arrives later in onPostExecute.
            new ChapterCheckTask(movie.number, movie.season, movie.chapter).execute(new Void[0]);
        }

        // The video surface is attached before play so the first frames have somewhere to render.
        mediaPlayer.attachViews(videoLayout, null, false, false);

        Uri uri= Uri.parse(mediaUrl);
        Media media = new Media(libVlc, uri);
        // Hardware decoding is requested but not forced, so libVLC may fall back to software
        // decoding.
        media.setHWDecoderEnabled(true, false);
        mediaPlayer.setMedia(media);

        // The local Media handle is released once it has been given to the player, which goes on
        // playing it.
        media.release();
        mediaPlayer.play();

        pollHandler = new android.os.Handler();
        pollRunnable = new ProgressTicker(this);
        // The first tick runs at once instead of waiting for a delay.
        pollRunnable.run();

        mediaPlayer.setEventListener(new PlayerEventListener(this));
    }

    @Override
    public final void onBackPressed() {
        if (settingsOpen) {
            settingsOpen = false;
            settingsLayout.setVisibility(View.GONE);
            mediaPlayer.play();
            return;
        }
        // Until the length is known the controls have never shown, and there is no progressHandler.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
        Intent intent = new Intent();
        // Normal exit returns the current time with the Movie's own season and chapter; otherwise
        // 0 is returned with the next season and episode, and the autoplay countdown is cancelled.
        if (trackProgress) {
            intent.putExtra("result", mediaPlayer.getTime());
            intent.putExtra("tem", movie.season);
            intent.putExtra("cap",movie.chapter);
        } else {
            intent.putExtra("result", 0);
            intent.putExtra("tem", seasonNumber);
            intent.putExtra("cap",episodeNumber);
            autoPlayTimer.cancel();
        }


        setResult(RESULT_OK, intent);

       finish();
    }

    /**
     * Rebuilds the track menu from scratch each time, so a selection simply clears and redraws it
     * with the check mark moved to the chosen track.
     */
    public final void rebuildTrackMenu() {
        buttonsLayout.removeAllViews();
        // The heading and buttons appear only when the player reports at least one audio track,
        // but the buttons are sized from the audioTracks array.
        if (mediaPlayer.getAudioTracksCount() > 0) {
            TextView textView = new TextView(this);
            textView.setText("Audios");
            textView.setTextColor(Color.parseColor("#ffffff"));
            buttonsLayout.addView(textView);
            audioButtons = new Button[audioTracks.length];
            for (int index = 0; index < audioTracks.length; index++) {
                audioButtons[index] = new Button(this);
                String str = audioTracks[index].name;
                int trackId = audioTracks[index].id;
                audioButtons[index].setText(str);
                audioButtons[index].setTextColor(getResources().getColor(R.color.white));
                Drawable drawable2 = getResources().getDrawable(R.drawable.bg3);
                audioButtons[index].setBackground(drawable2);
                Drawable drawable3 = getResources().getDrawable(R.drawable.check1);
                // check2 marks the track whose id equals the one currently playing; every other
                // button gets check1.
                if (trackId == mediaPlayer.getAudioTrack()) {
                    drawable3 = getResources().getDrawable(R.drawable.check2);
                }
                // setCompoundDrawables draws nothing without bounds, so each icon is given a 30 by
                // 30 box.
                drawable3.setBounds(0, 0, 30, 30);
                audioButtons[index].setCompoundDrawables(drawable3, null, null, null);
                audioButtons[index].setCompoundDrawablePadding(10);
                audioButtons[index].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                audioButtons[index].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                audioButtons[index].setPadding(10, 10, 10, 0);
                audioButtons[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a track closes the menu, switches to it, resumes playback and
                        // rebuilds the menu so the new choice is checked.
                        settingsOpen = false;
                        settingsLayout.setVisibility(View.GONE);
                        mediaPlayer.setAudioTrack(trackId);
                        mediaPlayer.play();
                        rebuildTrackMenu();
                    }
                });
                buttonsLayout.addView(audioButtons[index]);
            }
        }
        // Subtitle tracks follow the same pattern as audio, gated on the player's SPU track count
        // and sized from subtitleTracks.
        if (mediaPlayer.getSpuTracksCount() > 0) {
            TextView textView2 = new TextView(this);
            textView2.setText("Subtitles");
            textView2.setTextColor(Color.parseColor("#ffffff"));
            buttonsLayout.addView(textView2);
            subtitleButtons = new Button[subtitleTracks.length];
            for (int index = 0; index < subtitleTracks.length; index++) {
                subtitleButtons[index] = new Button(this);
                String str = subtitleTracks[index].name;
                int trackId = subtitleTracks[index].id;
                subtitleButtons[index].setText(str);
                subtitleButtons[index].setTextColor(getResources().getColor(R.color.white));
                Drawable drawable5 = getResources().getDrawable(R.drawable.bg3);
                subtitleButtons[index].setBackground(drawable5);
                Drawable drawable6 = getResources().getDrawable(R.drawable.check1);
                if (trackId == mediaPlayer.getSpuTrack()) {
                    drawable6 = getResources().getDrawable(R.drawable.check2);
                }
                drawable6.setBounds(0, 0, 30, 30);
                subtitleButtons[index].setCompoundDrawables(drawable6, null, null, null);
                subtitleButtons[index].setCompoundDrawablePadding(10);
                subtitleButtons[index].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subtitleButtons[index].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                subtitleButtons[index].setPadding(10, 10, 10, 0);
                subtitleButtons[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsOpen = false;
                        settingsLayout.setVisibility(View.GONE);
                        mediaPlayer.setSpuTrack(trackId);
                        mediaPlayer.play();
                        rebuildTrackMenu();
                    }
                });
                buttonsLayout.addView(subtitleButtons[index]);
            }
        }
    }

    /**
     * Shows the controls with focus on play and starts a refresh that runs once per second until
     * hideControls removes it.
     */
    public final void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        playButton.requestFocus();
        progressHandler = new android.os.Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // Playback time in milliseconds becomes hh:mm:ss; for example 3725000 ms gives
                    // 1 hour, 125000 / 60000 = 2 minutes and 3725 % 60 = 5 seconds, shown as
                    // 01:02:05.
                    int progress = (int) mediaPlayer.getTime();
                    int hours = progress / 3600000;
                    int minutes = (progress % 3600000) / 60000;
                    int seconds = (progress / 1000) % 60;
                    String formatted = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)});
                    currentTimeView.setText(formatted);
                    seekBar.setProgress(progress);
                }
                // The runnable reposts itself, so the refresh keeps running until hideControls or
                // onBackPressed removes it.
                progressHandler.postDelayed(progressUpdater, 1000);
            }
        };
        progressUpdater.run();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A length still awaited is no longer polled from the released player.
        pollHandler.removeCallbacks(pollRunnable);
        // The player is released before the libVLC instance that created it.
        mediaPlayer.release();
        libVlc.release();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the centre key opens the controls; every key, this one included, is still passed to
        // the default handling.
        if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
            showControls();
            hideHandler.removeCallbacks(hideControls);
            hideHandler.postDelayed(hideControls, 5000);
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Paused, not stopped: a Stopped event would return the result of the end of playback.
        mediaPlayer.pause();
        // The video surface is detached while the activity is hidden and attached again in
        // onRestart, which also resumes playback.
        mediaPlayer.detachViews();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        mediaPlayer.attachViews(videoLayout, null, false, false);
        mediaPlayer.play();
    }

}
