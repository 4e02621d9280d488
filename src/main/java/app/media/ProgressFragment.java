/*
 * Fragment whose whole view is one indeterminate ProgressBar, centred when the parent is a
 * FrameLayout.
 */
package app.media;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class ProgressFragment extends Fragment {
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must be non-null, because its context builds the bar.
        ProgressBar progressBar = new ProgressBar(container.getContext());
        if (container instanceof FrameLayout) {
            // 100 is in pixels, not dp; in any other parent, the parent's default layout params
            // apply.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100, Gravity.CENTER);
            progressBar.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }

        return (View) progressBar;
    }
}
