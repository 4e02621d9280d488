/*
 * Dialog button listener that closes the VodActivity it holds, whichever button was pressed.
 */
package app.media;

import android.content.DialogInterface;

import com.tv.ultra.VodActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final VodActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

    public FinishActivityListener(VodActivity activity) {
        this.activity = activity;
    }
}
