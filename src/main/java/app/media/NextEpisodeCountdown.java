/*
 * Fifteen-second timer behind the next-episode dialog in TemporadasFragment. Each second it
 * updates countdownText. At the end it dismisses the dialog and starts PlayerActivity for the
 * following entry in episodes, with request code 1.
 */
package app.media;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;

import com.tv.ultra.PlayerActivity;
import com.tv.ultra.TemporadasFragment;

public final class NextEpisodeCountdown extends CountDownTimer {
    public final TemporadasFragment fragment;
    public final Dialog dialog;

    @Override
    public void onFinish() {
        dialog.dismiss();
        // move on to the following episode in the list
        fragment.selectedMovie = fragment.episodes.get(fragment.selectedMovie.flags + 1);

        try {
            Intent intent = new Intent(fragment.getActivity(), PlayerActivity.class);
            intent.putExtra("Movie", fragment.selectedMovie);
            // Passes 0 under "inicio" as the start position.
            intent.putExtra("inicio", 0);
            fragment.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer seconds minus one: with 9 800 ms left, 9 - 1 = 8 is shown.
        fragment.countdownText.setText("Comenzara en: " + (millisUntilFinished / 1000L - 1L));
    }

    public NextEpisodeCountdown(TemporadasFragment fragment, Dialog dialog) {
        super(15000L, 1000L);
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
