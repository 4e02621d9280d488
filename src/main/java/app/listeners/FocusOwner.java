package app.listeners;

import android.view.View;

/**
 * The view whose focus, or a descendant's, keeps a FocusActivatedListener's container activated.
 */
public final class FocusOwner {
    public final View focusView;

    public FocusOwner(View focusView) {
        this.focusView = focusView;
    }
}
