/*
 * Click handler on the next-episode dialog that closes the dialog and cancels the fragment's
 * countdownTimer, so the countdown stops before it finishes.
 */
package app.media;

import android.app.Dialog;
import android.view.View;

import com.tv.ultra.TemporadasFragment;

public final class CancelCountdownListener implements View.OnClickListener {
    public final TemporadasFragment fragment;
    public final Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // fragment.countdownTimer must already be set when the button is clicked.
        fragment.countdownTimer.cancel();
    }

    public CancelCountdownListener(TemporadasFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
