/*
 * Counts down five minutes in one-second ticks, showing the whole seconds left in the activity's
 * timerText1, and finishes the activity when the time runs out.
 */
package app.media;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.tv.ultra.MainActivity;

public final class SecondsCountdownTimer extends CountDownTimer {
    public final MainActivity activity;

    public SecondsCountdownTimer(MainActivity mainActivity) {
        super(300000L, 1000L);
        this.activity = mainActivity;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        TextView textView = this.activity.timerText1;
        StringBuilder builder = new StringBuilder("Seconds Left: ");
        // Integer division drops the remainder, so 299,400 ms shows as 299.
        builder.append(millisUntilFinished / 1000);
        textView.setText(builder.toString());
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        this.activity.finish();
    }
}
